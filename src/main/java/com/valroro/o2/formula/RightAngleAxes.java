package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:rAngAx element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class RightAngleAxes extends SeriesParser {

    public RightAngleAxes(Element element) {
        super(element);
    }

    public static RightAngleAxes parse(Element element, StyleHolder holder) {
        RightAngleAxes result = new RightAngleAxes(element);
        result.parse(holder);
        return result;
    }
}
