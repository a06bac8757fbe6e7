/*
 * Maps two bits of one flags word to booleans: bit 0 to followMasterObjectsFlag and bit 1 to
 * followMasterBackgroundFlag. Reading always succeeds, other bits are dropped, and they are
 * written back as zero.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SlideFlags10Atom extends GroupShape {

    public boolean followMasterObjectsFlag;
    public boolean followMasterBackgroundFlag;


    public SlideFlags10Atom() {
        super((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_SlideFlags10Atom.getCode());
        followMasterObjectsFlag = false;
        followMasterBackgroundFlag = false;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {

        // For example, flags 0x6 set only followMasterBackgroundFlag, because bit 2 is ignored.
        int flags = ArchiveCodec.getRowCount(reader);

        followMasterObjectsFlag = (flags & 0x00000001) != 0;
        followMasterBackgroundFlag = (flags & 0x00000002) != 0;

        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        // If both flags are true, 0x3 is written.
        int flags = ((followMasterObjectsFlag ? 1 : 0) << 0)
                | ((followMasterBackgroundFlag ? 1 : 0) << 1);

        return ArchiveCodec.groupSubstring(writer, flags);
    }

    @Override
    public void disposeMembers() {
    }
}
