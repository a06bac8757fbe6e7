/*
 * Reference object built by create, which constructs it and runs parse with the StyleHolder. Its
 * parseAttribute only forwards to ColorChoice, so attributes and children are handled exactly as
 * ColorChoice handles them.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class EffectReference extends ColorChoice
{
    public EffectReference(Element element)
    {
        super(element);
    }

    public static EffectReference create(Element element, StyleHolder styles)
    {
        EffectReference instance = new EffectReference(element);
        instance.parse(styles);
        return instance;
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
