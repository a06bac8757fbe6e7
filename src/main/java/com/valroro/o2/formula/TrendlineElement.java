package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class TrendlineElement extends EmptyElement {
    public TrendlineElement(Element element0) {
        super(element0);
    }

    /**
     * Child handling is left entirely to the inherited parse(StyleHolder). This class reads
     * nothing of its own.
     */
    public static TrendlineElement parse(Element element0, StyleHolder styleHolder) {
        TrendlineElement result = new TrendlineElement(element0);
        result.parse(styleHolder);
        return result;
    }

    @Override
    public void release() {}
}
