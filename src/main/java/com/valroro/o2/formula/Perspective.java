package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:perspective element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class Perspective extends SeriesParser {

    public Perspective(Element element) {
        super(element);
    }

    public static Perspective parse(Element element, StyleHolder holder) {
        Perspective result = new Perspective(element);
        result.parse(holder);
        return result;
    }
}
