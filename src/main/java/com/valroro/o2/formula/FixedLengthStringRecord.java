/*
 * Reads and writes an atom whose body is a flags int followed by exactly 64 chars. The constructor
 * fixes the record type and allocates the 64-char buffer that readAtom fills and writeAtom emits.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/// Atom holding flags and a fixed 64-character string
class FixedLengthStringRecord extends GroupShape {
    public FixedLengthStringRecord() {
        super((byte) 0x0,
            (char) 0x00,
            (char) PptConstants.RecordType.RT_RtfDateTimeMetaCharAtom.getCode());
        flags = 0;
        text = new char[64];
    }

    @Override
    public int getSize() {
        int nSize = super.getSize();
        nSize += 4;
        // 128 covers the 64 chars of text at two bytes each, after the 4-byte flags counted above.
        nSize += 128;
        return nSize;
    }

    @Override
    public boolean readAtom(ByteArrayReader dis, IdCounter context) {
        flags = ArchiveCodec.countGroups(dis);
        return (ArchiveCodec.readCharsLoop(dis, text, 64, true));
    }

    @Override
    public boolean writeAtom(BufferWriter dos, IdCounter context) {
        boolean result = ArchiveCodec.sliceValue(dos, flags);
        result = result && ArchiveCodec.verifyChars(dos, text, 0, 64);

        return result;
    }

    @Override
    public void onRelease() {
        // Only text is dropped; flags keeps its value.
        text = null;
    }

    public int flags = 0;
    public char[] text = null;
}
