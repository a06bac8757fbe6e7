/*
 * Carries no fields beyond ColorEffectBase. create builds it and runs internalParse with the
 * owner, and release does nothing because there is nothing of its own to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class EmptyTransform extends ColorEffectBase
{
    public EmptyTransform( Element filter )
    {
        super( filter );
    }

    public static EmptyTransform create( Element filter, StyleHolder owner )
    {
        EmptyTransform result;

        result = new EmptyTransform( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public void release()
    {
    }
}
