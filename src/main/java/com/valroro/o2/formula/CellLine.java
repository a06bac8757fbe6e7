/*
 * A LineProperties subclass with no fields of its own. parse builds it and runs the inherited
 * parse(holder), so LineProperties does every attribute and child.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class CellLine extends LineProperties {

    public CellLine(Element xml) {
        super(xml);
    }

    public static CellLine parse(Element xml, StyleHolder holder) {
        final CellLine results = new CellLine(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public void release() {
    }

}
