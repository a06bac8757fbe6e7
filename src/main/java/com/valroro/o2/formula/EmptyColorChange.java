/*
 * A BorderEdges subtype with no state of its own. create constructs it and runs internalParse with
 * the owner before returning it, and release is empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class EmptyColorChange extends BorderEdges
{
    public EmptyColorChange( Element filter )
    {
        super( filter );
    }

    public static EmptyColorChange create( Element filter, StyleHolder owner )
    {
        EmptyColorChange result;

        result = new EmptyColorChange( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public void release()
    {
    }
}
