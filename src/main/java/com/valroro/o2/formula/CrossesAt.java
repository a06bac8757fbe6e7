package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:crossesAt element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class CrossesAt extends SeriesParser {

    public CrossesAt(Element element) {
        super(element);
    }

    public static CrossesAt parse(Element element, StyleHolder holder) {
        CrossesAt result = new CrossesAt(element);
        result.parse(holder);
        return result;
    }
}
