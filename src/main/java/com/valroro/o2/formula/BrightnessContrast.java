/*
 * Captures the "bright" and "contrast" attributes of an element as MutableString fields and defers
 * every other attribute to ColorEffectBase. create constructs the object and then runs
 * internalParse with the owner, so the instance has been parsed before it is returned; release
 * frees whichever strings were set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class BrightnessContrast extends ColorEffectBase
{
    public MutableString brightness = null;
    public MutableString contrast = null;

    public BrightnessContrast( Element sprite )
    {
        super( sprite );
        this.brightness = null;
        this.contrast = null;
    }

    public static BrightnessContrast create( Element filter, StyleHolder owner )
    {
        BrightnessContrast result;

        result = new BrightnessContrast( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean handled;

        // Returns true for the two names handled here; an unmatched name returns the superclass's
        // result.
        if ( attribute.hasName( "bright" ) )
        {
            this.brightness = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "contrast" ) )
        {
            this.contrast = attribute.getValue( true );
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
        // Each field is checked on its own because either attribute may be absent, which leaves
        // its field null.
        if ( this.brightness != null )
        {
            this.brightness.release();
            this.brightness = null;
        }
        if ( this.contrast != null )
        {
            this.contrast.release();
            this.contrast = null;
        }
    }
}
