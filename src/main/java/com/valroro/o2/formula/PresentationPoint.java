/*
 * A ColorTransform subclass that declares two strings and five SeriesParser slots but overrides no
 * parse hook, so only the inherited parse acts on the element. Every declared field is set to null
 * by the constructor.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.Element;

class PresentationPoint extends ColorTransform
{
    public MutableString   presId;
    public MutableString   presStyleLbl;
    public SeriesParser    shape;
    public SeriesParser    shapeStyle;
    public SeriesParser    textStyle;
    public SeriesParser    fillStyle;
    public SeriesParser    lineStyle;

    public PresentationPoint( Element elem )
    {
        super( elem );
        this.presId = null;
        this.presStyleLbl = null;
        this.shape = null;
        this.shapeStyle = null;
        this.textStyle = null;
        this.fillStyle = null;
        this.lineStyle = null;
    }

    /**
     * Constructs the object and runs the inherited parse with dataHolder.
     */
    public static PresentationPoint parse( Element element, StyleHolder dataHolder )
    {
        PresentationPoint result = new PresentationPoint( element );
        result.parse( dataHolder );
        return result;
    }

    @Override
    public void releaseMembers()
    { }
}
