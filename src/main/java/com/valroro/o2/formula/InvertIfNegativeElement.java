/*
 * Reads the boolean "val" attribute of an invert-if-negative element and keeps only the resulting
 * flag.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class InvertIfNegativeElement extends EmptyElement {
    public boolean value = false;

    public InvertIfNegativeElement(Element element0) {
        super(element0);
        this.value = false;
    }

    public static InvertIfNegativeElement parse(Element element0, StyleHolder styleHolder) {
        InvertIfNegativeElement result = new InvertIfNegativeElement(element0);
        CellHolder cellHolder = new CellHolder();
        element0.readAttribute("val", cellHolder);
        MutableString attrValue = (MutableString) cellHolder.takeCell();
        result.value = AttributeUtil.isTruthyValue(attrValue);
        // After isTruthyValue has produced the flag, the attribute string is disposed. A null
        // result from takeCell is left alone.
        if (attrValue != null) {
            attrValue.dispose();
        }
        return result;
    }

    @Override
    public void release() {}
}
