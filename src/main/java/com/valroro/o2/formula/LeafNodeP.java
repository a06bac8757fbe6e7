package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The dgm:animLvl element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class LeafNodeP extends SeriesParser {

    public LeafNodeP(Element element) {
        super(element);
    }

    public static LeafNodeP parse(Element element, StyleHolder holder) {
        LeafNodeP result = new LeafNodeP(element);
        result.parse(holder);
        return result;
    }
}
