package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:majorTickMark element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class MajorTickMark extends SeriesParser {

    public MajorTickMark(Element element) {
        super(element);
    }

    public static MajorTickMark parse(Element element, StyleHolder holder) {
        MajorTickMark result = new MajorTickMark(element);
        result.parse(holder);
        return result;
    }
}
