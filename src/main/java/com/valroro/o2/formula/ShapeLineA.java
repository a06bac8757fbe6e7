/*
 * A LineProperties subclass that adds nothing. parse constructs it and runs the inherited
 * parse(holder), so all attribute and child handling comes from LineProperties.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ShapeLineA extends LineProperties {

    public ShapeLineA(Element xml) {
        super(xml);
    }

    public static ShapeLineA parse(Element xml, StyleHolder holder) {
        final ShapeLineA results = new ShapeLineA(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public void release() {
    }

}
