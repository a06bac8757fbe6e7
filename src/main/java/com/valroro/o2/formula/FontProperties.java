/*
 * Concrete ColorEffectBase built by create, which constructs it and runs parse with the
 * StyleHolder. Both parse hooks only forward to ColorEffectBase, so attributes and children are
 * handled exactly as there, and release has nothing of its own to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class FontProperties extends ColorEffectBase
{
    public FontProperties(Element element)
    {
        super(element);
    }

    public static FontProperties create(Element element, StyleHolder styles)
    {
        FontProperties instance = new FontProperties(element);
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
