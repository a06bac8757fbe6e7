/*
 * Reads and writes a notes atom body in a fixed order: a row count, then the nested SlideFlagsAtom
 * record, then a trailing two-byte position. readAtom and writeAtom follow the same order. Both
 * cast the IdCounter to ShapeContext, so callers must pass a ShapeContext.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class NotesShape extends GroupShape {
    public int count = 0;
    public SlideFlagsAtom notes = null;

    public NotesShape() {
        super((byte)1, (char)0, (char) PptConstants.RecordType.RT_NotesAtom.getCode());
        this.count = 0;
        this.notes = new SlideFlagsAtom();
    }
    @Override
    public boolean readAtom(ByteArrayReader bq, IdCounter idCounter) {
        ShapeContext context = (ShapeContext)idCounter;
        this.count = ArchiveCodec.getRowCount(bq);
        boolean flag = this.notes.readFrom(bq, context);
        // The two bytes after the nested record are skipped here. writeAtom ends with matchesChar
        // on '\0' at this same position.
        bq.skip(2);
        return flag;
    }
    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {
        ShapeContext context = (ShapeContext)idCounter;
        // Each step runs only if the one before it succeeded. The first failure makes writeAtom
        // return false.
        if(ArchiveCodec.groupSubstring(writer, this.count) && this.notes.writeRecord(writer, context))
            if(ArchiveCodec.matchesChar(writer, '\0'))
                return true;
        return false;
    }
    @Override
    public void dispose() {
        // Nulling notes after release makes a repeated dispose do nothing.
        if(this.notes != null) {
            this.notes.release();
            this.notes = null;
        }
    }
}
