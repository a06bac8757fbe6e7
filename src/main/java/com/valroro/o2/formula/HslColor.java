/*
 * A ColorModifiers subclass with no parsing of its own. create wraps the element and runs the
 * inherited parse, so recognised children fill the usual slots.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class HslColor extends ColorModifiers {
    public HslColor(Element paramElement) {
        super(paramElement);
    }

    public static HslColor create(Element paramElement, StyleHolder paramStyleHolder) {
        HslColor localHslColor = new HslColor(paramElement);
        localHslColor.parse(paramStyleHolder);
        return localHslColor;
    }

    @Override
    public void release() {
    }
}
