package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:idx element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class IndexElement extends SeriesParser {
    /** The val attribute as a number: the series or point index. */
    public int value = 0;

    public IndexElement(Element element) {
        super(element);
    }

    public static IndexElement parse(Element element, StyleHolder holder) {
        IndexElement result = new IndexElement(element);
        result.parse(holder);
        result.value = result.valAttr != null ? result.valAttr.toInt() : 0;
        return result;
    }
}
