/*
 * Accepts an attribute named xxx and a child element named xxx:xxx, returning true for them
 * without storing anything, so they are consumed and dropped; every other name goes to
 * ExtensibleElement.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;

class NoOpAttrElement extends ExtensibleElement {
    public NoOpAttrElement(Element owner) {
        super(owner);
    }

    @Override
    public boolean parseAttribute(TextValue owner, StyleHolder loader) {
        return (owner.equalsName("xxx")) ? true : super.parseAttribute(owner, loader);
    }

    @Override
    public boolean parseChildElement(Element owner, StyleHolder loader) {
        return (((PathPattern) owner).equalsName("xxx:xxx")) ? true : super.parseChildElement(owner, loader);
    }

    @Override
    public void releaseMembers() {
    }
}
