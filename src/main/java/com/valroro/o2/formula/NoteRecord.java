package com.valroro.o2.formula;

/**
 * Cell note (record 0x001C): row, column, option flags and the id of the note's drawing object;
 * the author string follows.
 */
class NoteRecord extends HeadTailRecord {
    public NoteRecord() {
        super(2, 2, 2, 2);
    }

    public int getRow() {
        return fields[0];
    }

    public int getColumn() {
        return fields[1];
    }

    /** Bit 0x2: the note is always shown. */
    public boolean isShown() {
        return (fields[2] & 0x2) != 0;
    }

    public int getObjectId() {
        return fields[3];
    }
}
