/*
 * Call node for IFERROR, made by IfErrorFunction.createNode; its resolved flag starts false.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

public class IfErrorNode extends ArgList {
    public boolean resolved = false;

    public IfErrorNode(FunctionBase functionSpec, ArrayValue arguments) {
        super(functionSpec, arguments);
        resolved = false;
    }
}
