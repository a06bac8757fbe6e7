package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:tx element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class LabelData extends SeriesParser {

    public LabelData(Element element) {
        super(element);
    }

    public static LabelData parse(Element element, StyleHolder holder) {
        LabelData result = new LabelData(element);
        result.parse(holder);
        return result;
    }
}
