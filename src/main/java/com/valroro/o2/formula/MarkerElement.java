/*
 * Adds no state over its base: the static parse builds the object and runs the inherited parse,
 * and onRelease frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class MarkerElement extends EmptyElement {
    public MarkerElement(Element element) {
        super(element);
    }

    public static MarkerElement parse(Element element, StyleHolder styleHolder) {
        MarkerElement marker = new MarkerElement(element);
        marker.parse(styleHolder);
        return marker;
    }

    @Override
    public void onRelease() {
    }
}
