/*
 * Carries the truncated first COMBIN argument from the evaluateArg call for index 0 to the call
 * for index 1. It starts at zero.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

public class CombinState extends ArgList
{
    public CombinState(final FunctionBase f, final ArrayValue args)
    {
        super(f, args);
        this.value = 0;
    }
    
    public int value;
}
