package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:rotX element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class RotationX extends SeriesParser {
    /** The elevation in degrees (val, -90..90); 0 when absent. */
    public int degrees = 0;

    public RotationX(Element element) {
        super(element);
    }

    public static RotationX parse(Element element, StyleHolder holder) {
        RotationX result = new RotationX(element);
        result.parse(holder);
        result.degrees = result.getValAttr() != null ? result.getValAttr().toInt() : 0;
        return result;
    }
}
