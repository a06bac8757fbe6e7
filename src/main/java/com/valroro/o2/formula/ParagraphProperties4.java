/*
 * Keeps one a:defRPr child as DefaultRunProperties, built by that class's own parse, which reads
 * the child's attributes and children directly. Attribute xxx and child xxx:xxx are claimed
 * without storing anything, and other names go to NoOpTextElement.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class ParagraphProperties4 extends NoOpTextElement {

    public DefaultRunProperties defaultRunProperties = null;

    public ParagraphProperties4(Element xml) {
        super(xml);
        this.defaultRunProperties = null;
    }

    public static ParagraphProperties4 parse(Element xml, StyleHolder holder) {
        final ParagraphProperties4 results = new ParagraphProperties4(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public boolean parseAttribute(TextValue attrib, StyleHolder holder) {
        boolean handled = true;
        if (attrib.matchesName("xxx")) {
        } else {
            // Any attribute other than xxx returns the NoOpTextElement result.
            handled = super.parseAttribute(attrib, holder);
        }
        return handled;
    }
    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        boolean handled = true;
        if (child.equalsName("xxx:xxx")) {
        } else if (child.equalsName("a:defRPr")) {
            this.defaultRunProperties = DefaultRunProperties.parse(child, holder);
        } else {
            // Unknown children likewise return the superclass result.
            handled = super.parseChildElement(child, holder);
        }
        return handled;
    }
    @Override
    public void release() {
        // Disposes and nulls the run defaults, so a second release skips them.
        if (this.defaultRunProperties != null) {
            this.defaultRunProperties.dispose();
            this.defaultRunProperties = null;
        }
    }

}
