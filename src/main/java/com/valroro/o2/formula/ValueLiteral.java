/*
 * Keeps the text value of a literal element as a counted string from getValue(true). release gives
 * that reference back and nulls the field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Reads the element's value.
 */
class ValueLiteral extends EmptyElement {
    public ValueLiteral(Element element) {
        super(element);
        value_ = null;
    }

    public static ValueLiteral parse(Element element, StyleHolder parentStyle) {
        ValueLiteral instance = new ValueLiteral(element);

        // The string belongs to this object from here until release.
        instance.value_ = element.getValue(true);

        return instance;
    }

    @Override
    public void release() {
        if (value_ != null) {
            value_.releaseRef();
            value_ = null;
        }
    }

    public MutableString value_ = null;
}
