/*
 * Carries no fields of its own: the static parse builds it and runs the inherited parse, and
 * onRelease is empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class PlainElement extends EmptyElement {
    public PlainElement(Element element) {
        super(element);
    }

    public static PlainElement parse(Element element, StyleHolder styleHolder) {
        PlainElement plainElement = new PlainElement(element);
        plainElement.parse(styleHolder);
        return plainElement;
    }

    @Override
    public void onRelease() {
    }
}
