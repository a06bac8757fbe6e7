/*
 * A DefaultRecord that holds no fields, so its releaseMembers has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class EmptyElement extends DefaultRecord {
    public EmptyElement(Element owner) {
        super(owner);
    }
    @Override
    public void releaseMembers() {
    }
}
