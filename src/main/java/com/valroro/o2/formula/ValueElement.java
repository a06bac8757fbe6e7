/*
 * Keeps the "val" attribute string of an element, passes other attributes to the base class, and
 * releases and clears the string in onRelease.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class ValueElement extends StructureWrapper {
    public MutableString value = null;

    public ValueElement(Element element) {
        super(element);
        this.value = null;
    }

    @Override
    public boolean parseAttribute(TextValue attribute, StyleHolder styleHolder) {
        boolean handled = true;
        // A repeated "val" attribute replaces the earlier string; unknown names return the base
        // class's result.
        if (attribute.equalsName("val")) {
            this.value = attribute.getValue(true);
        } else {
            handled = super.parseAttribute(attribute, styleHolder);
        }
        return handled;
    }

    @Override
    public void onRelease() {
        if (this.value != null) {
            this.value.release();
            this.value = null;
        }
    }
}
