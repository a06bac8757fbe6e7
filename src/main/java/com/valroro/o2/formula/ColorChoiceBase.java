/*
 * Holds at most one parsed object per colour child kind of an element: parseChildElement matches
 * the child's name against six colour element names, builds the matching object through its create
 * method with the shared StyleHolder, and passes any other child to ColorEffectBase. Nothing makes
 * the kinds exclusive, so several fields can be non-null after one parse. release disposes each
 * non-null field and clears it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

class ColorChoiceBase extends ColorEffectBase
{
    public SrgbColor hslColor;
    public HslColor prstColor;
    public SchemeColor schemeColor;
    public ScrgbColor scrgbColor;
    public SrgbColor2 srgbColor;
    public SystemColor sysColor;

    public ColorChoiceBase(Element element)
    {
        super(element);
        hslColor = null;
        prstColor = null;
        schemeColor = null;
        scrgbColor = null;
        srgbColor = null;
        sysColor = null;
    }

    /**
     * Returns true for the six colour names; for any other child the result is whatever
     * ColorEffectBase reports. A repeated child of the same name replaces the earlier field value.
     */
    @Override
    public boolean parseChildElement(Element element, StyleHolder styles)
    {
        boolean handled = true;
        if (((PathPattern) element).equalsName("a:hslClr"))
        {
            hslColor = SrgbColor.create(element, styles);
        }
        else if (((PathPattern) element).equalsName("a:prstClr"))
        {
            prstColor = HslColor.create(element, styles);
        }
        else if (((PathPattern) element).equalsName("a:schemeClr"))
        {
            schemeColor = SchemeColor.create(element, styles);
        }
        else if (((PathPattern) element).equalsName("a:scrgbClr"))
        {
            scrgbColor = ScrgbColor.create(element, styles);
        }
        else if (((PathPattern) element).equalsName("a:srgbClr"))
        {
            srgbColor = SrgbColor2.create(element, styles);
        }
        else if (((PathPattern) element).equalsName("a:sysClr"))
        {
            sysColor = SystemColor.create(element, styles);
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
        // Each field is nulled right after dispose, so a second release call skips it and disposes
        // nothing twice.
        if (hslColor != null)
        {
            hslColor.dispose();
            hslColor = null;
        }
        if (prstColor != null)
        {
            prstColor.dispose();
            prstColor = null;
        }
        if (schemeColor != null)
        {
            schemeColor.dispose();
            schemeColor = null;
        }
        if (scrgbColor != null)
        {
            scrgbColor.dispose();
            scrgbColor = null;
        }
        if (srgbColor != null)
        {
            srgbColor.dispose();
            srgbColor = null;
        }
        if (sysColor != null)
        {
            sysColor.dispose();
            sysColor = null;
        }
    }
}
