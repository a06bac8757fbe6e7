package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * The font index at the head of an extended format record: one 2-byte value, read and written
 * as a little-endian char.
 */
class FontAttributes extends Node {
    public char fontIndex;

    public FontAttributes() {
        fontIndex = '\0';
    }

    /** Fixed at 2. */
    @Override
    public int getLength() {
        return 2;
    }

    @Override
    public Node newInstance() {
        return new FontAttributes();
    }

    @Override
    public void onAttached(Node rhs) {
        super.onAttached(rhs);
        fontIndex = ((FontAttributes) rhs).fontIndex;
    }

    public boolean readFrom(RecordReader stream) {
        fontIndex = ArchiveCodec.charOf(stream);
        return true;
    }

    public boolean write(BiffWriter stream) {
        return ArchiveCodec.writeCharToStream(stream, fontIndex);
    }

    /** rhs must be a FontAttributes; the two match when their font indexes are equal. */
    @Override
    public boolean canAttach(Node rhs) {
        return super.canAttach(rhs) && fontIndex == ((FontAttributes) rhs).fontIndex;
    }
}
