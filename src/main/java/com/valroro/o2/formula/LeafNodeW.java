package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The dgm:chPref element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class LeafNodeW extends SeriesParser {

    public LeafNodeW(Element element) {
        super(element);
    }

    public static LeafNodeW parse(Element element, StyleHolder holder) {
        LeafNodeW result = new LeafNodeW(element);
        result.parse(holder);
        return result;
    }
}
