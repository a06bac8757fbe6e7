/*
 * Stores the "hue", "lum" and "sat" attributes of an element as three MutableString fields on top
 * of ColorEffectBase. create constructs the object and runs internalParse with the owner;
 * parseAttribute assigns whichever name matches, and release frees and nulls each field that was
 * set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class HslEffect extends ColorEffectBase
{
    public MutableString hue = null;
    public MutableString luminance = null;
    public MutableString saturation = null;

    public HslEffect( Element sprite )
    {
        super( sprite );
        this.hue = null;
        this.luminance = null;
        this.saturation = null;
    }

    public static HslEffect create( Element filter, StyleHolder owner )
    {
        HslEffect result;

        result = new HslEffect( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean value;

        // Starting true lets the three matched branches skip an assignment; only the fallback can
        // replace it with the superclass's answer.
        value = true;
        if ( attribute.hasName( "hue" ) )
        {
            this.hue = attribute.getValue( true );
        }
        else if ( attribute.hasName( "lum" ) )
        {
            this.luminance = attribute.getValue( true );
        }
        else if ( attribute.hasName( "sat" ) )
        {
            this.saturation = attribute.getValue( true );
        }
        else
        {
            value = super.parseAttribute( attribute, owner );
        }
        return value;
    }

    @Override
    public void release()
    {
        // Any of the three fields may still be null when its attribute was absent, so each is
        // checked separately.
        if ( this.hue != null )
        {
            this.hue.release();
            this.hue = null;
        }
        if ( this.luminance != null )
        {
            this.luminance.release();
            this.luminance = null;
        }
        if ( this.saturation != null )
        {
            this.saturation.release();
            this.saturation = null;
        }
    }
}
