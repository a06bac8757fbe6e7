/*
 * Concrete ColorEffectBase built by create, which constructs it and parses it with the
 * StyleHolder; every attribute and child is handled by the base class.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ColorEffect2 extends ColorEffectBase
{
    public ColorEffect2(Element element)
    {
        super(element);
    }

    public static ColorEffect2 create(Element element, StyleHolder styles)
    {
        ColorEffect2 colorEffect2 = new ColorEffect2(element);
        colorEffect2.parse(styles);
        return colorEffect2;
    }

    @Override
    public void release()
    {

    }
}
