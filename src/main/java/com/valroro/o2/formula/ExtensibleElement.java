/*
 * Gives DefaultRecord an optional extension list: parseChildElement claims an extLst child into
 * the extLst field and returns true, and otherwise returns whatever the base class reports.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

class ExtensibleElement extends DefaultRecord {
    public ExtensionList extLst;
    public ExtensibleElement(Element owner) {
        super(owner);
        extLst = null;
    }
    @Override
    public boolean parseChildElement(Element owner, StyleHolder loader) {
        boolean result = false;
        if (((PathPattern) owner).equalsName("extLst")) {
            // When extLst appears more than once, the field keeps the last one.
            this.extLst = ExtensionList.parse(owner, loader);
            result = true;
            return result;
        }
        result = super.parseChildElement(owner, loader);
        return result;
    }

    @Override
    public void releaseMembers() {
        if ((this.extLst != null)) {
            this.extLst.release();
            this.extLst = null;
        }
    }
}
