/*
 * Reads a text value stored as a 32-bit byte length followed by two-byte characters, padded so an
 * odd character count is followed by one extra two-byte unit. getText turns the stored chars back
 * into a MutableString.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class TextRecord2 extends BaseValue
{

    public int byteLength;
    public char[] chars;

    public TextRecord2()
    {
        byteLength = 0;
        chars = null;
    }

    public MutableString getText()
    {
        // Uses half the byte length as the char count, so a byteLength of 7 gives 3 chars.
        return ArchiveCodec.fromChars(chars, 0, byteLength / 2);
    }

    public boolean read(ByteArrayReader buffer)
    {
        int length = ArchiveCodec.readUInt32(buffer);
        // A length that reads as negative leaves the record empty and fails the read.
        if (length < 0)
        {
            byteLength = 0;
            chars = null;
            return false;
        }
        byteLength = length;
        chars = new char[byteLength / 2];
        // Example: byteLength 6 gives 3 chars, an odd count, so 2 padding bytes are then skipped;
        // the skip runs even if this read failed.
        boolean success = ArchiveCodec.readChars(buffer, chars, byteLength / 2, true);

        // skip the padding char that follows an odd number of chars
        buffer.skip(byteLength / 2 % 2 != 0 ? 2 : 0);

        return success;
    }

    public void dispose()
    {
        chars = null;
    }
}
