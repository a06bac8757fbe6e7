package com.valroro.o2.formula;

/**
 * Conditional formatting header (record 0x01B0): the number of rules that follow it, the
 * recalculation bit with the format id, and the bounding range (first and last row, first and last
 * column); the list of ranges follows.
 */
class CondFmtRecord extends HeadTailRecord {
    public CondFmtRecord() {
        super(2, 2, 2, 2, 2, 2);
    }

    public int getRuleCount() {
        return fields[0];
    }

    /** Bit 0: the rules must be recalculated whenever the sheet is. */
    public boolean isToughRecalc() {
        return (fields[1] & 0x1) != 0;
    }

    public int getId() {
        return fields[1] >> 1;
    }

    public int getFirstRow() {
        return fields[2];
    }

    public int getLastRow() {
        return fields[3];
    }

    public int getFirstColumn() {
        return fields[4];
    }

    public int getLastColumn() {
        return fields[5];
    }
}
