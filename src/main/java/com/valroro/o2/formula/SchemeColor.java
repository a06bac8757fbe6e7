package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class SchemeColor extends ColorModifiers
{
    /**
     * The val text, the scheme colour name (accent1, tx1, phClr, ...). It is the same object as
     * valAttr, which the base parser keeps, so release has nothing of its own to dispose.
     */
    public MutableString value;

    public SchemeColor(Element element)
    {
        super(element);
        this.value = null;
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

    @Override
    public boolean parseAttribute(TextValue textValue, StyleHolder styles)
    {
        boolean handled = super.parseAttribute(textValue, styles);
        if (textValue.hasName("val"))
        {
            this.value = this.valAttr;
        }
        return handled;
    }

    /**
     * value is shared with valAttr, so this override has nothing to dispose.
     */
    @Override
    public void release()
    {
    }
}
