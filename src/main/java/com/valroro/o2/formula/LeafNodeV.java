package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The dgm:chMax element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class LeafNodeV extends SeriesParser {

    public LeafNodeV(Element element) {
        super(element);
    }

    public static LeafNodeV parse(Element element, StyleHolder holder) {
        LeafNodeV result = new LeafNodeV(element);
        result.parse(holder);
        return result;
    }
}
