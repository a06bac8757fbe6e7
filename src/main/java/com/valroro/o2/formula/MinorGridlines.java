package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:minorGridlines element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class MinorGridlines extends SeriesParser {

    public MinorGridlines(Element element) {
        super(element);
    }

    public static MinorGridlines parse(Element element, StyleHolder holder) {
        MinorGridlines result = new MinorGridlines(element);
        result.parse(holder);
        return result;
    }
}
