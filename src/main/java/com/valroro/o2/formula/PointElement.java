package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:pt element of a chart cache: value is its c:v child, null when absent. Other children and
 * the idx attribute are kept by SeriesParser.
 */
class PointElement extends SeriesParser {
    public PointValue value = null;

    public PointElement(Element element) {
        super(element);
    }

    public static PointElement parse(Element element, StyleHolder holder) {
        PointElement result = new PointElement(element);
        result.parse(holder);
        return result;
    }

    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        if (child.equalsName("c:v")) {
            value = PointValue.parse(child, holder);
            return true;
        }
        return super.parseChildElement(child, holder);
    }

    @Override
    public void release() {
        super.release();
        if (value != null) {
            value.release();
            value = null;
        }
    }
}
