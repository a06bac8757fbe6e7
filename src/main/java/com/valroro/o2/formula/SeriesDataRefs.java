/*
 * Scans an element's direct children and keeps up to five data sources, each in its own field: a
 * multi-level string reference, a numeric literal, a numeric reference, a string literal and a
 * string reference. Children with other names go to parseChildElement. The loop takes the place of
 * the inherited parse, and onRelease releases and nulls whichever fields were set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

class SeriesDataRefs extends EmptyElement {
    public MultiLevelStringReference multiLvlStrRef = null;
    public NumLiteral numLit = null;
    public NumRef numRef = null;
    public StringLiteral strLit = null;
    public StringReference strRef = null;

    public SeriesDataRefs(Element element) {
        super(element);
        this.multiLvlStrRef = null;
        this.numLit = null;
        this.numRef = null;
        this.strLit = null;
        this.strRef = null;
    }

    public static SeriesDataRefs parse(Element element, StyleHolder styleHolder) {
        SeriesDataRefs result = new SeriesDataRefs(element);
        NodeList children = element.getChildren();
        int count = ArchiveCodec.countItems(children);
        // Children are visited in document order, so if a name repeats the last child wins; with
        // no children every field stays null.
        for (int index = 0; index < count; index++) {
            Element child = (Element) ArchiveCodec.itemAt(children, index);
            if (((PathPattern) child).equalsName("c:multiLvlStrRef")) {
                result.multiLvlStrRef = MultiLevelStringReference.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:numLit")) {
                result.numLit = NumLiteral.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:numRef")) {
                result.numRef = NumRef.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:strLit")) {
                result.strLit = StringLiteral.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:strRef")) {
                result.strRef = StringReference.parse(child, styleHolder);
            } else {
                // The fallback's boolean result is ignored.
                result.parseChildElement(child, styleHolder);
            }
        }
        return result;
    }

    /**
     * Each field is checked for null, so fields never filled and repeated calls are skipped.
     */
    @Override
    public void onRelease() {
        if (this.multiLvlStrRef != null) {
            this.multiLvlStrRef.release();
            this.multiLvlStrRef = null;
        }
        if (this.numLit != null) {
            this.numLit.release();
            this.numLit = null;
        }
        if (this.numRef != null) {
            this.numRef.release();
            this.numRef = null;
        }
        if (this.strLit != null) {
            this.strLit.release();
            this.strLit = null;
        }
        if (this.strRef != null) {
            this.strRef.release();
            this.strRef = null;
        }
    }
}
