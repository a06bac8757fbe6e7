/*
 * Base for line-carrying styles: parseChildElement stores an a:ln child as a LineElement and an
 * a:lnRef child as a LineReference, each built through create with the shared StyleHolder, and
 * hands anything else to ColorEffectBase. release disposes whichever of the two is set and nulls
 * it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

class LineBase extends ColorEffectBase
{
    public LineElement ln;
    public LineReference lnRef;

    public LineBase(Element element)
    {
        super(element);
        this.ln = null;
        this.lnRef = null;
    }

    @Override
    public boolean parseChildElement(Element element, StyleHolder styles)
    {
        boolean handled = true;
        if (((PathPattern) element).equalsName("a:ln"))
        {
            this.ln = LineElement.create(element, styles);
        }
        else if (((PathPattern) element).equalsName("a:lnRef"))
        {
            this.lnRef = LineReference.create(element, styles);
        }
        else
        {
            handled = super.parseChildElement(element, styles);
        }
        return handled;
    }

    @Override
    public void release()
    {
        if (ln != null)
        {
            // Nulling right after dispose makes a repeated release a no-op for this field.
            ln.dispose();
            ln = null;
        }
        if (lnRef != null)
        {
            lnRef.dispose();
            lnRef = null;
        }
    }
}
