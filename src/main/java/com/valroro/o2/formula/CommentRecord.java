/*
 * Reads and writes a comment atom as a 32-bit value, then a ParsedValue header, then a
 * ViewInfoBody, in that order. Both directions stop at the first part that fails. header and body
 * are created with the record and released and nulled by dispose.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CommentRecord extends GroupShape
{
    public CommentRecord()
    {
        super((byte)0, '\0', (char)PptConstants.RecordType.RT_Comment10Atom.getCode());
        this.value = 0;
        this.header = new ParsedValue();
        this.body = new ViewInfoBody();
    }
    
    @Override
    public boolean readAtom(final ByteArrayReader stream, final IdCounter hd) {
        final ShapeContext rec = (ShapeContext)hd;
        this.value = ArchiveCodec.readInt(stream);
        // The body is read only when the header read succeeds, because && stops at the first
        // false.
        return this.header.read(stream, rec) && this.body.readFrom(stream, rec);
    }
    
    @Override
    public boolean writeAtom(final BufferWriter stream, final IdCounter hd) {
        final ShapeContext rec = (ShapeContext)hd;
        // Parts are written in the same order readAtom consumes them, so a record read and then
        // written keeps its layout.
        return ArchiveCodec.sliceValue(stream, this.value) && this.header.matches(stream, rec) && this.body.writeTo(stream, rec);
    }
    
    @Override
    public void dispose() {
        if (this.header != null) {
            this.header.release();
            this.header = null;
        }
        if (this.body != null) {
            this.body.release();
            this.body = null;
        }
    }
    
    public int value;
    public ParsedValue header;
    public ViewInfoBody body;
}
