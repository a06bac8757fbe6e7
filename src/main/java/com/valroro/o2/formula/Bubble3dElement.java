/*
 * Reads the "val" attribute of a bubble 3-D element as a boolean through
 * AttributeUtil.isTruthyValue and keeps only that flag.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class Bubble3dElement extends EmptyElement {
    public boolean value = false;

    public Bubble3dElement(Element element0) {
        super(element0);
        this.value = false;
    }

    public static Bubble3dElement parse(Element element0, StyleHolder styleHolder) {
        Bubble3dElement result = new Bubble3dElement(element0);
        CellHolder cellHolder = new CellHolder();
        element0.readAttribute("val", cellHolder);
        MutableString attrValue = (MutableString) cellHolder.takeCell();
        result.value = AttributeUtil.isTruthyValue(attrValue);
        // The attribute string is disposed once its flag has been read. The null check skips
        // disposal when takeCell returned no cell.
        if (attrValue != null) {
            attrValue.dispose();
        }
        return result;
    }

    @Override
    public void release() {}
}
