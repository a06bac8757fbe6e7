/*
 * Reads the "val" attribute of a vary-colors element as a boolean through
 * AttributeUtil.isTruthyValue.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class VaryColorsElement extends EmptyElement {
    public boolean value = false;

    public VaryColorsElement(Element element0) {
        super(element0);
        this.value = false;
    }

    public static VaryColorsElement parse(Element element0, StyleHolder styleHolder) {
        VaryColorsElement result = new VaryColorsElement(element0);
        CellHolder cellHolder = new CellHolder();
        element0.readAttribute("val", cellHolder);
        MutableString attrValue = (MutableString) cellHolder.takeCell();
        result.value = AttributeUtil.isTruthyValue(attrValue);
        // The attribute string is disposed once the flag has been derived, so the element keeps
        // only the boolean. A null cell is skipped.
        if (attrValue != null) {
            attrValue.dispose();
        }
        return result;
    }

    @Override
    public void release() {}
}
