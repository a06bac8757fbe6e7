/*
 * Wraps an element and runs the inherited parseChildren over its children with the given parent
 * style. Holding no fields, it leaves release empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ParsedChildElementExt extends EmptyElement {
    public ParsedChildElementExt(Element element) {
        super(element);
    }

    public static ParsedChildElementExt parse(Element element, StyleHolder parentStyle) {
        ParsedChildElementExt instance = new ParsedChildElementExt(element);

        instance.parseChildren(parentStyle);

        return instance;
    }

    @Override
    public void release() {
    }
}
