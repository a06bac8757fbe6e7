/*
 * A ColorChoice subtype that also keeps the "pos" attribute as a MutableString. create constructs
 * it and runs internalParse with the owner, and GradientFill4 builds one of these for each "a:gs"
 * child element.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class GradientStop3 extends ColorChoice
{
    public MutableString position = null;

    public GradientStop3( Element element )
    {
        super( element );
        this.position = null;
    }

    public static GradientStop3 create( Element filter, StyleHolder owner )
    {
        GradientStop3 result;

        result = new GradientStop3( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean handled;

        // Only "pos" is handled here; any other attribute returns the superclass's result.
        if ( attribute.hasName( "pos" ) )
        {
            this.position = attribute.getValue( true );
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
        // After release the field is null, so a repeated call does nothing.
        if ( this.position != null )
        {
            this.position.release();
            this.position = null;
        }
    }
}
