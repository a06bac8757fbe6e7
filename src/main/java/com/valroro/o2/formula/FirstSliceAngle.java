package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:firstSliceAng element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class FirstSliceAngle extends SeriesParser {

    public FirstSliceAngle(Element element) {
        super(element);
    }

    public static FirstSliceAngle parse(Element element, StyleHolder holder) {
        FirstSliceAngle result = new FirstSliceAngle(element);
        result.parse(holder);
        return result;
    }
}
