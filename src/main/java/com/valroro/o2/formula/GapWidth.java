package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:gapWidth element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class GapWidth extends SeriesParser {
    /** The gap between bar clusters in percent of a bar's width (val, 0..500); 150 when absent. */
    public int percent = 150;

    public GapWidth(Element element) {
        super(element);
    }

    public static GapWidth parse(Element element, StyleHolder holder) {
        GapWidth result = new GapWidth(element);
        result.parse(holder);
        result.percent = result.getValAttr() != null ? result.getValAttr().toInt() : 150;
        return result;
    }
}
