package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:hPercent element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class HeightPercent extends SeriesParser {

    public HeightPercent(Element element) {
        super(element);
    }

    public static HeightPercent parse(Element element, StyleHolder holder) {
        HeightPercent result = new HeightPercent(element);
        result.parse(holder);
        return result;
    }
}
