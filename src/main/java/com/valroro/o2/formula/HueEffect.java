/*
 * A ColorEffectBase subclass with no state or factory. Its attribute hook simply returns the
 * superclass result.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class HueEffect extends ColorEffectBase {

    public HueEffect(Element xml) {
        super(xml);
    }

    @Override
    public boolean parseAttribute(TextValue attrib, StyleHolder holder) {
        return super.parseAttribute(attrib, holder);
    }
    @Override
    public void release() {
    }

}
