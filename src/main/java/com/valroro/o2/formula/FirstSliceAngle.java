package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:firstSliceAng element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class FirstSliceAngle extends SeriesParser {
    /** The angle of the first slice in degrees, clockwise from the top (val, 0..360); 0 when absent. */
    public int degrees = 0;

    public FirstSliceAngle(Element element) {
        super(element);
    }

    public static FirstSliceAngle parse(Element element, StyleHolder holder) {
        FirstSliceAngle result = new FirstSliceAngle(element);
        result.parse(holder);
        result.degrees = result.getValAttr() != null ? result.getValAttr().toInt() : 0;
        return result;
    }
}
