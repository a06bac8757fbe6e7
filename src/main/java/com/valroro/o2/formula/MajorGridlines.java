package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:majorGridlines element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class MajorGridlines extends SeriesParser {

    public MajorGridlines(Element element) {
        super(element);
    }

    public static MajorGridlines parse(Element element, StyleHolder holder) {
        MajorGridlines result = new MajorGridlines(element);
        result.parse(holder);
        return result;
    }
}
