package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The dgm:adjLst element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class AdjustList extends SeriesParser {

    public AdjustList(Element element) {
        super(element);
    }

    public static AdjustList parse(Element element, StyleHolder holder) {
        AdjustList result = new AdjustList(element);
        result.parse(holder);
        return result;
    }
}
