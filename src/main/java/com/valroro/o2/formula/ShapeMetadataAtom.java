/*
 * Holds a text builder and a node list. dispose releases the builder, then each element of the
 * list, then the list itself, nulling both fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

class ShapeMetadataAtom extends BaseValue {
    public TextBuilder data = null;
    public NodeList reference = null;

    public ShapeMetadataAtom() {
    }

    @Override
    public void dispose() {
        if (data != null) {
            data.release();
            data = null;
        }
        ArchiveCodec.releaseChildren(reference);
        if (reference != null) {
            reference.release();
            reference = null;
        }
    }

}
