package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:gapDepth element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class GapDepth extends SeriesParser {

    public GapDepth(Element element) {
        super(element);
    }

    public static GapDepth fromXml(Element element, StyleHolder holder) {
        GapDepth result = new GapDepth(element);
        result.parse(holder);
        return result;
    }
}
