/*
 * Maps a marker's val text to a small integer code. The ten names from circle to x become 1 to 10
 * in alphabetical order, and any other text gives 0. The string is released once the comparisons
 * are done.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Marker symbol read from the "val" attribute.
 */
class MarkerSymbolElement extends EmptyElement {
    public MarkerSymbolElement(Element element) {
        super(element);
        // A freshly built element defaults to 3, the code the diamond branch assigns, but parse
        // overwrites it on every path.
        symbol_ = 3;
    }

    public static MarkerSymbolElement parse(Element element, StyleHolder parentStyle) {
        MarkerSymbolElement instance = new MarkerSymbolElement(element);

        CellHolder strVal = new CellHolder();
        element.readAttribute("val", strVal);
        MutableString value = (MutableString)strVal.takeCell();
        if (ArchiveCodec.equalsText(value,"circle")) {
            instance.symbol_ = 1;

        } else if (ArchiveCodec.equalsText(value,"dash")) {
            instance.symbol_ = 2;

        } else if (ArchiveCodec.equalsText(value,"diamond")) {
            instance.symbol_ = 3;

        } else if (ArchiveCodec.equalsText(value,"dot")) {
            instance.symbol_ = 4;

        } else if (ArchiveCodec.equalsText(value,"picture")) {
            instance.symbol_ = 5;

        } else if (ArchiveCodec.equalsText(value,"plus")) {
            instance.symbol_ = 6;

        } else if (ArchiveCodec.equalsText(value,"square")) {
            instance.symbol_ = 7;

        } else if (ArchiveCodec.equalsText(value,"star")) {
            instance.symbol_ = 8;

        } else if (ArchiveCodec.equalsText(value,"triangle")) {
            instance.symbol_ = 9;

        } else if (ArchiveCodec.equalsText(value,"x")) {
            instance.symbol_ = 10;

        } else {
            // Unmatched names, for example val="none", land here and get 0, which differs from the
            // constructor's default.
            instance.symbol_ = 0;
        }

        if (value != null) {
            value.releaseRef();
        }

        return instance;
    }

    @Override
    public void release() {
    }

    public int symbol_ = 3;
}
