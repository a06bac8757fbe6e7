/*
 * Reads the integer val attribute of an element into value_, for example val="3" gives 3. When
 * takeCell yields no string, value_ stays 0.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class IndexValueElement extends EmptyElement {
    public IndexValueElement(Element element) {
        super(element);
        value_ = 0;
    }

    public static IndexValueElement parse(Element element, StyleHolder parentStyle) {
        IndexValueElement instance = new IndexValueElement(element);

        CellHolder strVal = new CellHolder();
        element.readAttribute("val", strVal);
        MutableString value = (MutableString)strVal.takeCell();
        instance.value_ = value != null ? value.toInt() : 0;
        // The string taken from the holder is released once converted; only the int copy is kept.
        if (value != null) {
            value.releaseRef();
        }

        return instance;
    }

    @Override
    public void release() {
    }

    public int value_ = 0;
}
