package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The dgm:animOne element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class LeafNodeQ extends SeriesParser {

    public LeafNodeQ(Element element) {
        super(element);
    }

    public static LeafNodeQ parse(Element element, StyleHolder holder) {
        LeafNodeQ result = new LeafNodeQ(element);
        result.parse(holder);
        return result;
    }
}
