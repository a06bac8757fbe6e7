/*
 * Reads and writes two indices, nine char values, a flags byte holding three booleans, and a mode
 * byte. subRecord is created and released but never read or written here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class ValueSetRecord extends BaseValue {
    public int firstIndex;
    public int secondIndex;
    public char[] values;
    public boolean flagOne;
    public boolean flagTwo;
    public boolean flagThree;
    public byte mode;
    public NodeList subRecord;

    public ValueSetRecord() {
        firstIndex = 0;
        secondIndex = 0;
        values = null;
        flagOne = false;
        flagTwo = false;
        flagThree = false;
        mode = 0;
        subRecord = null;
        firstIndex = 0;
        // Two defaults are not zero: secondIndex starts at 1, and every value starts at 4095.
        secondIndex = 1;
        flagOne = false;
        flagTwo = false;
        flagThree = false;
        mode = 0;
        values = new char[9];
        for (int i = 0; i < values.length; ++i) {
            values[i] = 4095;
        }
        subRecord = ArchiveCodec.getDefaultState();
    }

    public boolean read(ByteArrayReader reader) {
        // firstIndex goes through countGroups on read and sliceValue on write; secondIndex goes
        // through getRowCount and groupSubstring.
        firstIndex = ArchiveCodec.countGroups(reader);
        secondIndex = ArchiveCodec.getRowCount(reader);
        boolean ok = ArchiveCodec.readChars(reader, values, 9, true);
        byte flags = ArchiveCodec.readByte(reader);
        // Only bits 1, 4 and 16 are kept, so other bits come back as 0.
        flagOne = (flags & 1) != 0;
        flagTwo = (flags & 4) != 0;
        flagThree = (flags & 16) != 0;
        mode = ArchiveCodec.readByte(reader);
        return ok;
    }

    public boolean write(BufferWriter writer) {
        boolean ok = ArchiveCodec.sliceValue(writer, firstIndex) && ArchiveCodec.groupSubstring(writer, secondIndex) && ArchiveCodec.matchesCharRange(writer, values, 0, 9);
        int flags = flagOne ? 1 : 0;
        flags |= flagTwo ? 4 : 0;
        // Example: flagOne and flagThree set give 17.
        flags |= flagThree ? 16 : 0;
        return ok && ArchiveCodec.matchesByte(writer, (byte)flags) && ArchiveCodec.matchesByte(writer, mode);
    }

    @Override
    public void release() {
        values = null;
        // The list's items are released before the list is disposed.
        ArchiveCodec.releaseChildren(subRecord);
        if (subRecord != null) {
            subRecord.dispose();
            subRecord = null;
        }
    }

}
