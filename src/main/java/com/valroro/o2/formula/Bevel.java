/*
 * Wraps an element in a NoOpAttrElement subclass. parse constructs it and runs the inherited
 * parse(holder), and the class adds no fields or name handling.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class Bevel extends NoOpAttrElement {

    public Bevel(Element xml) {
        super(xml);
    }

    public static Bevel parse(Element xml, StyleHolder holder) {
        final Bevel results = new Bevel(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public void release() {
    }

}
