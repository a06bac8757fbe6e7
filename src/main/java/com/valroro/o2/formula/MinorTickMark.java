package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:minorTickMark element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class MinorTickMark extends SeriesParser {

    public MinorTickMark(Element element) {
        super(element);
    }

    public static MinorTickMark parse(Element element, StyleHolder holder) {
        MinorTickMark result = new MinorTickMark(element);
        result.parse(holder);
        return result;
    }
}
