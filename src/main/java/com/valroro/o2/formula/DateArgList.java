package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

/**
 * The argument list DATE() walks while it is evaluated; it keeps no state beyond the function and
 * the arguments.
 */
public class DateArgList extends ArgList
{
    public DateArgList(final FunctionBase f, final ArrayValue args)
    {
        super(f, args);
    }
}
