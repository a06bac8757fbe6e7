package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class MarkerElement2 extends EmptyElement {
    public MarkerElement2(Element element0) {
        super(element0);
    }

    /**
     * Child handling is left to the inherited parse(StyleHolder). Nothing extra is read here.
     */
    public static MarkerElement2 parse(Element element0, StyleHolder styleHolder) {
        MarkerElement2 result = new MarkerElement2(element0);
        result.parse(styleHolder);
        return result;
    }

    @Override
    public void release() {}
}
