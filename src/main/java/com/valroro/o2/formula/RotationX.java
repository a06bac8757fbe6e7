package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:rotX element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class RotationX extends SeriesParser {

    public RotationX(Element element) {
        super(element);
    }

    public static RotationX parse(Element element, StyleHolder holder) {
        RotationX result = new RotationX(element);
        result.parse(holder);
        return result;
    }
}
