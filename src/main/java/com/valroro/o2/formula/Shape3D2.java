/*
 * Builds an element wrapper through the inherited parse(holder) and keeps no data of its own. The
 * attribute name xxx and the child name xxx:xxx are matched and dropped, and all other names are
 * decided by ExtensibleElement.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class Shape3D2 extends ExtensibleElement {

    public Shape3D2(Element xml) {
        super(xml);
    }

    public static Shape3D2 parse(Element xml, StyleHolder holder) {
        final Shape3D2 results = new Shape3D2(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public boolean parseAttribute(TextValue attrib, StyleHolder holder) {
        boolean handled = true;
        // A match on xxx yields true directly, so the superclass never sees that attribute.
        if (attrib.matchesName("xxx")) {
        } else {
            handled = super.parseAttribute(attrib, holder);
        }
        return handled;
    }
    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        boolean handled = true;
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
