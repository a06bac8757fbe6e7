/*
 * Turns an element's val attribute into a boolean through AttributeUtil.isTruthyValue.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class BooleanElement extends EmptyElement {
    public boolean value;
    public BooleanElement(Element owner) {
        super(owner);
        value = false;
    }
    public static BooleanElement fromXml(Element owner, StyleHolder loader) {
        BooleanElement child = new BooleanElement(owner);
        // The attribute comes back through a CellHolder, and the MutableString taken from it can
        // be null, as the check below allows.
        CellHolder sync = new CellHolder();
        owner.readAttribute("val", sync);
        MutableString val = (MutableString) sync.takeCell();
        child.value = AttributeUtil.isTruthyValue(val);
        // The string only feeds the boolean, so it is released here.
        if ((val != null)) {
            val.release();
        }
        return child;
    }

    @Override
    public void releaseMembers() {
    }
}
