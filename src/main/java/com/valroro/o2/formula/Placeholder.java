/*
 * A ValueElement with no fields of its own; parse runs the inherited parse, and releaseMembers has
 * nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class Placeholder extends ValueElement
{
    public Placeholder( Element elem )
    {
        super( elem );
    }

    public static Placeholder parse( Element element, StyleHolder dataHolder )
    {
        Placeholder result = new Placeholder( element );
        result.parse( dataHolder );
        return result;
    }

    @Override
    public void releaseMembers()
    { }
}
