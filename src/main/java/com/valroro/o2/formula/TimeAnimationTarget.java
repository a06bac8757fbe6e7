/*
 * Extends the argument list with two integer offsets, both starting at zero; owner and chars are
 * passed to ArgList.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

public class TimeAnimationTarget extends ArgList
{
    public int offsetA = 0;
    public int offsetB = 0;

    public TimeAnimationTarget(FunctionBase owner, ArrayValue chars)
    {
        super(owner, chars);
        offsetA = 0;
        offsetB = 0;
    }
}
