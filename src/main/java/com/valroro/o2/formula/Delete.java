package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:delete element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class Delete extends SeriesParser {

    public Delete(Element element) {
        super(element);
    }

    public static Delete parse(Element element, StyleHolder holder) {
        Delete result = new Delete(element);
        result.parse(holder);
        return result;
    }
}
