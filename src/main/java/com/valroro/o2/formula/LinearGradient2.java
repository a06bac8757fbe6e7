/*
 * Captures "ang" and "scaled" as MutableString fields on top of ColorEffectBase. create constructs
 * the object and runs internalParse with the owner, and release frees and nulls both strings.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class LinearGradient2 extends ColorEffectBase
{
    public MutableString angle = null;
    public MutableString scaled = null;

    public LinearGradient2( Element sprite )
    {
        super( sprite );
        this.angle = null;
        this.scaled = null;
    }

    public static LinearGradient2 create( Element filter, StyleHolder owner )
    {
        LinearGradient2 result;

        result = new LinearGradient2( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean handled;

        // Matching either name returns true; anything else returns the superclass's result.
        if ( attribute.hasName( "ang" ) )
        {
            this.angle = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "scaled" ) )
        {
            this.scaled = attribute.getValue( true );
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
        // Both fields are checked separately because either attribute can be missing, which leaves
        // its field null.
        if ( this.angle != null )
        {
            this.angle.release();
            this.angle = null;
        }
        if ( this.scaled != null )
        {
            this.scaled.release();
            this.scaled = null;
        }
    }
}
