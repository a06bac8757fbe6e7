/*
 * Reads the optional children of a comment index container: a string record, then an index atom.
 * Each is recognized by the type in the header just read. After each recognized child, the next
 * header is read ahead to test for the following child. That extra header belongs to whatever
 * comes next, so it is stepped back over at the end. Writing emits whichever children are present,
 * string first, in the same order they are read.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CommentIndexContainer extends GroupShape
{
    public CommentIndexContainer()
    {
        super((byte)15, '\0', (char)PptConstants.RecordType.RT_CommentIndex10.getCode());
        this.stringRecord = null;
        this.indexRecord = null;
    }
    
    @Override
    public boolean readAtom(final ByteArrayReader reader, final IdCounter counter) {
        final ShapeContext ctx = (ShapeContext)counter;
        final BlankRecord header = new BlankRecord();
        // A header that is not a CString leaves stringRecord null, and the same header is then
        // tested for the index atom. This means an atom placed before a string ends the parse
        // without reading the string.
        boolean canParse = header.read(reader);
        if (header.recordType == (char)PptConstants.RecordType.RT_CString.getCode()) {
            (this.stringRecord = new EmptyRecord()).setContext(header);
            // Once canParse is false, && skips the child read and the following header read.
            canParse = (canParse && this.stringRecord.readAtom(reader, ctx) && header.read(reader));
        }
        if (header.recordType == (char)PptConstants.RecordType.RT_CommentIndex10Atom.getCode()) {
            (this.indexRecord = new CommentIndexAtom()).setContext(header);
            canParse = (canParse && this.indexRecord.readAtom(reader, ctx) && header.read(reader));
        }
        // step back over the header that was read ahead
        reader.rewind(BlankRecord.headerSize());
        if (header != null) {
            header.release();
        }
        return canParse;
    }
    
    @Override
    public boolean writeAtom(final BufferWriter writer, final IdCounter counter) {
        boolean canParse = true;
        if (this.stringRecord != null) {
            canParse = (canParse && this.stringRecord.writeAtomOptional(writer, counter));
        }
        if (this.indexRecord != null) {
            canParse = (canParse && this.indexRecord.writeAtomOptional(writer, counter));
        }
        return canParse;
    }
    
    @Override
    public void dispose() {
        if (this.stringRecord != null) {
            this.stringRecord.release();
            this.stringRecord = null;
        }
        if (this.indexRecord != null) {
            this.indexRecord.release();
            this.indexRecord = null;
        }
    }
    
    public EmptyRecord stringRecord;
    public CommentIndexAtom indexRecord;
}
