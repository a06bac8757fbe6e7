/*
 * Builds a ColorChoice from a filter element: create constructs it and parses it against its
 * owner, read and parse just call create, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class EmptySoftEdge extends ColorChoice
{

    public EmptySoftEdge( Element filter )
    {
        super( filter );
    }

    public static EmptySoftEdge create( Element filter, StyleHolder owner )
    {
        EmptySoftEdge result;

        result = new EmptySoftEdge( filter );
        // The constructor alone skips this step, so only create, read and parse return a parsed
        // object.
        result.internalParse( owner );
        return result;
    }

    public static EmptySoftEdge read( Element filter, StyleHolder owner )
    {
        return create( filter, owner );
    }

    public static EmptySoftEdge parse( Element filter, StyleHolder owner )
    {
        return create( filter, owner );
    }

    @Override
    public void release()
    {
    }
}
