package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:numFmt element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class NumFormat extends SeriesParser {

    public NumFormat(Element element) {
        super(element);
    }

    public static NumFormat parse(Element element, StyleHolder holder) {
        NumFormat result = new NumFormat(element);
        result.parse(holder);
        return result;
    }
}
