package com.valroro.o2.formula;

/**
 * Data consolidation reference (record 0x0051): first and last row (2 bytes each), first and last
 * column (1 byte each); the source file name follows.
 */
class DConRefRecord extends HeadTailRecord {
    public DConRefRecord() {
        super(2, 2, 1, 1);
    }

    public int getFirstRow() {
        return fields[0];
    }

    public int getLastRow() {
        return fields[1];
    }

    public int getFirstColumn() {
        return fields[2];
    }

    public int getLastColumn() {
        return fields[3];
    }
}
