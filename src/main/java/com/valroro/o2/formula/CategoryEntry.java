/*
 * Holds the "pri" and "type" attribute strings of one category element, passes other attributes to
 * the base class, and onRelease releases and clears both strings.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class CategoryEntry extends StructureWrapper {
    public MutableString priority = null;
    public MutableString type = null;

    public CategoryEntry(Element element) {
        super(element);
        this.priority = null;
        this.type = null;
    }

    /**
     * Builds the entry and runs the inherited parse with the style holder before returning it.
     */
    public static CategoryEntry parse(Element element, StyleHolder styleHolder) {
        CategoryEntry entry = new CategoryEntry(element);
        entry.parse(styleHolder);
        return entry;
    }

    @Override
    public boolean parseAttribute(TextValue attribute, StyleHolder styleHolder) {
        boolean handled = true;
        // A repeated attribute overwrites the field with the later value; unknown names return the
        // base result and recognized ones return true.
        if (attribute.equalsName("pri")) {
            this.priority = attribute.getValue(true);
        } else if (attribute.equalsName("type")) {
            this.type = attribute.getValue(true);
        } else {
            handled = super.parseAttribute(attribute, styleHolder);
        }
        return handled;
    }

    @Override
    public void onRelease() {
        if (this.priority != null) {
            this.priority.release();
            this.priority = null;
        }
        if (this.type != null) {
            this.type.release();
            this.type = null;
        }
    }
}
