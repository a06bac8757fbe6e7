/*
 * Records the geometry attributes of an element as raw MutableString values on top of ColorChoice
 * parsing. create constructs the object and runs internalParse with the owner; parseAttribute
 * matches the attribute name against a fixed set of short names, stores the value in the matching
 * field and passes unmatched names to ColorChoice. release frees and nulls every field that was
 * set. No value is converted to a number here; each stays as the text that getValue returns.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class OuterShadow extends ColorChoice
{
    /**
     * All nine attribute fields start null and stay null unless parseAttribute sees the matching
     * name.
     */
    public MutableString alignment = null;
    public MutableString blurRadius = null;
    public MutableString direction = null;
    public MutableString distance = null;
    public MutableString skewX = null;
    public MutableString skewY = null;
    public MutableString rotateWithShape = null;
    public MutableString scaleX = null;
    public MutableString scaleY = null;

    /**
     * The constructor only nulls the fields again; reading attributes is left to create.
     */
    public OuterShadow( Element filter )
    {
        super( filter );
        this.alignment = null;
        this.blurRadius = null;
        this.direction = null;
        this.distance = null;
        this.skewX = null;
        this.skewY = null;
        this.rotateWithShape = null;
        this.scaleX = null;
        this.scaleY = null;
    }

    public static OuterShadow create( Element filter, StyleHolder owner )
    {
        OuterShadow result;

        // Callers that go through create get the instance only after internalParse has run.
        result = new OuterShadow( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean handled;

        // The names are tested in turn and each branch sets exactly one field; for example, an
        // attribute named "kx" fills skewX and returns true without reaching the superclass. A
        // repeated name overwrites the earlier reference.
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
            // Any name outside the nine above returns the superclass's result.
            handled = super.parseAttribute( attribute, owner );
        }
        return handled;
    }

    @Override
    public void release()
    {
        // Each field is released only when set and then nulled, so a second release call finds all
        // nine null and does nothing.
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
        if ( this.scaleX != null )
        {
            this.scaleX.release();
            this.scaleX = null;
        }
        if ( this.scaleY != null )
        {
            this.scaleY.release();
            this.scaleY = null;
        }
    }
}
