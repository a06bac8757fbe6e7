package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:axPos element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class AxisPosition extends SeriesParser {

    public AxisPosition(Element element) {
        super(element);
    }

    public static AxisPosition parse(Element element, StyleHolder holder) {
        AxisPosition result = new AxisPosition(element);
        result.parse(holder);
        return result;
    }
}
