/*
 * Subclasses LineProperties without adding fields. parse constructs it and runs the inherited
 * parse(holder), so LineProperties handles all names.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ShapeLineC extends LineProperties {

    public ShapeLineC(Element xml) {
        super(xml);
    }

    public static ShapeLineC parse(Element xml, StyleHolder holder) {
        final ShapeLineC results = new ShapeLineC(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public void release() {
    }

}
