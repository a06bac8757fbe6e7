/*
 * Reads the "val" attribute of an invert flag element as a boolean through
 * AttributeUtil.isTruthyValue.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class InvertFlagElement extends EmptyElement {
    public boolean value = false;

    public InvertFlagElement(Element element0) {
        super(element0);
        this.value = false;
    }

    public static InvertFlagElement parse(Element element0, StyleHolder styleHolder) {
        InvertFlagElement result = new InvertFlagElement(element0);
        CellHolder cellHolder = new CellHolder();
        element0.readAttribute("val", cellHolder);
        MutableString attrValue = (MutableString) cellHolder.takeCell();
        result.value = AttributeUtil.isTruthyValue(attrValue);
        // The string taken from the holder is disposed right after conversion; the null check
        // covers a holder that had no cell.
        if (attrValue != null) {
            attrValue.dispose();
        }
        return result;
    }

    @Override
    public void release() {}
}
