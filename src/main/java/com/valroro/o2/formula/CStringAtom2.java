/*
 * Holds a record's payload as a char array. The character count comes from the record length at
 * two bytes per character, and the characters are read and written through ArchiveCodec.
 * getRecordVersion adds the same two bytes per character to the base value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CStringAtom2 extends GroupShape {

    public char[] chars;
    public int charCount;

    public CStringAtom2() {
        super((byte) 0, (char) 1, (char) PptConstants.RecordType.RT_CString.getCode());
        chars = null;
        charCount = 0;
    }

    @Override
    public int getRecordVersion() {
        // With charCount 5 this adds 10 to the value from GroupShape.
        return super.getRecordVersion() + charCount * 2;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        // Reads the raw characters without building a string.

        if (shapeProps.length < 0) {
            // A negative length clears the array and count, and the read reports failure.
            charCount = 0;
            chars = null;
            return false;
        }

        // Integer division halves the length, so a length of 11 gives 5 characters and the odd
        // last byte is not counted.
        charCount = shapeProps.length / 2;
        chars = new char[charCount];

        return ArchiveCodec.readCharsLoop(reader, chars, charCount, true);
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        return ArchiveCodec.validateChars(writer, chars, 0, charCount);
    }

    @Override
    public void disposeMembers() {
        // charCount is left as it is, so callers must not rely on it once the array is gone.
        chars = null;
    }
}
