/*
 * Parses an element whose "a:fillRect" child becomes a GradientFill3 and passes other children to
 * ColorEffectBase. create constructs the object and runs internalParse with the owner, and release
 * disposes the child object.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

class FillRectEffect extends ColorEffectBase
{
    public GradientFill3 fillRect = null;

    public FillRectEffect( Element element )
    {
        super( element );
        this.fillRect = null;
    }

    public static FillRectEffect create( Element filter, StyleHolder owner )
    {
        FillRectEffect result;

        result = new FillRectEffect( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseChildElement( Element element, StyleHolder owner )
    {
        boolean handled;

        // The cast requires every child element to be a PathPattern; any other type throws
        // ClassCastException before the name test runs.
        if ( ( (PathPattern) element ).equalsName( "a:fillRect" ) )
        {
            this.fillRect = GradientFill3.create( element, owner );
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
        // Disposing and then nulling means a second release call does nothing.
        if ( this.fillRect != null )
        {
            this.fillRect.dispose();
            this.fillRect = null;
        }
    }
}
