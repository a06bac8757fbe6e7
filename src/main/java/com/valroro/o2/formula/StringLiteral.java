package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:strLit element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class StringLiteral extends SeriesParser {

    public StringLiteral(Element element) {
        super(element);
    }

    public static StringLiteral parse(Element element, StyleHolder holder) {
        StringLiteral result = new StringLiteral(element);
        result.parse(holder);
        return result;
    }
}
