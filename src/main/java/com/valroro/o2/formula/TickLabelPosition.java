/*
 * Turns a tick label position val into four flags, of which parse sets at most one: high, low,
 * nextTo or none. A value matching none of the four names leaves every flag false. Such a value
 * therefore looks the same as an absent attribute when only the flags are read.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class TickLabelPosition extends EmptyElement {
    public TickLabelPosition(Element element) {
        super(element);
        high_ = false;
        low_ = false;
        nextTo_ = false;
        none_ = false;
    }

    public static TickLabelPosition parse(Element element, StyleHolder parentStyle) {
        TickLabelPosition instance = new TickLabelPosition(element);

        CellHolder strVal = new CellHolder();
        element.readAttribute("val", strVal);
        MutableString value = (MutableString)strVal.takeCell();
        if (ArchiveCodec.equalsText(value,"high")) {
            instance.high_ = true;

        } else if (ArchiveCodec.equalsText(value,"low")) {
            instance.low_ = true;

        } else if (ArchiveCodec.equalsText(value,"nextTo")) {
            instance.nextTo_ = true;

        } else if (ArchiveCodec.equalsText(value,"none")) {
            instance.none_ = true;

        }
        // The string is released after the comparisons, and only the flags remain on the element.
        if (value != null) {
            value.releaseRef();
        }

        return instance;
    }

    @Override
    public void release() {
    }

    public boolean high_ = false;
    public boolean low_ = false;
    public boolean nextTo_ = false;
    public boolean none_ = false;
}
