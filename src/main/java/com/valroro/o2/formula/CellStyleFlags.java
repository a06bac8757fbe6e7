/*
 * Adds seven int values after the two 16-bit flag words of its parents. The first value maps bit
 * by bit to stateBit0 through stateBit31, the second contributes only its bit 0, and the last five
 * carry nothing. loadFlags reads all seven and saveFlags writes seven in the same order, with
 * zeros in the five unused slots, so both sides keep the same length. Each class in the chain
 * handles its parents' words before its own.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CellStyleFlags extends CellStyleExtFlags
{
    public boolean stateBit0, stateBit1, stateBit2, stateBit3, stateBit4, stateBit5, stateBit6, stateBit7,
        stateBit8, stateBit9, stateBit10, stateBit11, stateBit12, stateBit13, stateBit14, stateBit15,
        stateBit16, stateBit17, stateBit18, stateBit19, stateBit20, stateBit21, stateBit22, stateBit23,
        stateBit24, stateBit25, stateBit26, stateBit27, stateBit28, stateBit29, stateBit30, stateBit31;
    /**
     * Kept apart from stateBit0: it comes from bit 0 of the second value, not the first.
     */
    public boolean stateBit0Alias;

    public CellStyleFlags()
    {
        stateBit0 = stateBit1 = stateBit2 = stateBit3 = stateBit4 = stateBit5 = stateBit6 = stateBit7 = stateBit8 = stateBit9 = stateBit10 = stateBit11 = false;
        stateBit12 = stateBit13 = stateBit14 = stateBit15 = stateBit16 = stateBit17 = stateBit18 = stateBit19 = stateBit20 = stateBit21 = stateBit22 = stateBit23 =
                stateBit24 = stateBit25 = stateBit26 = stateBit27 = stateBit28 = stateBit29 = stateBit30 = stateBit31 = stateBit0Alias = false;
    }

    @Override
    public boolean loadFlags(ByteArrayReader buffer)
    {
        boolean result = super.loadFlags(buffer);
        // Each ArchiveCodec.getRowCount call consumes one value, so the number and order of calls
        // set the layout.
        int flags = ArchiveCodec.getRowCount(buffer);
        stateBit0 = ((flags & (1 << 0)) != 0);
        stateBit1 = ((flags & (1 << 1)) != 0);
        stateBit2 = ((flags & (1 << 2)) != 0);
        stateBit3 = ((flags & (1 << 3)) != 0);
        stateBit4 = ((flags & (1 << 4)) != 0);
        stateBit5 = ((flags & (1 << 5)) != 0);
        stateBit6 = ((flags & (1 << 6)) != 0);
        stateBit7 = ((flags & (1 << 7)) != 0);
        stateBit8 = ((flags & (1 << 8)) != 0);
        stateBit9 = ((flags & (1 << 9)) != 0);
        stateBit10 = ((flags & (1 << 10)) != 0);
        stateBit11 = ((flags & (1 << 11)) != 0);
        stateBit12 = ((flags & (1 << 12)) != 0);
        stateBit13 = ((flags & (1 << 13)) != 0);
        stateBit14 = ((flags & (1 << 14)) != 0);
        stateBit15 = ((flags & (1 << 15)) != 0);
        stateBit16 = ((flags & (1 << 16)) != 0);
        stateBit17 = ((flags & (1 << 17)) != 0);
        stateBit18 = ((flags & (1 << 18)) != 0);
        stateBit19 = ((flags & (1 << 19)) != 0);
        stateBit20 = ((flags & (1 << 20)) != 0);
        stateBit21 = ((flags & (1 << 21)) != 0);
        stateBit22 = ((flags & (1 << 22)) != 0);
        stateBit23 = ((flags & (1 << 23)) != 0);
        stateBit24 = ((flags & (1 << 24)) != 0);
        stateBit25 = ((flags & (1 << 25)) != 0);
        stateBit26 = ((flags & (1 << 26)) != 0);
        stateBit27 = ((flags & (1 << 27)) != 0);
        stateBit28 = ((flags & (1 << 28)) != 0);
        stateBit29 = ((flags & (1 << 29)) != 0);
        stateBit30 = ((flags & (1 << 30)) != 0);
        // 1 << 31 is the int sign bit, so a negative value sets stateBit31, and saveFlags yields a
        // negative int when it is set.
        stateBit31 = ((flags & (1 << 31)) != 0);
        // Bits of the second value other than bit 0 are lost here, and saveFlags writes them back
        // as 0.
        stateBit0Alias = ((ArchiveCodec.getRowCount(buffer) & (1 << 0)) != 0);
        // five further words are read and ignored
        ArchiveCodec.getRowCount(buffer);
        ArchiveCodec.getRowCount(buffer);
        ArchiveCodec.getRowCount(buffer);
        ArchiveCodec.getRowCount(buffer);
        ArchiveCodec.getRowCount(buffer);
        // The result reflects only the parent words; the reads in this method report no success.
        return result;
    }

    @Override
    public boolean saveFlags(BufferWriter buffer)
    {
        boolean result = super.saveFlags(buffer);
        int flags = (stateBit0 ? (1 << 0) : 0) | (stateBit1 ? (1 << 1) : 0) | (stateBit2 ? (1 << 2) : 0) | (stateBit3 ? (1 << 3) : 0) |
            (stateBit4 ? (1 << 4) : 0) | (stateBit5 ? (1 << 5) : 0) | (stateBit6 ? (1 << 6) : 0) | (stateBit7 ? (1 << 7) : 0) |
            (stateBit8 ? (1 << 8) : 0) | (stateBit9 ? (1 << 9) : 0) | (stateBit10 ? (1 << 10) : 0) | (stateBit11 ? (1 << 11) : 0) |
            (stateBit12 ? (1 << 12) : 0) | (stateBit13 ? (1 << 13) : 0) | (stateBit14 ? (1 << 14) : 0) | (stateBit15 ? (1 << 15) : 0) |
            (stateBit16 ? (1 << 16) : 0) | (stateBit17 ? (1 << 17) : 0) | (stateBit18 ? (1 << 18) : 0) | (stateBit19 ? (1 << 19) : 0) |
            (stateBit20 ? (1 << 20) : 0) | (stateBit21 ? (1 << 21) : 0) | (stateBit22 ? (1 << 22) : 0) | (stateBit23 ? (1 << 23) : 0) |
            (stateBit24 ? (1 << 24) : 0) | (stateBit25 ? (1 << 25) : 0) | (stateBit26 ? (1 << 26) : 0) | (stateBit27 ? (1 << 27) : 0) |
            (stateBit28 ? (1 << 28) : 0) | (stateBit29 ? (1 << 29) : 0) | (stateBit30 ? (1 << 30) : 0) | (stateBit31 ? (1 << 31) : 0);
        // Each write is skipped once an earlier one has failed, so a failure partway through
        // leaves the later values unwritten and returns false.
        result = result && ArchiveCodec.groupSubstring(buffer, flags);
        result = result && ArchiveCodec.groupSubstring(buffer, stateBit0Alias ? (1 << 0) : 0);
        // These five zeros fill the slots that loadFlags reads and discards.
        result = result && ArchiveCodec.groupSubstring(buffer, 0);
        result = result && ArchiveCodec.groupSubstring(buffer, 0);
        result = result && ArchiveCodec.groupSubstring(buffer, 0);
        result = result && ArchiveCodec.groupSubstring(buffer, 0);
        result = result && ArchiveCodec.groupSubstring(buffer, 0);
        return result;
    }

    /**
     * Does nothing, as in the parents.
     */
    @Override
    public void reset()
    {
    }
}
