package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.text.MutableString;

/**
 * The XLS WRITEACCESS record body (0x5C): the user name as an XLUnicodeString, a 2-byte char
 * count, a flag byte (1 for UTF-16 text, 0 for one byte per char) and the chars. The caller pads
 * the record to its fixed 112 bytes.
 */
class WriteAccessRecord {

    protected MutableString userName = null;

    public WriteAccessRecord() {}

    public void setUserName(MutableString name) {
        this.userName = name;
    }

    public MutableString getUserName() {
        return this.userName;
    }

    public boolean writeTo(BiffWriter writer) {
        MutableString name = this.userName != null ? this.userName : new MutableString("");
        boolean wide = ArchiveCodec.hasWideChars(name);
        boolean ok = ArchiveCodec.writeChar(writer, (char) ArchiveCodec.lengthOf2(name));
        ok = ok && writer.writeByte((byte) (wide ? 1 : 0));
        ok = ok && ArchiveCodec.writeStringFlags(writer, name, wide, false, false);
        return ok;
    }

    public void dispose() {
        this.userName = null;
    }
}
