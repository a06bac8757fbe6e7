/*
 * Holds three flags packed in a char: bit 0 hidden, bit 1 show master shapes, bit 2 show master
 * background. Unlike the GroupShape atoms here, it extends BaseValue and is read and written
 * through readFrom and writeRecord, called directly with a ShapeContext.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

// Not designated as a document record.
class SlideFlagsAtom extends BaseValue {

    public boolean hiddenFlag;
    public boolean showMasterShapesFlag;
    public boolean showMasterBackgroundFlag;

    public SlideFlagsAtom() {
        hiddenFlag = false;
        showMasterShapesFlag = false;
        showMasterBackgroundFlag = false;
    }

    public boolean readFrom(ByteArrayReader reader, ShapeContext shapeContext) {
        boolean rv;

        // Bits above bit 2 are ignored, and reading always reports success.
        char flags = ArchiveCodec.readChar2(reader);
        hiddenFlag = (flags & 0x0001) != 0;
        showMasterShapesFlag = (flags & 0x0002) != 0;
        showMasterBackgroundFlag = (flags & 0x0004) != 0;

        rv = true;

        return rv;
    }

    public boolean writeRecord(BufferWriter writer, ShapeContext shapeContext) {
        // For example, hiddenFlag and showMasterBackgroundFlag set give 0x0005.
        char flags = (char) (((hiddenFlag ? 1 : 0) << 0)
                | ((showMasterShapesFlag ? 1 : 0) << 1)
                | ((showMasterBackgroundFlag ? 1 : 0) << 2));

        return ArchiveCodec.sliceValue(writer, flags);
    }

    @Override
    public void disposeMembers() {

    }
}
