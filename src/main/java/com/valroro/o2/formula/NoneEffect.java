/*
 * A HueEffect subtype with no fields of its own: create constructs it and runs internalParse with
 * the owner, and release is empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class NoneEffect extends HueEffect
{

    public NoneEffect( Element filter )
    {
        super( filter );
    }

    public static NoneEffect create( Element filter, StyleHolder owner )
    {
        NoneEffect noneEffect;

        noneEffect = new NoneEffect( filter );
        noneEffect.internalParse( owner );
        return noneEffect;
    }

    @Override
    public void release()
    {
    }
}
