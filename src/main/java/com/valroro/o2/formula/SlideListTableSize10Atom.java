/*
 * A single count used by SlideListTable10Container. It is read through countGroups and written
 * through sliceValue, and reading always succeeds.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SlideListTableSize10Atom extends GroupShape {

    public int size;

    public SlideListTableSize10Atom() {
        super((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_SlideListTableSize10Atom.getCode());
        size = 0;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        boolean rv;

        // Any value is accepted. A negative size makes the table's entry loop read nothing.
        size = ArchiveCodec.countGroups(reader);

        rv = true;

        return rv;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        return ArchiveCodec.sliceValue(writer, size);
    }

    @Override
    public void disposeMembers() {

    }
}
