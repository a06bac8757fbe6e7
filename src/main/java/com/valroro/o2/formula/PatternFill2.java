/*
 * Stores the "prst" attribute and two colour children of an element: "a:bgClr" is parsed into a
 * BackgroundColor and "a:fgClr" into a Reflection. Attributes and children not named here go to
 * ColorEffectBase. create constructs the object and runs internalParse with the owner; release
 * frees the preset string and disposes both child objects when they are present.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class PatternFill2 extends ColorEffectBase
{
    public MutableString preset = null;
    public BackgroundColor backgroundColor = null;
    public Reflection foregroundColor = null;

    public PatternFill2( Element element )
    {
        super( element );
        this.preset = null;
        this.backgroundColor = null;
        this.foregroundColor = null;
    }

    public static PatternFill2 create( Element filter, StyleHolder owner )
    {
        PatternFill2 result;

        result = new PatternFill2( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean handled;

        if ( attribute.hasName( "prst" ) )
        {
            this.preset = attribute.getValue( true );
            handled = true;
        }
        else
        {
            handled = super.parseAttribute( attribute, owner );
        }
        return handled;
    }

    @Override
    public boolean parseChildElement( Element element, StyleHolder owner )
    {
        boolean handled;

        // Starting true covers both matched child branches; only the fallback can change the
        // result to the superclass's answer.
        handled = true;
        // Both name tests cast the same element, so each child must be a PathPattern or the cast
        // throws ClassCastException.
        if ( ( (PathPattern) element ).equalsName( "a:bgClr" ) )
        {
            // Background and foreground colours are parsed by different classes, BackgroundColor and
            // Reflection respectively.
            this.backgroundColor = BackgroundColor.create( element, owner );
        }
        else if ( ( (PathPattern) element ).equalsName( "a:fgClr" ) )
        {
            this.foregroundColor = Reflection.create( element, owner );
        }
        else
        {
            handled = super.parseChildElement( element, owner );
        }
        return handled;
    }

    @Override
    public void release()
    {
        if ( this.preset != null )
        {
            this.preset.release();
            this.preset = null;
        }
        // The child objects use dispose while the string uses release; each is nulled afterwards,
        // so a second call skips it.
        if ( this.backgroundColor != null )
        {
            this.backgroundColor.dispose();
            this.backgroundColor = null;
        }
        if ( this.foregroundColor != null )
        {
            this.foregroundColor.dispose();
            this.foregroundColor = null;
        }
    }
}
