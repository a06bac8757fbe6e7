package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:crossAx element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class CrossAxis extends SeriesParser {

    public CrossAxis(Element element) {
        super(element);
    }

    public static CrossAxis parse(Element element, StyleHolder holder) {
        CrossAxis result = new CrossAxis(element);
        result.parse(holder);
        return result;
    }
}
