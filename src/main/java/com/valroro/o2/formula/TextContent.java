/*
 * Captures the text of an element. The static parse stores xml.getValue(true) and does not call
 * parse(holder), so this factory never reaches the attribute and child hooks below.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class TextContent extends ExtensibleElement {

    public TextContent(Element xml) {
        super(xml);
    }

    public static TextContent parse(Element xml, StyleHolder holder) {
        final TextContent results = new TextContent(xml);
        // Stores the element's text in the inherited value field
        results.formula = xml.getValue(true);
        return results;
    }

    @Override
    public boolean parseAttribute(TextValue attrib, StyleHolder holder) {
        boolean handled = true;
        // If parsing does go through these hooks, xxx and xxx:xxx are claimed without storing
        // anything, and other names go to ExtensibleElement.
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
