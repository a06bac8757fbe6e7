package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class BaseRecordWrapper extends DefaultRecord {
    /**
     * Creates a wrapper for the given element.
     */
    public BaseRecordWrapper(Element element) {
        super(element);
    }
    @Override
    public void release() {}
}
