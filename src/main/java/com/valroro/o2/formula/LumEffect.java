/*
 * A ColorEffectBase subclass with no state or factory. Its attribute and child hooks both return
 * the superclass result unchanged, so it parses exactly as ColorEffectBase does.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class LumEffect extends ColorEffectBase {

    public LumEffect(Element xml) {
        super(xml);
    }

    @Override
    public boolean parseAttribute(TextValue attrib, StyleHolder holder) {
        return super.parseAttribute(attrib, holder);
    }
    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        return super.parseChildElement(child, holder);
    }
    @Override
    public void release() {
    }

}
