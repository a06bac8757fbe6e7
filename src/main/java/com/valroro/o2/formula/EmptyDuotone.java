/*
 * Adds nothing to HueEffect except a create factory, which constructs the object and runs
 * internalParse with the owner, and a release that does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class EmptyDuotone extends HueEffect
{
    public EmptyDuotone( Element filter )
    {
        super( filter );
    }

    public static EmptyDuotone create( Element filter, StyleHolder owner )
    {
        EmptyDuotone emptyDuotone;

        emptyDuotone = new EmptyDuotone( filter );
        emptyDuotone.internalParse( owner );
        return emptyDuotone;
    }

    @Override
    public void release()
    {
    }
}
