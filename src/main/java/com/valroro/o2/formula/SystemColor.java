/*
 * Parses a system colour element on top of ColorModifiers: lastClr is kept as its own string,
 * while val goes to ColorModifiers, after which value is pointed at the base's valAttr. release
 * frees only lastColor.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class SystemColor extends ColorModifiers
{
    /**
     * Owned here: taken from getValue(true) and disposed by release; a second lastClr attribute
     * replaces the earlier one.
     */
    public MutableString lastColor;

    /**
     * The val text (the system colour name). It is the same object as valAttr, which the base
     * parser keeps, so it is not disposed here.
     */
    public MutableString value;

    public SystemColor(Element element)
    {
        super(element);
        this.lastColor = null;
        this.value = null;
    }

    public static SystemColor create(Element element, StyleHolder styles)
    {
        SystemColor instance = new SystemColor(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public boolean parseAttribute(TextValue textValue, StyleHolder styles)
    {
        boolean handled = true;
        if (textValue.hasName("lastClr"))
        {
            this.lastColor = textValue.getValue(true);
        }
        else
        {
            // The base must run first so valAttr already holds the val text when value is pointed
            // at it just below.
            handled = super.parseAttribute(textValue, styles);
            if (textValue.hasName("val"))
            {
                this.value = this.valAttr;
            }
        }
        return handled;
    }

    @Override
    public void release()
    {
        if (lastColor != null)
        {
            lastColor.dispose();
            lastColor = null;
        }
    }
}
