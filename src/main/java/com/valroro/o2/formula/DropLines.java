package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:dropLines element. Its attributes and children (spPr) are kept by SeriesParser.
 */
class DropLines extends SeriesParser {

    public DropLines(Element element) {
        super(element);
    }

    public static DropLines parse(Element element, StyleHolder holder) {
        DropLines result = new DropLines(element);
        result.parse(holder);
        return result;
    }

    public static DropLines fromXml(Element element, StyleHolder holder) {
        return parse(element, holder);
    }
}
