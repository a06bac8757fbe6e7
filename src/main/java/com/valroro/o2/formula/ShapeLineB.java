/*
 * A LineProperties subclass with no extra fields. parse builds it and runs the inherited
 * parse(holder), leaving every attribute and child to LineProperties.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ShapeLineB extends LineProperties {

    public ShapeLineB(Element xml) {
        super(xml);
    }

    public static ShapeLineB parse(Element xml, StyleHolder holder) {
        final ShapeLineB results = new ShapeLineB(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public void release() {
    }

}
