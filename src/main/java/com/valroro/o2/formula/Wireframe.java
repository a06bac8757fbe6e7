package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:wireframe element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class Wireframe extends SeriesParser {

    public Wireframe(Element element) {
        super(element);
    }

    public static Wireframe parse(Element element, StyleHolder holder) {
        Wireframe result = new Wireframe(element);
        result.parse(holder);
        return result;
    }
}
