package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:rotY element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class RotationY extends SeriesParser {
    /** The rotation in degrees (val, 0..360); 0 when absent. */
    public int degrees = 0;

    public RotationY(Element element) {
        super(element);
    }

    public static RotationY parse(Element element, StyleHolder holder) {
        RotationY result = new RotationY(element);
        result.parse(holder);
        result.degrees = result.getValAttr() != null ? result.getValAttr().toInt() : 0;
        return result;
    }
}
