/*
 * A ColorChoice subtype that keeps the "dir", "dist" and "prst" attributes as MutableString
 * fields. create constructs it and runs internalParse with the owner; parseAttribute stores a
 * matching name and defers any other to ColorChoice, and release frees whichever strings were
 * stored.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class PresetShadow extends ColorChoice
{
    public MutableString direction = null;
    public MutableString distance = null;
    public MutableString preset = null;

    public PresetShadow( Element filter )
    {
        super( filter );
        this.direction = null;
        this.distance = null;
        this.preset = null;
    }

    public static PresetShadow create( Element filter, StyleHolder owner )
    {
        PresetShadow result;

        result = new PresetShadow( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean handled;

        // One field per branch: it returns true when a name matches and otherwise returns the
        // superclass's result. A repeated name overwrites the earlier reference.
        if ( attribute.hasName( "dir" ) )
        {
            this.direction = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "dist" ) )
        {
            this.distance = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "prst" ) )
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
    public void release()
    {
        // Fields left null because their attribute was absent are skipped; each released field is
        // nulled, so a repeated call does nothing.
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
        if ( this.preset != null )
        {
            this.preset.release();
            this.preset = null;
        }
    }
}
