package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

/**
 * The argument list AND() walks while it is evaluated; it keeps no state beyond the function and
 * the arguments.
 */
public class AndArgList extends ArgList
{
    public AndArgList(final FunctionBase f, final ArrayValue args)
    {
        super(f, args);
    }
}
