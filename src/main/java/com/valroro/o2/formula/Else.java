/*
 * A ValueElement with no fields of its own; parse defers to the inherited parse, and
 * releaseMembers frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class Else extends ValueElement
{
    public Else( Element elem )
    {
        super( elem );
    }

    public static Else parse( Element element, StyleHolder dataHolder )
    {
        Else result = new Else( element );
        result.parse( dataHolder );
        return result;
    }

    @Override
    public void releaseMembers()
    { }
}
