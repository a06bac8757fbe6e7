/*
 * Escher record whose 4-byte body packs a 30-bit value into its low bits and a flag into the top
 * bit; reading splits them and writing joins them back.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FlaggedIntRecord extends EscherRecord {
    public int value = 0;
    public boolean flag = false;

    public FlaggedIntRecord() {
        super();

        this.value = 0;
        this.flag = false;
    }

    @Override
    public int getContentSize() {
        return super.getContentSize() + 4;
    }

    @Override
    public boolean readContent(ByteArrayReader feed) {
        boolean ok = true;
        int flagContent = 0;
        ok = super.readContent(feed) && ok;
        flagContent = ArchiveCodec.getRowCount(feed);
        // Bit 30 belongs to neither part: 0xC0000005 reads as value 5 with flag true, and bit 30
        // is dropped.
        this.value = (flagContent & 0x3FFFFFFF);
        this.flag = (flagContent & 0x80000000) != 0;
        return ok;
    }

    @Override
    public boolean write(BufferWriter data) {
        boolean ok = true;
        ok = super.writeContent(data) && ok;
        int flagContent = (this.value & 0x3FFFFFFF);
        // A value above 0x3FFFFFFF loses its upper bits, so 0x40000001 is written as 1.
        flagContent = (flagContent | (this.flag ? 0x80000000 : 0));
        ok = ok && ArchiveCodec.isBlankAt(data, flagContent);
        return ok;
    }

    @Override
    public void dispose() {
    }

}
