package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

//=================================================================
// Byte-Based Text Atom
//-----------------------------------------------------------------
// String (ASCII) storage for identity, properties and text atoms.
class AsciiText extends BaseValue {
    // String text in bytes.
    public byte[] bytes = null;
    // Length of the converted text data.
    public int length = 0;

    // Constructor
    public AsciiText() {
        bytes = null;
        length = 0;
    }

    // Gets the byte size of the text.
    public int getByteSize() {
        // The length is reported in bytes.
        return length;
    }

    // Assigns the contents of the text buffer from a string.
    public void setText(MutableString n) {
        // The length of the passed string will determine the size.
        length = ArchiveCodec.lengthOf2(n);

        // For an empty string only length is reset to 0. bytes keeps any previous array, but
        // writeText then writes zero bytes.
        if (length > 0) {
            // Add 1 entry for null terminator.
            bytes = new byte[(length + 1) * 1];

            // Approximate ascii conversion character by character.
            for (int k = 0; k < length; k++) {
                char c = ArchiveCodec.charAt(n, k);
                bytes[k] = (byte) c;
            }

            // Make sure the text is terminated with null.
            bytes[length] = 0;
        }
    }

    // Reads the text from the input stream, using the specified length as the length
    // of the byte-based string.
    // @input    n    The input stream to load from.
    // @input    len         The number of characters to read.
    public boolean readFrom(ByteArrayReader n, char len) {
        // len is a char, so the count ranges from 0 to 65535.
        length = len;

        // Allocate the buffer and read the ASCII data.
        int cbBytes = length * 1;
        // One byte more than is read, so the terminator always fits. For len 5, 5 bytes are read
        // into a 6-byte buffer.
        bytes = new byte[cbBytes + 1];

        boolean didRead = ArchiveCodec.readBytesRange(n, bytes, 0, cbBytes,
                true);
        // Make sure the text is terminated with null.
        bytes[length] = 0;

        return didRead;
    }

    // Writes the text of the buffer to the stream. No length and no null terminator are written.
    // @input    o    The output stream to save to.
    public boolean writeText(BufferWriter o) {
        int cbBytes = length * 1;

        // Exactly length bytes are written, and the terminator is excluded.
        return ArchiveCodec.writeFully(o, bytes, 0, cbBytes);
    }

    @Override
    public void release() {
        bytes = null;
    }
}
