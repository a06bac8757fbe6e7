/*
 * Reads the "val" attribute of a leader-lines element as a boolean flag through
 * AttributeUtil.isTruthyValue.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class LeaderLinesElement extends EmptyElement {
    public boolean value = false;

    public LeaderLinesElement(Element element0) {
        super(element0);
        this.value = false;
    }

    public static LeaderLinesElement parse(Element element0, StyleHolder styleHolder) {
        LeaderLinesElement result = new LeaderLinesElement(element0);
        CellHolder cellHolder = new CellHolder();
        element0.readAttribute("val", cellHolder);
        MutableString attrValue = (MutableString) cellHolder.takeCell();
        result.value = AttributeUtil.isTruthyValue(attrValue);
        // Disposes the attribute string once the flag is known, so only the boolean outlives
        // parsing. A null cell is skipped.
        if (attrValue != null) {
            attrValue.dispose();
        }
        return result;
    }

    @Override
    public void release() {}
}
