/*
 * Holds fourteen attributes of an element as raw MutableString fields on top of ColorEffectBase
 * parsing. create constructs the object and runs internalParse with the owner. parseAttribute
 * compares the attribute name against fourteen short names in turn, stores the value in the single
 * matching field and returns true, and hands any other name to ColorEffectBase. release frees each
 * stored string and nulls it. None of the values is converted or range-checked here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class Reflection2 extends ColorEffectBase
{
    /**
     * Every field starts null and stays null unless parseAttribute meets its attribute name, so
     * any subset of them may be present.
     */
    public MutableString alignment = null;
    public MutableString blurRadius = null;
    public MutableString direction = null;
    public MutableString distance = null;
    public MutableString endAlpha = null;
    public MutableString endPosition = null;
    public MutableString fadeDirection = null;
    public MutableString skewX = null;
    public MutableString skewY = null;
    public MutableString rotateWithShape = null;
    public MutableString startAlpha = null;
    public MutableString startPosition = null;
    public MutableString scaleX = null;
    public MutableString scaleY = null;

    /**
     * The constructor repeats the null defaults and reads no attributes; create does that by
     * calling internalParse.
     */
    public Reflection2( Element element )
    {
        super( element );
        this.alignment = null;
        this.blurRadius = null;
        this.direction = null;
        this.distance = null;
        this.endAlpha = null;
        this.endPosition = null;
        this.fadeDirection = null;
        this.skewX = null;
        this.skewY = null;
        this.rotateWithShape = null;
        this.startAlpha = null;
        this.startPosition = null;
        this.scaleX = null;
        this.scaleY = null;
    }

    public static Reflection2 create( Element filter, StyleHolder owner )
    {
        Reflection2 result;

        // Parsing runs before the instance is returned, so a caller of create receives an instance
        // that has already been through internalParse.
        result = new Reflection2( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean handled;

        // Names are compared one at a time in a fixed order, and because they are all distinct at
        // most one branch matches. For example, "stA" fills startAlpha and "endA" fills endAlpha,
        // and each returns true. A repeated name replaces the earlier reference in its field.
        if ( attribute.hasName( "algn" ) )
        {
            this.alignment = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "blurRad" ) )
        {
            this.blurRadius = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "dir" ) )
        {
            this.direction = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "dist" ) )
        {
            this.distance = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "endA" ) )
        {
            this.endAlpha = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "endPos" ) )
        {
            this.endPosition = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "fadeDir" ) )
        {
            this.fadeDirection = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "kx" ) )
        {
            this.skewX = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "ky" ) )
        {
            this.skewY = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "rotWithShape" ) )
        {
            this.rotateWithShape = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "stA" ) )
        {
            this.startAlpha = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "stPos" ) )
        {
            this.startPosition = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "sx" ) )
        {
            this.scaleX = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "sy" ) )
        {
            this.scaleY = attribute.getValue( true );
            handled = true;
        }
        else
        {
            // For any name outside the fourteen, this method's return value is whatever
            // ColorEffectBase returns.
            handled = super.parseAttribute( attribute, owner );
        }
        return handled;
    }

    @Override
    public void release()
    {
        // Each field is released only if it was set and is then nulled, so a second call to
        // release finds every field null and does nothing. The fields are handled independently,
        // so an absent attribute does not affect the others.
        if ( this.alignment != null )
        {
            this.alignment.release();
            this.alignment = null;
        }
        if ( this.blurRadius != null )
        {
            this.blurRadius.release();
            this.blurRadius = null;
        }
        if ( this.direction != null )
        {
            this.direction.release();
            this.direction = null;
        }
        if ( this.distance != null )
        {
            this.distance.release();
            this.distance = null;
        }
        if ( this.endAlpha != null )
        {
            this.endAlpha.release();
            this.endAlpha = null;
        }
        if ( this.endPosition != null )
        {
            this.endPosition.release();
            this.endPosition = null;
        }
        if ( this.fadeDirection != null )
        {
            this.fadeDirection.release();
            this.fadeDirection = null;
        }
        if ( this.skewX != null )
        {
            this.skewX.release();
            this.skewX = null;
        }
        if ( this.skewY != null )
        {
            this.skewY.release();
            this.skewY = null;
        }
        if ( this.rotateWithShape != null )
        {
            this.rotateWithShape.release();
            this.rotateWithShape = null;
        }
        if ( this.startAlpha != null )
        {
            this.startAlpha.release();
            this.startAlpha = null;
        }
        if ( this.startPosition != null )
        {
            this.startPosition.release();
            this.startPosition = null;
        }
        if ( this.scaleX != null )
        {
            this.scaleX.release();
            this.scaleX = null;
        }
        // scaleY is the last field; a new attribute needs a field, a branch in parseAttribute and
        // a matching block here.
        if ( this.scaleY != null )
        {
            this.scaleY.release();
            this.scaleY = null;
        }
    }
}
