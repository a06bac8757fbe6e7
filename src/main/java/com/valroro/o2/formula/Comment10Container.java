package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class Comment10Container extends GroupShape
{
    public Comment10Container()
    {
        super((byte)15, '\0', (char)PptConstants.RecordType.RT_Comment10.getCode());
        this.firstRecord = null;
        this.stringRecord = null;
        this.secondRecord = null;
        this.commentRecord = new CommentRecord();
    }
    
    @Override
    public boolean readAtom(final ByteArrayReader stream, final IdCounter hd) {
        final ShapeContext rec = (ShapeContext)hd;
        final BlankRecord hdr = new BlankRecord();
        boolean satisfied = hdr.read(stream);
        if (hdr.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && hdr.instance == '\0') {
            (this.firstRecord = new Comment10FirstRecord()).setContext(hdr);
            satisfied = (satisfied && this.firstRecord.readAtom(stream, rec) && hdr.read(stream));
        }
        if (hdr.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && hdr.instance == '\u0001') {
            (this.stringRecord = new CStringRecord2()).setContext(hdr);
            satisfied = (satisfied && this.stringRecord.readAtom(stream, rec) && hdr.read(stream));
        }
        if (hdr.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && hdr.instance == '\u0002') {
            (this.secondRecord = new Comment10SecondRecord()).setContext(hdr);
            satisfied = (satisfied && this.secondRecord.readAtom(stream, rec) && hdr.read(stream));
        }
        this.commentRecord.setContext(hdr);
        satisfied = (satisfied && this.commentRecord.readAtom(stream, rec));
        if (hdr != null) {
            hdr.release();
        }
        return satisfied;
    }
    
    @Override
    public boolean writeAtom(final BufferWriter stream, final IdCounter hd) {
        boolean canDo = true;
        if (this.firstRecord != null) {
            canDo = (canDo && this.firstRecord.writeAtomOptional(stream, hd));
        }
        if (this.stringRecord != null) {
            canDo = (canDo && this.stringRecord.writeAtomOptional(stream, hd));
        }
        if (this.secondRecord != null) {
            canDo = (canDo && this.secondRecord.writeAtomOptional(stream, hd));
        }
        canDo = (canDo && this.commentRecord.writeAtomOptional(stream, hd));
        return canDo;
    }
    
    @Override
    public void dispose() {
        if (this.firstRecord != null) {
            this.firstRecord.release();
            this.firstRecord = null;
        }
        if (this.stringRecord != null) {
            this.stringRecord.release();
            this.stringRecord = null;
        }
        if (this.secondRecord != null) {
            this.secondRecord.release();
            this.secondRecord = null;
        }
        if (this.commentRecord != null) {
            this.commentRecord.release();
            this.commentRecord = null;
        }
    }
    
    public Comment10FirstRecord firstRecord;
    public CStringRecord2 stringRecord;
    public Comment10SecondRecord secondRecord;
    public CommentRecord commentRecord;
}
