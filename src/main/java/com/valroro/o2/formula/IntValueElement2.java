/*
 * Parses an element's val attribute as an integer and keeps it in value_, so val="12" gives 12.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Element with an integer "val" attribute.
 */
class IntValueElement2 extends EmptyElement {
    public IntValueElement2(Element element) {
        super(element);
        value_ = 0;
    }

    public static IntValueElement2 parse(Element element, StyleHolder parentStyle) {
        IntValueElement2 instance = new IntValueElement2(element);

        CellHolder strVal = new CellHolder();
        element.readAttribute("val", strVal);
        // takeCell hands the string over to this method, which releases it after conversion so
        // that only the int remains on the element.
        MutableString value = (MutableString)strVal.takeCell();
        instance.value_ = value.toInt();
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
