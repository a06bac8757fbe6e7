/*
 * Holds up to nine characters with a length, in a ten-slot array whose spare slot takes a zero
 * terminator. read and write move the length plus exactly nine chars.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class StringRecord extends BaseValue {
    public char length;
    public char[] chars;

    public static int recordSize() {
        return 20;
    }

    public StringRecord() {
        length = 0;
        chars = new char[10];
    }

    public StringRecord(MutableString mutableString) {
        // Longer strings are cut to nine characters, so twelve characters keep the first nine and
        // chars[length] stays inside the array.
        length = (char)Math.min(ArchiveCodec.lengthOf2(mutableString), 9);
        chars = new char[10];
        for (int i = 0; i < length; ++i) {
            chars[i] = ArchiveCodec.charAt2(mutableString, i);
        }
        chars[length] = 0;
    }

    public boolean read(ByteArrayReader reader) {
        length = ArchiveCodec.charOf(reader);
        boolean ok = ArchiveCodec.readCharsLoop(reader, chars, 9, true);
        // A length of 10 or more read from the stream fails the read and leaves no terminator.
        if (length < chars.length) {
            chars[length] = 0;
        } else {
            ok = false;
        }
        return ok;
    }

    public boolean write(BufferWriter writer) {
        return ArchiveCodec.writeChar(writer, length) && ArchiveCodec.matchesCharRange(writer, chars, 0, 9);
    }

    @Override
    public void release() {
        chars = null;
    }

}
