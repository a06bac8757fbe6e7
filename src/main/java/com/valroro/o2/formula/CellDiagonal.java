/*
 * A LineProperties subclass that adds nothing. parse constructs it and runs the inherited
 * parse(holder), so all attribute and child handling comes from LineProperties.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class CellDiagonal extends LineProperties {

    public CellDiagonal(Element xml) {
        super(xml);
    }

    public static CellDiagonal parse(Element xml, StyleHolder holder) {
        final CellDiagonal results = new CellDiagonal(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public void release() {
    }

}
