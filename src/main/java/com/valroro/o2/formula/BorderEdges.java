/*
 * Keeps the b, l, r and t attribute values of an element as four MutableString fields. Other
 * attributes go to ColorEffectBase, and release disposes the strings. The class has no static
 * parse factory of its own.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class BorderEdges extends ColorEffectBase {

    public MutableString bottom = null;
    public MutableString left = null;
    public MutableString right = null;
    public MutableString top = null;

    public BorderEdges(Element xml) {
        super(xml);
        this.bottom = null;
        this.left = null;
        this.right = null;
        this.top = null;
    }

    @Override
    public boolean parseAttribute(TextValue attrib, StyleHolder holder) {
        boolean handled = true;
        // Each recognised attribute stores getValue(true) in its field. An unrecognised one
        // returns the superclass result instead of true.
        if (attrib.matchesName("b")) {
            this.bottom = attrib.getValue(true);
        } else if (attrib.matchesName("l")) {
            this.left = attrib.getValue(true);
        } else if (attrib.matchesName("r")) {
            this.right = attrib.getValue(true);
        } else if (attrib.matchesName("t")) {
            this.top = attrib.getValue(true);
        } else {
            handled = super.parseAttribute(attrib, holder);
        }
        return handled;
    }

    @Override
    public void release() {
        // Each field is disposed and then nulled, so a second release call finds them null and
        // does nothing.
        if (this.bottom != null) {
            this.bottom.dispose();
            this.bottom = null;
        }
        if (this.left != null) {
            this.left.dispose();
            this.left = null;
        }
        if (this.right != null) {
            this.right.dispose();
            this.right = null;
        }
        if (this.top != null) {
            this.top.dispose();
            this.top = null;
        }
    }

}
