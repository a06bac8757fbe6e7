/*
 * Holds six tables that are read from and written to a byte stream in a fixed order: nested, first
 * entries, char, second entries, word, third entries. Reading always takes the first two tables
 * and takes the last four only while the record still has bytes left, so a short record leaves
 * those four as constructed. Writing always emits all six, and release disposes every table that
 * is still set.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CompoundRangeCriteria extends BaseValue {
    public NestedEntryTable nestedTable;
    public EntryTable firstEntries;
    public CharEntryTable charTable;
    public EntryTable secondEntries;
    public WordEntryTable wordTable;
    public EntryTable thirdEntries;
    /**
     * Each table starts out empty, so read and write find no null field until release clears them.
     */
    public CompoundRangeCriteria() {
        this.nestedTable = null;
        this.firstEntries = null;
        this.charTable = null;
        this.secondEntries = null;
        this.wordTable = null;
        this.thirdEntries = null;
        this.nestedTable = new NestedEntryTable();
        this.firstEntries = new EntryTable();
        this.charTable = new CharEntryTable();
        this.secondEntries = new EntryTable();
        this.wordTable = new WordEntryTable();
        this.thirdEntries = new EntryTable();
    }
    /**
     * headerSize is compared with the bytes consumed since the stream position on entry. The
     * result turns false at the first failed table read, and no later table is read after that.
     */
    public boolean read(ByteArrayReader stream, int headerSize) {
        boolean result = true;
        int startingPosition = stream.position();
        result = this.nestedTable.read(stream) && this.firstEntries.read(stream);
        // the remaining tables are only read while the record has bytes left
        if ((stream.position() - startingPosition) < headerSize) {
            // Example: with headerSize 8 and the first two tables using 8 bytes, 8 < 8 is false
            // and these four reads are skipped.
            boolean offset6 = result && this.charTable.read(stream);
            boolean offset10 = offset6 && this.secondEntries.read(stream);
            boolean offset14 = offset10 && this.wordTable.read(stream);
            boolean offset18 = offset14 && this.thirdEntries.read(stream);
            result = offset18;
        }
        return result;
    }
    /**
     * Writes all six tables, however many were read. It stops at the first write that fails.
     */
    public boolean write(BufferWriter stream) {
        return this.nestedTable.write(stream) && this.firstEntries.write(stream) && this.charTable.write(stream) && this.secondEntries.write(stream) && this.wordTable.write(stream) && this.thirdEntries.write(stream);
    }
    @Override
    public void release() {
        if (this.nestedTable != null) {
            this.nestedTable.dispose();
            this.nestedTable = null;
        }
        if (this.firstEntries != null) {
            this.firstEntries.dispose();
            this.firstEntries = null;
        }
        if (this.charTable != null) {
            this.charTable.dispose();
            this.charTable = null;
        }
        if (this.secondEntries != null) {
            this.secondEntries.dispose();
            this.secondEntries = null;
        }
        if (this.wordTable != null) {
            this.wordTable.dispose();
            this.wordTable = null;
        }
        if (this.thirdEntries != null) {
            this.thirdEntries.dispose();
            this.thirdEntries = null;
        }
    }
}
