/*
 * ArgList for a function call that adds a ratio, a precision and an enabled flag, starting at 0.0,
 * 2 and false.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

public class ScaledFunctionNode extends ArgList {
    public double ratio;
    public int precision;
    public boolean enabled;

    public ScaledFunctionNode(FunctionBase function, ArrayValue args) {
        super(function, args);
        this.ratio = 0.0;
        this.precision = 2;
        this.enabled = false;
    }
}
