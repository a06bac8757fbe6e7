/*
 * Reads the "amt" and "hue" attributes into MutableString fields and leaves other attributes to
 * ColorEffectBase. create constructs the object and then runs internalParse with the owner, and
 * release frees and nulls whichever fields were set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class Duotone2 extends ColorEffectBase
{
    public MutableString amount = null;
    public MutableString hue = null;

    public Duotone2( Element sprite )
    {
        super( sprite );
        this.amount = null;
        this.hue = null;
    }

    public static Duotone2 create( Element filter, StyleHolder owner )
    {
        Duotone2 result;

        result = new Duotone2( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean value;

        // The result starts true, so both matched branches report success without assigning it;
        // only the fallback branch can replace it with the superclass's answer.
        value = true;
        if ( attribute.hasName( "amt" ) )
        {
            this.amount = attribute.getValue( true );
        }
        else if ( attribute.hasName( "hue" ))
        {
            this.hue = attribute.getValue( true );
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
        // Nulling after release means a repeated call skips both fields.
        if ( this.amount != null )
        {
            this.amount.release();
            this.amount = null;
        }
        if ( this.hue != null )
        {
            this.hue.release();
            this.hue = null;
        }
    }
}
