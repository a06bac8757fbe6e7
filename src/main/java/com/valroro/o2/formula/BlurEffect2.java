/*
 * Stores the "rad" attribute of an element as a MutableString on top of ColorEffectBase parsing.
 * create builds the object and runs internalParse with the owner right away, so the caller gets a
 * populated instance, and release frees the stored string.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class BlurEffect2 extends ColorEffectBase
{

    public MutableString radius = null;

    public BlurEffect2( Element sprite )
    {
        super( sprite );
        this.radius = null;
    }

    public static BlurEffect2 create( Element filter, StyleHolder owner )
    {
        BlurEffect2 result;

        result = new BlurEffect2( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean handled;

        // A matching name stores the value and returns true; any other name returns the
        // superclass's result.
        if ( attribute.hasName( "rad" ) )
        {
            this.radius = attribute.getValue( true );
            handled = true;
        }
        else
        {
            handled = super.parseAttribute( attribute, owner );
        }
        return handled;
    }

    @Override
    public void release()
    {
        // Nulling the field after release means a second call does nothing.
        if ( this.radius != null )
        {
            this.radius.release();
            this.radius = null;
        }
    }
}
