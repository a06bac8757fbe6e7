package com.valroro.o2.formula;

/**
 * Hyperlink (record 0x01B8): the cell range it covers (first and last row, first and last column);
 * the class id and the link data follow.
 */
class HyperlinkRecord extends HeadTailRecord {
    public HyperlinkRecord() {
        super(2, 2, 2, 2);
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
