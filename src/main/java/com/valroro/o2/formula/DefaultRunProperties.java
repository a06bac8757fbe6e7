/*
 * Builds run defaults without the inherited parse(holder). The static parse reads the b, i and sz
 * attributes directly, then walks the child list itself, keeping a:solidFill as fill and a:latin
 * as latinFont. release disposes those two children.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class DefaultRunProperties extends NoOpSkipElement {

    public boolean bold = false;
    public boolean italic = false;
    public int size = 1200;
    public EmptySoftEdge fill = null; // a:solidFill
    public LatinFont latinFont = null; // a:latin

    public DefaultRunProperties(Element xml) {
        super(xml);
        this.bold = false;
        this.italic = false;
        this.size = 1200;
        this.fill = null;
        this.latinFont = null;
    }

    public static DefaultRunProperties parse(Element xml, StyleHolder holder) {
        final DefaultRunProperties results = new DefaultRunProperties(xml);
        // The constructor defaults, including size 1200, are replaced here by whatever readFlag
        // and getIntAttributeDefault return.
        results.bold = AttributeUtil.readFlag(xml, "b");
        results.italic = AttributeUtil.readFlag(xml, "i");
        results.size = AttributeUtil.getIntAttributeDefault(xml, "sz");
        final NodeList children = xml.getChildren();
        // The child list is cast to ArrayValue to count it, while itemAt2 reads from the same list
        // by index.
        final int numChildren = ArchiveCodec.countItems((ArrayValue) children);
        for(int i = 0; i < numChildren; i++) {
            final Element child = (Element) ArchiveCodec.itemAt2(children, i);
            // Children with other names are skipped. A repeated a:solidFill or a:latin overwrites
            // the earlier value.
            if (child.equalsName("a:solidFill")) {
                results.fill = EmptySoftEdge.create(child, holder);
            } else if (child.equalsName("a:latin")) {
                results.latinFont = LatinFont.parse(child, holder);
            }
        }

        return results;
    }

    @Override
    public void release() {
        if (this.fill != null) {
            this.fill.dispose();
            this.fill = null;
        }
        if (this.latinFont != null) {
            this.latinFont.dispose();
            this.latinFont = null;
        }
    }

}
