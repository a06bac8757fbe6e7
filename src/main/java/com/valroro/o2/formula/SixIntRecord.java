package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SixIntRecord extends EscherRecord {
    public int firstValue = 0;
    public int secondValue = 0;
    public int thirdValue = 0;
    public int fourthValue = 0;
    public int fifthValue = 0;
    public int sixthValue = 0;

    public SixIntRecord() {
        super();

        // The first initHeader argument is 1, as in QuadIntRecord.
        this.initHeader((byte) 0x1, (char) 0x0, '\uf012');
        this.firstValue = 0;
        this.secondValue = 0;
        this.thirdValue = 0;
        this.fourthValue = 0;
        this.fifthValue = 0;
        this.sixthValue = 0;
    }

    @Override
    public int getContentSize() {
        // Six values at four bytes each, 24 bytes beyond the base content.
        return super.getContentSize() + 4 + 4 + 4 + 4 + 4 + 4;
    }

    @Override
    public boolean readContent(ByteArrayReader feed) {
        boolean ok = true;
        ok = super.readContent(feed) && ok;
        // Each field is overwritten straight from the feed without any range check.
        this.firstValue = ArchiveCodec.getRowCount(feed);
        this.secondValue = ArchiveCodec.getRowCount(feed);
        this.thirdValue = ArchiveCodec.getRowCount(feed);
        this.fourthValue = ArchiveCodec.getRowCount(feed);
        this.fifthValue = ArchiveCodec.getRowCount(feed);
        this.sixthValue = ArchiveCodec.getRowCount(feed);
        return ok;
    }

    @Override
    public boolean writeContent(BufferWriter data) {
        boolean ok = true;
        ok = super.writeContent(data) && ok;
        // Once a write fails, the later writes are skipped because ok short-circuits, and the
        // method returns false.
        ok = ok && ArchiveCodec.isBlankAt(data, this.firstValue);
        ok = ok && ArchiveCodec.isBlankAt(data, this.secondValue);
        ok = ok && ArchiveCodec.isBlankAt(data, this.thirdValue);
        ok = ok && ArchiveCodec.isBlankAt(data, this.fourthValue);
        ok = ok && ArchiveCodec.isBlankAt(data, this.fifthValue);
        ok = ok && ArchiveCodec.isBlankAt(data, this.sixthValue);
        return ok;
    }

    /**
     * Only primitive fields are held, so there is nothing to release.
     */
    @Override
    public void dispose() {
    }

}
