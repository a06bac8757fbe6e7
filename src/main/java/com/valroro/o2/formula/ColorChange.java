/*
 * Wraps an element as a color effect, and create builds and parses it. The child-element override
 * only forwards to ColorEffectBase, so children are handled exactly as they are there.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ColorChange extends ColorEffectBase {
    public ColorChange(Element paramElement) {
        super(paramElement);
    }

    public static ColorChange create(Element paramElement, StyleHolder paramStyleHolder) {
        ColorChange localColorChange = new ColorChange(paramElement);
        localColorChange.parse(paramStyleHolder);
        return localColorChange;
    }

    @Override
    public boolean parseChildElement(Element paramElement, StyleHolder paramStyleHolder) {
        return super.parseChildElement(paramElement, paramStyleHolder);
    }

    @Override
    public void release() {
    }
}
