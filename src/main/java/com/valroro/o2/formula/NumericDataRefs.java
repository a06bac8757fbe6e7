/*
 * Scans an element's direct children and keeps a "c:numLit" child and a "c:numRef" child in
 * separate fields, sending other children to parseChildElement. Unlike the sibling wrappers, parse
 * walks the children itself instead of calling the inherited parse.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

class NumericDataRefs extends EmptyElement {
    public NumLiteral numLit = null;
    public NumRef numRef = null;

    public NumericDataRefs(Element element) {
        super(element);
        this.numLit = null;
        this.numRef = null;
    }

    public static NumericDataRefs parse(Element element, StyleHolder styleHolder) {
        NumericDataRefs result = new NumericDataRefs(element);
        NodeList children = element.getChildren();
        // With no children both fields stay null; if a child name repeats, only the last one
        // parsed is kept.
        int count = ArchiveCodec.countItems(children);
        for (int index = 0; index < count; index++) {
            Element child = (Element) ArchiveCodec.itemAt(children, index);
            if (((PathPattern) child).equalsName("c:numLit")) {
                result.numLit = NumLiteral.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:numRef")) {
                result.numRef = NumRef.parse(child, styleHolder);
            } else {
                // The handled flag returned here is ignored.
                result.parseChildElement(child, styleHolder);
            }
        }
        return result;
    }

    @Override
    public void onRelease() {
        if (this.numLit != null) {
            this.numLit.release();
            this.numLit = null;
        }
        if (this.numRef != null) {
            this.numRef.release();
            this.numRef = null;
        }
    }
}
