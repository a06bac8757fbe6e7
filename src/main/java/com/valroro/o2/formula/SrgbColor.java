/*
 * A ColorModifiers subclass whose attribute override forwards straight to ColorModifiers, so r, g
 * and b still fill the red, green and blue slots. create wraps the element and parses it before
 * returning it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class SrgbColor extends ColorModifiers {
    public SrgbColor(Element paramElement) {
        super(paramElement);
    }

    public static SrgbColor create(Element paramElement, StyleHolder paramStyleHolder) {
        SrgbColor localSrgbColor = new SrgbColor(paramElement);
        localSrgbColor.parse(paramStyleHolder);
        return localSrgbColor;
    }

    @Override
    public boolean parseAttribute(TextValue paramTextValue, StyleHolder paramStyleHolder) {
        return super.parseAttribute(paramTextValue, paramStyleHolder);
    }

    @Override
    public void release() {
    }
}
