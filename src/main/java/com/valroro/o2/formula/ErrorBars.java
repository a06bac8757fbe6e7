package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

/**
 * The error bars of a chart series (c:errBars). Only the custom amounts c:plus and c:minus are
 * kept, each as a numeric reference whose cache holds one amount per point; any other child goes
 * to the base parseChildElement. SeriesRenderer draws the bar from the plus and minus amount of
 * the point it is at.
 */
class ErrorBars extends EmptyElement {
    public NumDataSource plus = null;
    public NumDataSource minus = null;

    public ErrorBars(Element element) {
        super(element);
    }

    /** A repeated c:plus or c:minus replaces the earlier one. */
    public static ErrorBars parse(Element element, StyleHolder styleHolder) {
        ErrorBars result = new ErrorBars(element);
        NodeList children = element.getChildren();
        int count = ArchiveCodec.countItems(children);
        for (int index = 0; index < count; index++) {
            Element child = (Element) ArchiveCodec.itemAt(children, index);
            if (((PathPattern) child).equalsName("c:plus")) {
                result.plus = NumDataSource.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:minus")) {
                result.minus = NumDataSource.parse(child, styleHolder);
            } else {
                result.parseChildElement(child, styleHolder);
            }
        }
        return result;
    }

    @Override
    public void onRelease() {
        if (this.plus != null) {
            this.plus.release();
            this.plus = null;
        }
        if (this.minus != null) {
            this.minus.release();
            this.minus = null;
        }
        if (this.shapeProperties != null) {
            this.shapeProperties.release();
            this.shapeProperties = null;
        }
    }

    /** The error bars' line format (c:spPr); null when absent. */
    public ShapeProperties3 shapeProperties = null;

    /** c:spPr is kept in shapeProperties; every child also goes to the base handler. */
    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        if (child.equalsName("c:spPr")) {
            shapeProperties = ShapeProperties3.parse(child, holder);
        }
        return super.parseChildElement(child, holder);
    }
}
