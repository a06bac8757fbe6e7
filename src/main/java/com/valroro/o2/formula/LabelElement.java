/*
 * Wraps an element with no state of its own: the static parse builds it and runs the inherited
 * parse, and onRelease has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class LabelElement extends EmptyElement {
    public LabelElement(Element element) {
        super(element);
    }

    public static LabelElement parse(Element element, StyleHolder styleHolder) {
        LabelElement labelElement = new LabelElement(element);
        labelElement.parse(styleHolder);
        return labelElement;
    }

    @Override
    public void onRelease() {
    }
}
