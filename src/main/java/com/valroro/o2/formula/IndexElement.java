package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:idx element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class IndexElement extends SeriesParser {

    public IndexElement(Element element) {
        super(element);
    }

    public static IndexElement parse(Element element, StyleHolder holder) {
        IndexElement result = new IndexElement(element);
        result.parse(holder);
        return result;
    }
}
