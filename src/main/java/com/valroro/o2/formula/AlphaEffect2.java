/*
 * Wraps an element in a ColorEffectBase subclass with no state of its own. The static parse builds
 * the object around the given element and then runs the inherited parse(holder).
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class AlphaEffect2 extends ColorEffectBase {

    public AlphaEffect2(Element xml) {
        super(xml);
    }

    public static AlphaEffect2 parse(Element xml, StyleHolder holder) {
        final AlphaEffect2 results = new AlphaEffect2(xml);
        results.parse(holder);
        return results;
    }

    /**
     * Returns the superclass answer unchanged, as parseChildElement below also does.
     */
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
