/*
 * Swallows an attribute named xxx and a child named xxx:xxx by reporting them as handled while
 * keeping nothing; all other attributes and children are passed to ExtensibleElement unchanged.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;

class NoOpSkipElement extends ExtensibleElement {
    public NoOpSkipElement(Element owner) {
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
