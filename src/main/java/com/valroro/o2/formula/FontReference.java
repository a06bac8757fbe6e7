/*
 * Built by create, which constructs it and parses it with the StyleHolder; children go through
 * ColorChoiceBase's six colour names and parseAttribute only forwards, so this class adds no
 * state.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class FontReference extends ColorChoiceBase
{
    public FontReference(Element element)
    {
        super(element);
    }

    public static FontReference create(Element element, StyleHolder styles)
    {
        FontReference fontReference = new FontReference(element);
        fontReference.parse(styles);
        return fontReference;
    }

    @Override
    public boolean parseAttribute(TextValue textValue, StyleHolder styles)
    {
        return super.parseAttribute(textValue, styles);
    }

    @Override
    public void release()
    {

    }
}
