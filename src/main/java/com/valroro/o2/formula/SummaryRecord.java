package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SummaryRecord extends GroupShape {

    public BookmarkCollectionAtom delegate;

    public SummaryRecord() {
        super((byte)1, '\u0000', (char) PptConstants.RecordType.RT_Summary.getCode());
        delegate = null;
        delegate = new BookmarkCollectionAtom();
    }

    @Override
    public boolean canRead(ByteArrayReader reader, IdCounter idCounter) {
        return delegate.canRead(reader, idCounter);
    }

    @Override
    public boolean canWrite(BufferWriter writer, IdCounter idCounter) {
        return delegate.canWrite(writer, idCounter);
    }

    @Override
    public void release() {
        if (delegate != null) {
            delegate.dispose();
            delegate = null;
        }
    }

}
