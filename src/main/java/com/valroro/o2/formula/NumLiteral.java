package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:numLit element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class NumLiteral extends SeriesParser {

    public NumLiteral(Element element) {
        super(element);
    }

    public static NumLiteral parse(Element element, StyleHolder holder) {
        NumLiteral result = new NumLiteral(element);
        result.parse(holder);
        return result;
    }
}
