/*
 * Wraps an element for the inherited parse(holder) and adds no fields. Its child hook claims only
 * the name xxx:xxx and stores nothing for it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class Geometry2 extends ExtensibleElement {

    public Geometry2(Element xml) {
        super(xml);
    }

    public static Geometry2 parse(Element xml, StyleHolder holder) {
        final Geometry2 results = new Geometry2(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        boolean handled = true;
        // Every other child name returns the ExtensibleElement result.
        if (child.equalsName("xxx:xxx")) {
        } else {
            handled = super.parseChildElement(child, holder);
        }
        return handled;
    }
    @Override
    public void release() {
    }

}
