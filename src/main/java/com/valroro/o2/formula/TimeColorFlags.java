/*
 * Packs five booleans into a single four-byte flags word, read from the given reader and written
 * to the given writer.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeColorFlags extends com.valroro.text.BaseValue
{
    public boolean flagOne = false;
    public boolean flagTwo = false;
    public boolean flagThree = false;
    public boolean flagFour = false;
    public boolean flagFive = false;

    public TimeColorFlags()
    {
        flagOne = false;
        flagTwo = false;
        flagThree = false;
        flagFour = false;
        flagFive = false;
    }

    public int computeSize()
    {
        return 4;
    }

    public boolean read(ByteArrayReader reader, ShapeContext shapeContext)
    {
        int j = ArchiveCodec.getRowCount(reader);
        // Bits 0x0001 through 0x0010 map to flagOne through flagFive; any higher bits are dropped.
        flagOne = (j & 0x0001) != 0;
        flagTwo = (j & 0x0002) != 0;
        flagThree = (j & 0x0004) != 0;
        flagFour = (j & 0x0008) != 0;
        flagFive = (j & 0x0010) != 0;
        return true;
    }

    public boolean write(BufferWriter writer, ShapeContext shapeContext)
    {
        // For example flagOne and flagFour set give 0x0009; the result always fits within the low
        // five bits.
        int j = (flagOne ? 0x0001 : 0) | (flagTwo ? 0x0002 : 0)
                | (flagThree ? 0x0004 : 0) | (flagFour ? 0x0008 : 0) | (flagFive ? 0x0010 : 0);

        return ArchiveCodec.groupSubstring(writer, j);
    }

    @Override
    public void release()
    {
        return;
    }
}
