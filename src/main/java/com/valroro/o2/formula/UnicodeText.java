package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

//=================================================================
// Unicode-Based Text Atom
//-----------------------------------------------------------------
// String (Unicode) storage for identity, shape and text atoms.
class UnicodeText extends BaseValue {
    // String text in bytes.
    public byte[] bytes = null;
    // Length of the converted text data.
    public int length = 0;

    // Constructor
    public UnicodeText() {
        bytes = null;
        length = 0;
    }

    // Gets the byte size of the text.
    public int getByteSize() {
        // Each character takes two bytes.
        return length * 2;
    }

    // Assigns the contents of the text buffer from a string.
    public void setText(MutableString n) {
        // The length of the passed string will determine the size.
        length = ArchiveCodec.lengthOf2(n);

        // For an empty string only length is reset to 0. bytes keeps any previous array, and
        // writeText writes nothing.
        if (length > 0) {
            // Add 1 entry for null terminator.
            bytes = new byte[(length + 1) * 2];

            // Convert the data to little-endian bytes.
            for (int k = 0; k < length; k++) {
                char ch = ArchiveCodec.charAt(n, k);
                bytes[2 * k] = (byte) (ch & 0x00FF);
                bytes[2 * k + 1] = (byte) ((ch & 0xFF00) >>> 8);
            }

            // Make sure the text is terminated with null.
            bytes[2 * length] = 0;
            // Two zero bytes form the 16-bit terminator.
            bytes[2 * length + 1] = 0;
        }
    }

    // Reads the text from the input stream, using the specified length as the length of the string in characters.
    // @input    n    The input stream to load from.
    // @input    len    The number of characters to read.
    public boolean readFrom(ByteArrayReader n, char len) {
        // len counts characters, not bytes, and as a char it ranges from 0 to 65535.
        length = len;

        // Allocate the buffer and read the 16 bit data.
        int cbBytes = length * 2;
        // Two extra bytes hold the terminator. For len 5, 10 bytes are read into a 12-byte buffer.
        bytes = new byte[cbBytes + 2];

        boolean didRead = ArchiveCodec.readBytesRange(n, bytes, 0, cbBytes,
                true);

        // Make sure the text is terminated with null.
        bytes[cbBytes] = 0;
        bytes[cbBytes + 1] = 0;

        return didRead;
    }

    // Writes the text of the buffer to the stream. No length and no null terminator are written.
    // @input    o    The output stream to save to.
    public boolean writeText(BufferWriter o) {
        int cbBytes = length * 2;

        // Writes 2 bytes per character, without the terminator.
        return ArchiveCodec.writeFully(o, bytes, 0, cbBytes);
    }

    // Releases the text bytes.
    @Override
    public void release() {
        bytes = null;
    }
}
