/*
 * Stores the tiling attributes of an element as raw MutableString fields on top of ColorEffectBase
 * parsing. create constructs the object and runs internalParse with the owner; parseAttribute puts
 * each recognised short name into its one field and passes other names to the superclass, and
 * release frees and nulls every field that was set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class TileEffect extends ColorEffectBase
{
    /**
     * All six fields start null and remain null when their attribute is absent.
     */
    public MutableString alignment = null;
    public MutableString flip = null;
    public MutableString scaleX = null;
    public MutableString scaleY = null;
    public MutableString translateX = null;
    public MutableString translateY = null;

    public TileEffect( Element sprite )
    {
        super( sprite );
        this.alignment = null;
        this.flip = null;
        this.scaleX = null;
        this.scaleY = null;
        this.translateX = null;
        this.translateY = null;
    }

    public static TileEffect create( Element filter, StyleHolder owner )
    {
        TileEffect result;

        // internalParse runs before the return, so the instance is parsed before the caller sees
        // it.
        result = new TileEffect( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder owner )
    {
        boolean handled;

        // Each name maps to exactly one field; for example, "tx" fills translateX and returns
        // true, while an unknown name returns the superclass's result. A repeated name replaces
        // the earlier reference.
        if ( attribute.hasName( "algn" ) )
        {
            this.alignment = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "flip" ) )
        {
            this.flip = attribute.getValue( true );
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
        else if ( attribute.hasName( "tx" ) )
        {
            this.translateX = attribute.getValue( true );
            handled = true;
        }
        else if ( attribute.hasName( "ty" ) )
        {
            this.translateY = attribute.getValue( true );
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
        // Checking each field before releasing it skips absent attributes, and nulling it
        // afterwards makes a second release call do nothing.
        if ( this.alignment != null )
        {
            this.alignment.release();
            this.alignment = null;
        }
        if ( this.flip != null )
        {
            this.flip.release();
            this.flip = null;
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
        if ( this.translateX != null )
        {
            this.translateX.release();
            this.translateX = null;
        }
        if ( this.translateY != null )
        {
            this.translateY.release();
            this.translateY = null;
        }
    }
}
