package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:ptCount element: count is its val attribute, 0 when the attribute is absent.
 */
class PointCountElement extends SeriesParser {
    public int count = 0;

    public PointCountElement(Element element) {
        super(element);
    }

    public static PointCountElement parse(Element element, StyleHolder holder) {
        PointCountElement result = new PointCountElement(element);
        result.parse(holder);
        result.count = result.getValAttr() != null ? result.getValAttr().toInt() : 0;
        return result;
    }
}
