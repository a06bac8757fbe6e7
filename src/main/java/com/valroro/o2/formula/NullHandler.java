/*
 * A BaseValue whose rejects check accepts every element and style by returning false; release does
 * nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;

class NullHandler extends BaseValue {
    public NullHandler() {
    }

    public boolean rejects(Element element, StyleHolder style) {
        return false;
    }

    @Override
    public void release() {
    }
}
