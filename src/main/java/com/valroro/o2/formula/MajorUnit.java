package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:majorUnit element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class MajorUnit extends SeriesParser {

    public MajorUnit(Element element) {
        super(element);
    }

    public static MajorUnit parse(Element element, StyleHolder holder) {
        MajorUnit result = new MajorUnit(element);
        result.parse(holder);
        return result;
    }
}
