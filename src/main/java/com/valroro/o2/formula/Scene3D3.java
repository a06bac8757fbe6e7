/*
 * Wraps an element for the inherited parse(holder) without adding fields. Its two hooks claim only
 * the attribute xxx and the child xxx:xxx, storing nothing, and return the ExtensibleElement
 * result for every other name.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class Scene3D3 extends ExtensibleElement {

    public Scene3D3(Element xml) {
        super(xml);
    }

    public static Scene3D3 parse(Element xml, StyleHolder holder) {
        final Scene3D3 results = new Scene3D3(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public boolean parseAttribute(TextValue attrib, StyleHolder holder) {
        boolean handled = true;
        // Claiming a name makes the hook return true without asking the superclass.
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
