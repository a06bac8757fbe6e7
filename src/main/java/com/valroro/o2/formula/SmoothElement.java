/*
 * Reads the boolean "val" attribute of a smooth element into value and frees the attribute string.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class SmoothElement extends EmptyElement {
    public boolean value = false;

    public SmoothElement(Element element0) {
        super(element0);
        this.value = false;
    }

    public static SmoothElement parse(Element element0, StyleHolder styleHolder) {
        SmoothElement result = new SmoothElement(element0);
        CellHolder cellHolder = new CellHolder();
        element0.readAttribute("val", cellHolder);
        MutableString attrValue = (MutableString) cellHolder.takeCell();
        result.value = AttributeUtil.isTruthyValue(attrValue);
        // Disposal comes after isTruthyValue has read the string. When takeCell returned null
        // there is nothing to dispose.
        if (attrValue != null) {
            attrValue.dispose();
        }
        return result;
    }

    @Override
    public void release() {}
}
