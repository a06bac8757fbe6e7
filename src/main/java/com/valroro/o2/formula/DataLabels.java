package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:dLbls element of a chart group or series. Its attributes and children are kept by
 * SeriesParser.
 */
class DataLabels extends SeriesParser {

    public DataLabels(Element element) {
        super(element);
    }

    public static DataLabels parse(Element element, StyleHolder holder) {
        DataLabels result = new DataLabels(element);
        result.parse(holder);
        return result;
    }

    public static DataLabels fromXml(Element element, StyleHolder holder) {
        return parse(element, holder);
    }
}
