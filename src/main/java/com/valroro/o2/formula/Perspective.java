package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:perspective element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class Perspective extends SeriesParser {
    /** The field of view, twice the angle in degrees (val, 0..240); 30 when absent. */
    public int size = 30;

    public Perspective(Element element) {
        super(element);
    }

    public static Perspective parse(Element element, StyleHolder holder) {
        Perspective result = new Perspective(element);
        result.parse(holder);
        result.size = result.getValAttr() != null ? result.getValAttr().toInt() : 30;
        return result;
    }
}
