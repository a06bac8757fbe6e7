/*
 * Holds the text of one run: the a:t child becomes a TextContent through that class's own parse,
 * which keeps the element's text. release disposes that content.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class TextRun3 extends ExtensibleElement {

    public TextContent content = null;

    public TextRun3(Element xml) {
        super(xml);
        this.content = null;
    }

    public static TextRun3 parse(Element xml, StyleHolder holder) {
        final TextRun3 results = new TextRun3(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        boolean handled = true;
        // The child xxx:xxx is claimed with nothing stored, and any name other than it and a:t
        // returns the ExtensibleElement result.
        if (child.equalsName("xxx:xxx")) {
        } else if (child.equalsName("a:t")) {
            this.content = TextContent.parse(child, holder);
        } else {
            handled = super.parseChildElement(child, holder);
        }
        return handled;
    }

    @Override
    public void release() {
        if (this.content != null) {
            this.content.dispose();
            this.content = null;
        }

    }

}
