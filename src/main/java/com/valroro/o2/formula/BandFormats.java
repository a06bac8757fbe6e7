package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:bandFmts element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class BandFormats extends SeriesParser {

    public BandFormats(Element element) {
        super(element);
    }

    public static BandFormats parse(Element element, StyleHolder holder) {
        BandFormats result = new BandFormats(element);
        result.parse(holder);
        return result;
    }
}
