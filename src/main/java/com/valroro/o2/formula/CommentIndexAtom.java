/*
 * Holds two 32-bit integers, firstIndex then lastIndex, under the comment-index atom record type.
 * They are read and written in that order. read always succeeds. write returns false as soon as
 * either value fails to write.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CommentIndexAtom extends GroupShape
{
    public CommentIndexAtom()
    {
        super((byte)0, '\0', (char)PptConstants.RecordType.RT_CommentIndex10Atom.getCode());
        this.firstIndex = 0;
        this.lastIndex = 0;
    }
    
    @Override
    public boolean readAtom(final ByteArrayReader stream, final IdCounter hd) {
        this.firstIndex = ArchiveCodec.readInt(stream);
        this.lastIndex = ArchiveCodec.readInt(stream);
        return true;
    }
    
    @Override
    public boolean writeAtom(final BufferWriter stream, final IdCounter hd) {
        return ArchiveCodec.sliceValue(stream, this.firstIndex) && ArchiveCodec.sliceValue(stream, this.lastIndex);
    }
    
    @Override
    public void dispose() {
    }
    
    public int firstIndex;
    public int lastIndex;
}
