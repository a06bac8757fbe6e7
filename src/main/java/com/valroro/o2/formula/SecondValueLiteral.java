/*
 * Keeps the element's text value as a counted string obtained from getValue(true), and gives up
 * that reference on release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Reads the element's value.
 */
class SecondValueLiteral extends EmptyElement {
    public SecondValueLiteral(Element element) {
        super(element);
        value_ = null;
    }

    public static SecondValueLiteral parse(Element element, StyleHolder parentStyle) {
        SecondValueLiteral instance = new SecondValueLiteral(element);

        instance.value_ = element.getValue(true);

        return instance;
    }

    @Override
    public void release() {
        // The field is null once release has run, so a second call skips it.
        if (value_ != null) {
            value_.releaseRef();
            value_ = null;
        }
    }

    public MutableString value_ = null;
}
