package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The dgm:bulletEnabled element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class LeafNodeS extends SeriesParser {

    public LeafNodeS(Element element) {
        super(element);
    }

    public static LeafNodeS parse(Element element, StyleHolder holder) {
        LeafNodeS result = new LeafNodeS(element);
        result.parse(holder);
        return result;
    }
}
