/*
 * Reads the "val" attribute of an explosion flag element as a boolean and keeps only that value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class ExplosionFlagElement extends EmptyElement {
    public boolean value = false;

    public ExplosionFlagElement(Element element0) {
        super(element0);
        this.value = false;
    }

    public static ExplosionFlagElement parse(Element element0, StyleHolder styleHolder) {
        ExplosionFlagElement result = new ExplosionFlagElement(element0);
        CellHolder cellHolder = new CellHolder();
        element0.readAttribute("val", cellHolder);
        MutableString attrValue = (MutableString) cellHolder.takeCell();
        result.value = AttributeUtil.isTruthyValue(attrValue);
        // Disposes the attribute string after isTruthyValue has read it, so the element holds just
        // the boolean. A null cell is skipped.
        if (attrValue != null) {
            attrValue.dispose();
        }
        return result;
    }

    @Override
    public void release() {}
}
