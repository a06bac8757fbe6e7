/*
 * Reference object built by create, which constructs it and runs parse with the StyleHolder. Its
 * attribute and child hooks only forward to ColorChoice, so it parses exactly as ColorChoice does
 * and release frees nothing extra.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class LineReference extends ColorChoice
{
    public LineReference(Element element)
    {
        super(element);
    }

    public static LineReference create(Element element, StyleHolder styles)
    {
        LineReference instance = new LineReference(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public boolean parseAttribute(TextValue textValue, StyleHolder styles)
    {
        return super.parseAttribute(textValue, styles);
    }

    @Override
    public boolean parseChildElement(Element element, StyleHolder styles)
    {
        return super.parseChildElement(element, styles);
    }

    @Override
    public void release()
    {

    }
}
