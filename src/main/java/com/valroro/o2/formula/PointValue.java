package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:v element of a cached chart point: text is its content.
 */
class PointValue extends SeriesParser {
    public com.valroro.text.MutableString text = null;

    public PointValue(Element element) {
        super(element);
    }

    public static PointValue parse(Element element, StyleHolder holder) {
        PointValue result = new PointValue(element);
        result.parse(holder);
        result.text = element.getValue(true);
        return result;
    }

    @Override
    public void release() {
        super.release();
        text = null;
    }
}
