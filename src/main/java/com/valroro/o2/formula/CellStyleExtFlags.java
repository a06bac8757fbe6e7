/*
 * Extends the base flag word with a second 16-bit word whose bits all map to fields. load and save
 * each handle the base word first and this word right after it, so the two words always sit back
 * to back in the buffer.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CellStyleExtFlags extends CellStyleBaseFlags
{
    /**
     * Unlike the base word, no bit is skipped, so all sixteen bits survive a load and save.
     */
    public boolean extBit0, extBit1, extBit2, extBit3, extBit4, extBit5, extBit6, extBit7, extBit8, extBit9, extBit10, extBit11, extBit12, extBit13,
        extBit14, extBit15;

    public CellStyleExtFlags()
    {
        extBit0 = extBit1 = extBit2 = extBit3 = extBit4 = extBit5 = extBit6 = extBit7 = extBit8 = extBit9 = extBit10 = extBit11 = extBit12 = extBit13 =
                extBit14 = extBit15 = false;
    }

    @Override
    public boolean loadFlags(ByteArrayReader buffer)
    {
        // The base word is read first, and only its result is returned, since this second read
        // reports none.
        boolean result = super.loadFlags(buffer);
        char flags = ArchiveCodec.readChar2(buffer);
        extBit0 = ((flags & (1 << 0)) != 0);
        extBit1 = ((flags & (1 << 1)) != 0);
        extBit2 = ((flags & (1 << 2)) != 0);
        extBit3 = ((flags & (1 << 3)) != 0);
        extBit4 = ((flags & (1 << 4)) != 0);
        extBit5 = ((flags & (1 << 5)) != 0);
        extBit6 = ((flags & (1 << 6)) != 0);
        extBit7 = ((flags & (1 << 7)) != 0);
        extBit8 = ((flags & (1 << 8)) != 0);
        extBit9 = ((flags & (1 << 9)) != 0);
        extBit10 = ((flags & (1 << 10)) != 0);
        extBit11 = ((flags & (1 << 11)) != 0);
        extBit12 = ((flags & (1 << 12)) != 0);
        extBit13 = ((flags & (1 << 13)) != 0);
        extBit14 = ((flags & (1 << 14)) != 0);
        extBit15 = ((flags & (1 << 15)) != 0);
        return result;
    }

    @Override
    public boolean saveFlags(BufferWriter buffer)
    {
        boolean result = super.saveFlags(buffer);
        char flags =
            (char) ((extBit0 ? (1 << 0) : 0) | (extBit1 ? (1 << 1) : 0) | (extBit2 ? (1 << 2) : 0) | (extBit3 ? (1 << 3) : 0) |
                (extBit4 ? (1 << 4) : 0) | (extBit5 ? (1 << 5) : 0) | (extBit6 ? (1 << 6) : 0) | (extBit7 ? (1 << 7) : 0) |
                (extBit8 ? (1 << 8) : 0) | (extBit9 ? (1 << 9) : 0) | (extBit10 ? (1 << 10) : 0) | (extBit11 ? (1 << 11) : 0) |
                (extBit12 ? (1 << 12) : 0) | (extBit13 ? (1 << 13) : 0) | (extBit14 ? (1 << 14) : 0) | (extBit15 ? (1 << 15) : 0));
        // Short-circuit: if the base word failed to write, this word is not written and false is
        // returned.
        result = result && ArchiveCodec.writeChar(buffer, flags);
        return result;
    }

    /**
     * Does nothing, as in the base class.
     */
    @Override
    public void reset()
    {
    }
}
