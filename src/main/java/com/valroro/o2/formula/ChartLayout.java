package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:layout element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class ChartLayout extends SeriesParser {

    public ChartLayout(Element element) {
        super(element);
    }

    public static ChartLayout parse(Element element, StyleHolder holder) {
        ChartLayout result = new ChartLayout(element);
        result.parse(holder);
        return result;
    }
}
