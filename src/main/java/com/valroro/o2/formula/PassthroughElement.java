/*
 * Adds no state over its base. parse builds the object and runs the inherited parse,
 * parseChildElement only forwards to the base method, and onRelease frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class PassthroughElement extends EmptyElement {
    public PassthroughElement(Element element) {
        super(element);
    }

    public static PassthroughElement parse(Element element, StyleHolder styleHolder) {
        PassthroughElement passthrough = new PassthroughElement(element);
        passthrough.parse(styleHolder);
        return passthrough;
    }

    @Override
    public boolean parseChildElement(Element element, StyleHolder styleHolder) {
        return super.parseChildElement(element, styleHolder);
    }

    @Override
    public void onRelease() {
    }
}
