package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:hiLowLines element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class HiLowLinesElement extends SeriesParser {

    public HiLowLinesElement(Element element) {
        super(element);
    }

    public static HiLowLinesElement parse(Element element, StyleHolder holder) {
        HiLowLinesElement result = new HiLowLinesElement(element);
        result.parse(holder);
        return result;
    }
}
