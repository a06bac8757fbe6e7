/*
 * A ColorEffectBase subclass with no state or factory. Its child hook returns the superclass
 * result unchanged.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ShadeEffect extends ColorEffectBase {

    public ShadeEffect(Element xml) {
        super(xml);
    }

    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        return super.parseChildElement(child, holder);
    }
    @Override
    public void release() {
    }

}
