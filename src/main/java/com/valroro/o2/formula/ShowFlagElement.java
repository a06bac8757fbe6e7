/*
 * Reads the "val" attribute of a show flag element as a boolean through
 * AttributeUtil.isTruthyValue.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class ShowFlagElement extends EmptyElement {
    public boolean value = false;

    public ShowFlagElement(Element element0) {
        super(element0);
        this.value = false;
    }

    public static ShowFlagElement parse(Element element0, StyleHolder styleHolder) {
        ShowFlagElement result = new ShowFlagElement(element0);
        CellHolder cellHolder = new CellHolder();
        element0.readAttribute("val", cellHolder);
        MutableString attrValue = (MutableString) cellHolder.takeCell();
        result.value = AttributeUtil.isTruthyValue(attrValue);
        // The attribute string is disposed after conversion, leaving only the boolean; the check
        // skips a null cell.
        if (attrValue != null) {
            attrValue.dispose();
        }
        return result;
    }

    @Override
    public void release() {}
}
