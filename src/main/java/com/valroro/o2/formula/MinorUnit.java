package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:minorUnit element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class MinorUnit extends SeriesParser {

    public MinorUnit(Element element) {
        super(element);
    }

    public static MinorUnit parse(Element element, StyleHolder holder) {
        MinorUnit result = new MinorUnit(element);
        result.parse(holder);
        return result;
    }
}
