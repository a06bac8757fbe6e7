/*
 * Holds a string as single bytes with a zero terminator, and hands it to a BiffWriter as a length
 * followed by those bytes, optionally padded to a four-byte boundary; setString is what fills
 * length and bytes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ByteStringRecord extends BaseValue {
    public int length = 0;
    public byte[] bytes = null;

    public ByteStringRecord() {
        length = 0;
        bytes = null;
    }

    @Override
    public void onRelease() {
        bytes = null;
    }

    public void setString(MutableString string) {
        int stringLength = ArchiveCodec.lengthOf(string);
        // The length counts the terminator: "abc" gives length 4 and bytes {'a','b','c',0}.
        int offset = stringLength + 1;
        length = offset;
        bytes = new byte[length];
        int i = 0;
        while (i < stringLength) {
            char c = ArchiveCodec.charAt(string, i);
            // The cast keeps only the low 8 bits of each char, so characters above 255 lose their
            // high byte.
            bytes[i] = (byte)c;
            i++;
        }
        bytes[i] = (byte)0;
    }

    public boolean readBytes(BiffWriter writer, boolean flag) {
        boolean success = true;
        int padding = 0;
        if (!ArchiveCodec.matchesAt(writer, length) || !ArchiveCodec.writeFully(writer, bytes, 0, length)) {
            success = false;
        }
        if (flag) {
            // Length 6 gives padding 2, and a length that is already a multiple of 4 gives 0.
            padding = length % 4 == 0 ? 0 : 4 - length % 4;
            writer.writePadding(padding);
        }
        return success;
    }
}
