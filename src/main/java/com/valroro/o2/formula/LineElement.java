package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The a:ln element of shape properties and borders. Parses through LineProperties, filling its
 * attribute and child fields.
 */
class LineElement extends LineProperties {

    public LineElement(Element xml) {
        super(xml);
    }

    public static LineElement parse(Element xml, StyleHolder holder) {
        final LineElement results = new LineElement(xml);
        results.parse(holder);
        return results;
    }

    public static LineElement create(Element xml, StyleHolder holder) {
        return parse(xml, holder);
    }

    public static LineElement read(Element xml, StyleHolder holder) {
        return parse(xml, holder);
    }
}
