/*
 * Reads the "path" attribute as a MutableString and turns an "a:fillToRect" child element into a
 * PatternFill, deferring all other attributes and children to ColorEffectBase. create constructs
 * the object and runs internalParse with the owner, and release frees the string and disposes the
 * child object.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class PathGradient extends ColorEffectBase
{
    public MutableString path = null;
    public PatternFill fillToRect = null;

    public PathGradient( Element element )
    {
        super( element );
        this.path = null;
        this.fillToRect = null;
    }

    public static PathGradient create( Element filter, StyleHolder owner )
    {
        PathGradient result;

        result = new PathGradient( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean handled;

        // Returns true after storing "path"; any other attribute name returns the superclass's
        // result.
        if ( attribute.hasName( "path" ) )
        {
            this.path = attribute.getValue( true );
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

        // The cast assumes the child is a PathPattern; a child of another type throws
        // ClassCastException. A second "a:fillToRect" replaces the earlier reference.
        if ( ( (PathPattern) element ).equalsName( "a:fillToRect" ) )
        {
            this.fillToRect = PatternFill.create( element, owner );
            handled = true;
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
        if ( this.path != null )
        {
            this.path.release();
            this.path = null;
        }
        // Disposing and nulling means a repeated release skips the child object.
        if ( this.fillToRect != null )
        {
            this.fillToRect.dispose();
            this.fillToRect = null;
        }
    }
}
