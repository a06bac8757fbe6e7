package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * The c:formatCode element of a number cache: the number format code (for example "0.00%") the
 * cached values were formatted with. The code is the element's text.
 */
class CacheFormat extends EmptyElement {
    public MutableString formatCode = null;

    public CacheFormat(Element element) {
        super(element);
    }

    public static CacheFormat parse(Element element, StyleHolder styleHolder) {
        CacheFormat result = new CacheFormat(element);
        result.formatCode = element.getValue(true);
        return result;
    }

    @Override
    public void onRelease() {
        if (formatCode != null) {
            formatCode.release();
            formatCode = null;
        }
    }
}
