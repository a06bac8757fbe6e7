package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class QuadIntRecord extends EscherRecord {
    public int firstValue = 0;
    public int secondValue = 0;
    public int thirdValue = 0;
    public int fourthValue = 0;

    public QuadIntRecord() {
        super();

        // The first initHeader argument is 1 here, unlike the 0 used by ShortIntRecord and
        // IndexedPairListRecord.
        this.initHeader((byte) 0x1, (char) 0x0, '\uf009');
        this.firstValue = 0;
        this.secondValue = 0;
        this.thirdValue = 0;
        this.fourthValue = 0;
    }

    @Override
    public int getContentSize() {
        // Four values at four bytes each, 16 bytes beyond the base content.
        return super.getContentSize() + 4 + 4 + 4 + 4;
    }

    @Override
    public boolean readContent(ByteArrayReader feed) {
        boolean ok = true;
        ok = super.readContent(feed) && ok;
        this.firstValue = ArchiveCodec.countGroups(feed);
        this.secondValue = ArchiveCodec.countGroups(feed);
        this.thirdValue = ArchiveCodec.countGroups(feed);
        this.fourthValue = ArchiveCodec.countGroups(feed);
        return ok;
    }

    @Override
    public boolean writeContent(BufferWriter data) {
        boolean ok = true;
        ok = super.writeContent(data) && ok;
        // The values go out in the same first-to-fourth order that readContent reads them.
        ok = ok && ArchiveCodec.writeIntToStream(data, this.firstValue);
        ok = ok && ArchiveCodec.writeIntToStream(data, this.secondValue);
        ok = ok && ArchiveCodec.writeIntToStream(data, this.thirdValue);
        ok = ok && ArchiveCodec.writeIntToStream(data, this.fourthValue);
        return ok;
    }

    @Override
    public void dispose() {
    }

}
