/*
 * Wraps a legend element with no fields of its own. Its content is read by the inherited
 * parse(styleHolder), and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class LegendElement extends EmptyElement {
    public LegendElement(Element element0) {
        super(element0);
    }

    public static LegendElement parse(Element element0, StyleHolder styleHolder) {
        LegendElement result = new LegendElement(element0);
        result.parse(styleHolder);
        return result;
    }

    @Override
    public void release() {}
}
