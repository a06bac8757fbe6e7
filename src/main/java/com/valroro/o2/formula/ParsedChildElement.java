/*
 * Wraps an element whose children are handled entirely by the inherited parseChildren with the
 * given parent style. It has no fields of its own, so release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ParsedChildElement extends EmptyElement {
    public ParsedChildElement(Element element) {
        super(element);
    }

    public static ParsedChildElement parse(Element element, StyleHolder parentStyle) {
        ParsedChildElement instance = new ParsedChildElement(element);

        instance.parseChildren(parentStyle);

        return instance;
    }

    @Override
    public void release() {
    }
}
