/*
 * Reads a rotation and a vertical flag straight from the element's attributes, then hands the
 * element to the inherited parse(holder). Other attribute and child names fall through to
 * ExtensibleElement.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class BodyProperties extends ExtensibleElement {

    public int rotation = 0;
    public boolean vertical = false;

    public BodyProperties(Element xml) {
        super(xml);
        this.rotation = 0;
        this.vertical = false;
    }

    public static BodyProperties parse(Element xml, StyleHolder holder) {
        final BodyProperties results = new BodyProperties(xml);
        // rotation takes whatever getIntAttributeDefault yields for rot, replacing the
        // constructor's 0. vertical becomes true whenever a vert attribute exists, whatever its
        // value.
        results.rotation = AttributeUtil.getIntAttributeDefault(xml, "rot");
        results.vertical = xml.findAttribute("vert") != null;

        results.parse(holder);
        return results;
    }

    @Override
    public boolean parseAttribute(TextValue attrib, StyleHolder holder) {
        boolean handled = true;
        // An attribute named xxx is reported as handled but stored nowhere.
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
