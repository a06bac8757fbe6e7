package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class SchemeColor extends ColorModifiers
{
    public SchemeColor(Element element)
    {
        super(element);
    }

    /**
     * Runs parse with the given styles before returning, so callers always receive an already
     * populated object.
     */
    public static SchemeColor create(Element element, StyleHolder styles)
    {
        SchemeColor schemeColor = new SchemeColor(element);
        schemeColor.parse(styles);
        return schemeColor;
    }

    /**
     * Declares no fields of its own, so this override has nothing to dispose.
     */
    @Override
    public void release()
    {
    }
}
