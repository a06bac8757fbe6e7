/*
 * Builds a BorderEdges-based object that adds no fields: create constructs it and runs
 * internalParse with the owner, and release does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class EmptyAlpha extends BorderEdges
{
    public EmptyAlpha( Element filter )
    {
        super( filter );
    }

    public static EmptyAlpha create( Element filter, StyleHolder owner )
    {
        EmptyAlpha result;

        result = new EmptyAlpha( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public void release()
    {
    }
}
