package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The dgm:rule element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class DiagramRule extends SeriesParser {

    public DiagramRule(Element element) {
        super(element);
    }

    public static DiagramRule parse(Element element, StyleHolder holder) {
        DiagramRule result = new DiagramRule(element);
        result.parse(holder);
        return result;
    }
}
