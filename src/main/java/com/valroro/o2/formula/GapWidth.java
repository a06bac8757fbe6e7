package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:gapWidth element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class GapWidth extends SeriesParser {

    public GapWidth(Element element) {
        super(element);
    }

    public static GapWidth parse(Element element, StyleHolder holder) {
        GapWidth result = new GapWidth(element);
        result.parse(holder);
        return result;
    }
}
