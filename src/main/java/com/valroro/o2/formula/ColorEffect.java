/*
 * Concrete ColorEffectBase built by create, which constructs it and runs parse with the
 * StyleHolder, so attribute and child handling is entirely the base class's.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

public class ColorEffect extends ColorEffectBase
{
    public ColorEffect(Element element)
    {
        super(element);
    }

    public static ColorEffect create(Element element, StyleHolder styles)
    {
        ColorEffect colorEffect = new ColorEffect(element);
        colorEffect.parse(styles);
        return colorEffect;
    }

    @Override
    public void release()
    {
    }
}
