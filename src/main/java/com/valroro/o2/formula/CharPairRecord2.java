package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class CharPairRecord2 extends BaseValue {
    /**
     * Holds the first character.
     */
    public char firstChar;
    /**
     * Holds the second character.
     */
    public char secondChar;
    /**
     * Constructs an empty charPair.
     */
    public CharPairRecord2() {
        firstChar = 0;
        secondChar = 0;
    }
    /**
     * Returns the total serialized size of this pair.
     */
    public int serializedSize() {
        return 4;
    }
    /**
     * Reads both characters.
     */
    public boolean readPair(ByteArrayReader input) {
        firstChar = ArchiveCodec.charOf(input);
        secondChar = ArchiveCodec.charOf(input);
        return true;
    }
    /**
     * Writes both characters.
     */
    public boolean writePair(BufferWriter output) {
        boolean result = false;
        if (ArchiveCodec.lastIndexOfChar(output, firstChar)) {
            result = ArchiveCodec.lastIndexOfChar(output, secondChar);
        }
        return result;
    }
    /**
     * Nothing to release.
     */
    @Override
    public void release() {}
}
