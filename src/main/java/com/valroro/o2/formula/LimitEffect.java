/*
 * Keeps the "lim" attribute of an element as a MutableString on top of ColorEffectBase parsing.
 * create builds the object and runs internalParse with the owner, so it has been parsed before it
 * is returned.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class LimitEffect extends ColorEffectBase
{
    public MutableString limit = null;

    public LimitEffect( Element sprite )
    {
        super( sprite );
        this.limit = null;
    }

    public static LimitEffect create( Element filter, StyleHolder owner )
    {
        LimitEffect result;

        result = new LimitEffect( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean handled;

        // Returns true only after storing "lim"; otherwise the superclass decides the result.
        if ( attribute.hasName( "lim" ) )
        {
            this.limit = attribute.getValue( true );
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
        // The field stays null when "lim" was absent, and this check skips it.
        if ( this.limit != null )
        {
            this.limit.release();
            this.limit = null;
        }
    }
}
