/*
 * Adds only a create factory to ColorEffectBase, which constructs the object and runs
 * internalParse with the owner; release does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class NoneFill extends ColorEffectBase
{
    public NoneFill( Element filter )
    {
        super( filter );
    }

    public static NoneFill create( Element filter, StyleHolder owner )
    {
        NoneFill result;

        result = new NoneFill( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public void release()
    {
    }
}
