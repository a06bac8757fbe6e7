/*
 * Wraps an element and lets the inherited parseChildren process every child with the parent style.
 * No state is added here, so release has nothing to drop.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ParsedChildElementAlt extends EmptyElement {
    public ParsedChildElementAlt(Element element) {
        super(element);
    }

    public static ParsedChildElementAlt parse(Element element, StyleHolder parentStyle) {
        ParsedChildElementAlt instance = new ParsedChildElementAlt(element);

        instance.parseChildren(parentStyle);

        return instance;
    }

    @Override
    public void release() {
    }
}
