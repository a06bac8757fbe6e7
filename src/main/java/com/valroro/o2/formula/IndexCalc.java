/*
 * Argument list for INDEX that holds an optional target expression and three integer offsets, all
 * zeroed at construction; release frees only the target and then nulls it, so a second release
 * does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

public class IndexCalc extends ArgList {
    
    public Expression target = null;
    public int rowOffset = 0;
    public int colOffset = 0;
    public int spare = 0;

    public IndexCalc(FunctionBase function, ArrayValue expressions) {
        super(function, expressions);

        target = null;
        rowOffset = 0;
        colOffset = 0;
        spare = 0;
    }

    @Override
    public void release() {
        if (target != null) {
            target.release();
            target = null;
        }
    }
}
