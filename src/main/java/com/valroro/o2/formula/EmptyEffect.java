/*
 * A ColorEffectBase subtype with no fields: create constructs it and runs internalParse with the
 * owner before returning it, while release is empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class EmptyEffect extends ColorEffectBase
{
    public EmptyEffect( Element filter )
    {
        super( filter );
    }

    public static EmptyEffect create( Element filter, StyleHolder owner )
    {
        EmptyEffect emptyEffect;

        emptyEffect = new EmptyEffect( filter );
        emptyEffect.internalParse( owner );
        return emptyEffect;
    }

    @Override
    public void release()
    {
    }
}
