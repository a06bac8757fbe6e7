package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:dispUnits element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class DispUnits extends SeriesParser {

    public DispUnits(Element element) {
        super(element);
    }

    public static DispUnits parse(Element element, StyleHolder holder) {
        DispUnits result = new DispUnits(element);
        result.parse(holder);
        return result;
    }
}
