package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:custSplit element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class CustSplit extends SeriesParser {

    public CustSplit(Element element) {
        super(element);
    }

    public static CustSplit parse(Element element, StyleHolder holder) {
        CustSplit result = new CustSplit(element);
        result.parse(holder);
        return result;
    }
}
