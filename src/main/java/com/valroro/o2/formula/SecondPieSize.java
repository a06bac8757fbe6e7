package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:secondPieSize element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class SecondPieSize extends SeriesParser {

    public SecondPieSize(Element element) {
        super(element);
    }

    public static SecondPieSize parse(Element element, StyleHolder holder) {
        SecondPieSize result = new SecondPieSize(element);
        result.parse(holder);
        return result;
    }
}
