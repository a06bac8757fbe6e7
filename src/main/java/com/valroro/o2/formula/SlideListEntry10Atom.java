/*
 * Three ints, read and written in the fixed order slideId, masterId, notesId through ArchiveCodec.
 * Reading always reports success.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SlideListEntry10Atom extends GroupShape {

    public int slideId;
    public int masterId;
    public int notesId;

    public SlideListEntry10Atom() {
        super((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_SlideListEntry10Atom.getCode());
        slideId = 0;
        masterId = 0;
        notesId = 0;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        boolean rv;

        slideId = ArchiveCodec.getRowCount(reader);
        masterId = ArchiveCodec.getRowCount(reader);
        notesId = ArchiveCodec.getRowCount(reader);

        rv = true;

        return rv;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        // The && chain stops at the first failed write, so any later ids are not written.
        return ArchiveCodec.groupSubstring(writer, slideId)
                && ArchiveCodec.groupSubstring(writer, masterId)
                && ArchiveCodec.groupSubstring(writer, notesId);
    }

    @Override
    public void disposeMembers() {

    }
}
