/*
 * Holds a record of two-byte characters like the fixed RT_CString atom, but lets the caller choose
 * the header version and instance. The character count comes from the record length in
 * shapeProps.length, and getSize adds two bytes per character to the header size.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * This is a "PptConstants.RecordType.RT_CString" record.
 */
class ParameterizedCStringAtom extends GroupShape
{

    public char[] chars;
    public int charCount;

    public ParameterizedCStringAtom(byte version, char instance)
    {
        super(version, instance, (char) PptConstants.RecordType.RT_CString.getCode());
        chars = null;
        charCount = 0;
    }

    public int getSize()
    {
        // Example: with 5 chars the size is the base size plus 10 bytes.
        return super.getSize() + charCount * 2;
    }

    public boolean readAtom(ByteArrayReader reader, IdCounter parentIdMap)
    {
        // Halves the record length into a char count, so a 10-byte record reads 5 chars.
        charCount = shapeProps.length / 2;
        if (charCount < 0)
        {
            charCount = 0;
            chars = null;
            return false;
        }
        chars = new char[charCount];
        return ArchiveCodec.readChars(reader, chars, charCount, true);
    }

    public boolean writeAtom(BufferWriter writer, IdCounter parentIdMap)
    {
        return ArchiveCodec.writeChars(writer, chars, 0, charCount);
    }

    public void dispose()
    {
        chars = null;
    }
}
