/*
 * A ColorChoice subtype that also captures "blurRad", "dir" and "dist" as MutableString fields.
 * create constructs it and runs internalParse with the owner; unmatched attributes go to the
 * superclass, and release frees whichever of the three strings were set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class InnerShadow2 extends ColorChoice
{
    public MutableString blurRadius = null;
    public MutableString direction = null;
    public MutableString distance = null;

    public InnerShadow2( Element filter )
    {
        super( filter );
        this.blurRadius = null;
        this.direction = null;
        this.distance = null;
    }

    public static InnerShadow2 create( Element filter, StyleHolder owner )
    {
        InnerShadow2 result;

        result = new InnerShadow2( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean handled;

        // The chain tests one name per branch, so each attribute fills at most one field; a
        // repeated name overwrites the earlier reference.
        if ( attribute.hasName( "blurRad" ) )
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
        else
        {
            handled = super.parseAttribute( attribute, owner );
        }
        return handled;
    }

    @Override
    public void release()
    {
        // Each field that was set is released and then nulled, so fields never parsed are skipped
        // and a second call does nothing.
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
    }
}
