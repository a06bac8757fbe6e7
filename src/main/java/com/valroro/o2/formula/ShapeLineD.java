/*
 * A LineProperties subclass with nothing added. parse builds it around the element and runs the
 * inherited parse(holder), with every name handled by LineProperties.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ShapeLineD extends LineProperties {

    public ShapeLineD(Element xml) {
        super(xml);
    }

    public static ShapeLineD parse(Element xml, StyleHolder holder) {
        final ShapeLineD results = new ShapeLineD(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public void release() {
    }

}
