/*
 * Reads the integer "val" attribute of an element into value, then disposes the attribute string.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class IntValueElement extends EmptyElement {
    public int value = 0;

    public IntValueElement(Element element0) {
        super(element0);
        this.value = 0;
    }

    public static IntValueElement parse(Element element0, StyleHolder styleHolder) {
        IntValueElement result = new IntValueElement(element0);
        CellHolder cellHolder = new CellHolder();
        element0.readAttribute("val", cellHolder);
        MutableString attrValue = (MutableString) cellHolder.takeCell();
        // A missing attribute gives 0, the same as the constructor default. With val="25", toInt
        // gives 25.
        result.value = attrValue != null ? attrValue.toInt() : 0;
        if (attrValue != null) {
            attrValue.dispose();
        }
        return result;
    }

    @Override
    public void release() {}
}
