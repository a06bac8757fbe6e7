/*
 * Holds two 16-bit characters and reads or writes them back to back, first then second, for the
 * fixed four bytes that size_ reports.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CharPairRecord extends BaseValue {
    public char firstChar = 0;
    public char secondChar = 0;

    public CharPairRecord() {
        super();

        this.firstChar = 0;
        this.secondChar = 0;
    }

    public int size_() {
        return 4;
    }

    /**
     * read always returns true, so nothing here reports a short or failed read.
     */
    public boolean read(ByteArrayReader feed) {
        boolean ok = true;
        this.firstChar = ArchiveCodec.readChar2(feed);
        this.secondChar = ArchiveCodec.readChar2(feed);
        return ok;
    }

    public boolean write(BufferWriter data) {
        boolean ok = true;
        // The second character is only written if the first write succeeded, since ok
        // short-circuits.
        ok = ArchiveCodec.writeCharToStream(data, this.firstChar) && ok;
        ok = ok && ArchiveCodec.writeCharToStream(data, this.secondChar);
        return ok;
    }

}
