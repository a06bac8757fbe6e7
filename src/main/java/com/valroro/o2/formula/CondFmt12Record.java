package com.valroro.o2.formula;

/**
 * Conditional formatting header of the newer format (record 0x0879): the repeated record type, its
 * future-record flags and the range the header refers to (first and last row, first and last
 * column); the rule count and ranges follow.
 */
class CondFmt12Record extends HeadTailRecord {
    public CondFmt12Record() {
        super(2, 2, 2, 2, 2, 2);
    }

    public int getRecordType() {
        return fields[0];
    }

    public int getFrtFlags() {
        return fields[1];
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
