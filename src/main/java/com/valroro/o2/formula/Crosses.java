package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:crosses element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class Crosses extends SeriesParser {

    public Crosses(Element element) {
        super(element);
    }

    public static Crosses parse(Element element, StyleHolder holder) {
        Crosses result = new Crosses(element);
        result.parse(holder);
        return result;
    }
}
