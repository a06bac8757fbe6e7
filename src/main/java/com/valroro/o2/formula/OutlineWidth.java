/*
 * Keeps an element's w attribute as a MutableString. parse runs the inherited parse(holder), and
 * other names fall to ExtensibleElement.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class OutlineWidth extends ExtensibleElement {

    public MutableString width = null;

    public OutlineWidth(Element xml) {
        super(xml);
        this.width = null;
    }

    public static OutlineWidth parse(Element xml, StyleHolder holder) {
        final OutlineWidth results = new OutlineWidth(xml);

        results.parse(holder);
        return results;
    }

    @Override
    public boolean parseAttribute(TextValue attrib, StyleHolder holder) {
        boolean handled = true;
        // The width stays as text from getValue(true) and is not parsed as a number. release
        // disposes it and nulls the field, so a second call skips it.
        if (attrib.matchesName("w")) {
            this.width = attrib.getValue(true);
        } else {
            handled = super.parseAttribute(attrib, holder);
        }
        return handled;
    }

    @Override
    public void release() {
        if (this.width != null) {
            this.width.dispose();
            this.width = null;
        }
    }

}
