package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:serLines element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class Annotation2 extends SeriesParser {

    public Annotation2(Element element) {
        super(element);
    }

    public static Annotation2 parse(Element element, StyleHolder holder) {
        Annotation2 result = new Annotation2(element);
        result.parse(holder);
        return result;
    }
}
