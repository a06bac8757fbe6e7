/*
 * Collects each "a:gs" child of an element as a GradientStop3 in the stops list and hands other
 * children to ColorEffectBase. The constructor takes the list from ArchiveCodec.getDefaultState,
 * create runs internalParse to fill it, and release frees the stored stops and then the list
 * itself.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

class GradientFill4 extends ColorEffectBase
{
    public NodeList stops = null;

    public GradientFill4( Element sprite )
    {
        super( sprite );
        this.stops = ArchiveCodec.getDefaultState();
    }

    public static GradientFill4 create( Element filter, StyleHolder owner )
    {
        GradientFill4 result;

        result = new GradientFill4( filter );
        result.internalParse( owner );
        return result;
    }

    @Override
    public boolean parseChildElement( Element element, StyleHolder owner )
    {
        boolean handled;
        GradientStop3 stop;

        // Each matching child is parsed and appended, so several "a:gs" children give several
        // stops, in the order they are parsed.
        if ( ( (PathPattern) element ).equalsName( "a:gs" ) )
        {
            stop = GradientStop3.create( element, owner );
            ArchiveCodec.appendItem( this.stops, stop, false );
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
        // The entries are released while the list is still held, and only afterwards is the list
        // itself released and nulled.
        ArchiveCodec.releaseChildren( this.stops );
        if ( this.stops != null )
        {
            this.stops.release();
            this.stops = null;
        }
    }
}
