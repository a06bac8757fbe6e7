/*
 * Reads the "val" attribute of a delete element as a boolean flag through
 * AttributeUtil.isTruthyValue.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class DeleteElement extends EmptyElement {
    public boolean value = false;

    public DeleteElement(Element element0) {
        super(element0);
        this.value = false;
    }

    public static DeleteElement parse(Element element0, StyleHolder styleHolder) {
        DeleteElement result = new DeleteElement(element0);
        CellHolder cellHolder = new CellHolder();
        element0.readAttribute("val", cellHolder);
        MutableString attrValue = (MutableString) cellHolder.takeCell();
        result.value = AttributeUtil.isTruthyValue(attrValue);
        // Once the flag is set, the attribute string is no longer needed and is disposed. A null
        // cell from takeCell skips this step.
        if (attrValue != null) {
            attrValue.dispose();
        }
        return result;
    }

    @Override
    public void release() {}
}
