package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:depthPercent element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class DepthPercent extends SeriesParser {

    public DepthPercent(Element element) {
        super(element);
    }

    public static DepthPercent parse(Element element, StyleHolder holder) {
        DepthPercent result = new DepthPercent(element);
        result.parse(holder);
        return result;
    }
}
