/*
 * Collects a paragraph's children as they reach parseChildElement: one ParagraphProperties4 from
 * a:pPr, and a NodeList of TextRun3 items from a:r in arrival order. release frees the properties,
 * then the run items, then the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.NodeList;

class Paragraph4 extends ExtensibleElement {

    // a:pPr, a:r

    public ParagraphProperties4 properties = null;
    public NodeList runs = null; // TextRun3 items

    public Paragraph4(Element xml) {
        super(xml);
        this.properties = null;
        // runs starts from ArchiveCodec.getDefaultState(), not null as properties does.
        this.runs = ArchiveCodec.getDefaultState();
    }

    public static Paragraph4 parse(Element xml, StyleHolder holder) {
        final Paragraph4 results = new Paragraph4(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        boolean handled = true;
        if (child.equalsName("xxx:xxx")) {
        } else if (child.equalsName("a:pPr")) {
            this.properties = ParagraphProperties4.parse(child, holder);
        } else if (child.equalsName("a:r")) {
            final TextRun3 element = TextRun3.parse(child, holder);
            ArchiveCodec.appendItem(this.runs, element, false);
        } else {
            handled = super.parseChildElement(child, holder);
        }
        return handled;
    }
    @Override
    public void release() {
        if (this.properties != null) {
            this.properties.dispose();
            this.properties = null;
        }
        // Run items are released through releaseChildren while the list still exists, before the
        // list itself is disposed and nulled.
        ArchiveCodec.releaseChildren(this.runs);
        if (this.runs != null) {
            this.runs.dispose();
            this.runs = null;
        }
    }

}
