package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteSink;
import com.valroro.text.NodeList;

class RecordBlock extends BaseValue {
    public NodeList cells;
    public CharacterStyleAtom builder;

    public RecordBlock() {
        this.cells = ArchiveCodec.getDefaultState();
        this.builder = null;
    }

    /**
     * The same value goes to the builder's indent and to the flags of every cell.
     */
    public void setPrefix(char value) {
        if (this.builder == null)
            this.builder = new CharacterStyleAtom();
        this.builder.setIndent(value);

        int count = ArchiveCodec.sizeOf(cells);
        for (int i = 0; i < count; i++) {
            CellHolder cell = (CellHolder) ArchiveCodec.itemAt2(cells, i);
            cell.setFlags(value);
        }
    }

    /**
     * Example: margins 3 and 8 set left 3 and right 7 and return true. Equal margins mean no
     * cells, so it returns false and leaves both sinks unchanged. A null sink is skipped.
     */
    public boolean getBounds(ByteSink left, ByteSink right) {
        boolean result = (this.builder.getRightMargin() > this.builder.getLeftMargin());
        if (result) {
            if (left != null)
                left.setValue(this.builder.getLeftMargin());
            if (right != null)
                right.setValue((char) (this.builder.getRightMargin() - 1));
        }
        return result;
    }

    public CharacterStyleAtom getBuilder() {
        return this.builder;
    }

    public void writeBit(boolean value) {
        this.ensureBuilder();
        this.builder.setFlag(32, value);
    }

    public void writeFlag(short num, Constants.TriState state) {
        ensureBuilder();

        this.builder.setSpaceBefore((char) num);

        if (state != Constants.TriState._invalid_bool)
            this.builder.setHasShadow(state == Constants.TriState._true);
    }

    /**
     * Flag 128 marks the font index as set; getDefaultFormat checks it.
     */
    public void writeChar(char value) {
        this.builder.setFontIndex(value);
        this.builder.setFlag(128, true);
    }

    /** The XF index new cells of the row get: the row's own (set by writeChar) or the default 15. */
    public char getDefaultFormat() {
        return this.builder != null && this.builder.hasFlag(128) ? this.builder.getFontIndex() : (char) 15;
    }

    public char getStart() {
        return this.builder.getIndent();
    }

    public char getEnd() {
        return this.builder.getFontIndex();
    }

    public ArrayValue getCells() {
        return this.cells;
    }

    /**
     * Scans for the first cell whose value is equal or larger. With values 2, 5, 9, inserting 7
     * goes in at index 2 and 12 is appended. Inserting 5 matches index 1, where insertAt is used
     * and release is then called on the new cell.
     */
    public void insertCell(CellHolder cell) {
        int key = cell.getValue();
        int index = -1;
        int count = ArchiveCodec.sizeOf(cells);
        boolean flag = false;
        for (int i = 0; i < count; i++) {
            int val = ((CellHolder) ArchiveCodec.itemAt2(cells, i)).getValue();
            if (val == key) {
                flag = true;
                index = i;
                break;
            }
            if (val > key) {
                index = i;
                break;
            }
        }

        if (index == -1)
            ArchiveCodec.appendItem(this.cells, cell, false);
        else if (flag) {
            ArchiveCodec.insertAt(this.cells, cell, index);
            if (cell != null)
                cell.release();
        } else
            ArchiveCodec.setOrInsertAt(this.cells, cell, index, false);
    }

    /**
     * Removes values in [startSpan, startSpan + spanCount), walking backwards so no entry is
     * skipped; start 4 with count 3 removes 4, 5 and 6.
     */
    public void removeRange(char startSpan, char spanCount) {
        int count = ArchiveCodec.countItems(cells);
        for (int i = count - 1; i >= 0; i--) {
            int index = ((CellHolder) ArchiveCodec.itemAt2(cells, i)).getValue();
            if ((startSpan <= index) && (index < startSpan + spanCount))
                ArchiveCodec.removeAt(this.cells, i, true);
        }
    }

    /**
     * Adds span to each value at or past start, wrapping through char, then takes the margins from
     * all cells: left is the smallest value, right is the largest plus one. Example: cells 1, 4, 6
     * with start 4 and span 2 become 1, 6, 8, giving margins 1 and 9. An empty row gets 0 and 0,
     * which getBounds treats as empty.
     */
    public void shiftRange(char start, short span) {
        if (ArchiveCodec.isZero(cells)) {
            this.builder.setLeftMargin((char) 0);
            this.builder.setRightMargin((char) 0);
        } else {
            int startPos = 0xffff;
            int endPos = 0;
            int count = ArchiveCodec.sizeOf(cells);
            for (int i = 0; i < count; i++) {
                CellHolder cell = (CellHolder) ArchiveCodec.itemAt2(cells, i);
                int val = cell.getValue();
                if (val >= start) {
                    val = (char) (val + span);
                    cell.setValue((char) val);
                }
                if (val < startPos)
                    startPos = val;
                if (val > endPos)
                    endPos = val;
            }
            this.builder.setLeftMargin((char) startPos);
            this.builder.setRightMargin((char) (endPos + 1));
        }
    }

    public boolean readFrom(CharValue cellKey, RecordReader reader, int size) {
        // Always parses into a new builder rather than the existing one.
        this.builder = new CharacterStyleAtom();
        return this.builder.readAndMatch(cellKey, reader, size);
    }

    @Override
    public void dispose() {
        ArchiveCodec.releaseChildren(this.cells);
        if (cells != null) {
            cells.release();
            cells = null;
        }
        if (this.builder != null) {
            this.builder.release();
            builder = null;
        }
    }

    public boolean writeTo(CharValue cellKey, BiffWriter writer) {
        boolean success = this.builder.matchPrefix('\u0208', cellKey, writer);
        return success;
    }

    /**
     * Stops at the first failing cell and returns false.
     */
    public boolean writeCells(Worksheet2 sheet, CharValue cellKey, BiffWriter writer) {
        boolean success = true;
        int count = ArchiveCodec.sizeOf(cells);
        for (int i = 0; i < count; i++) {
            CellHolder cell = (CellHolder) ArchiveCodec.itemAt2(cells, i);
            success = cell.writeRecord(sheet, cellKey, writer);
            if (!success)
                break;
        }
        return success;
    }

    public void ensureBuilder() {
        if (this.builder == null) {
            this.builder = new CharacterStyleAtom();
            this.builder.setSpaceBefore('\u012c');
        }
    }

    /**
     * Removes and returns the first cell with this value, or null; unlike findCell, it scans the
     * whole list.
     */
    public CellHolder takeCell(int startSpan) {
        int count = ArchiveCodec.sizeOf(cells);
        for (int i = 0; i < count; i++) {
            CellHolder cell = (CellHolder) ArchiveCodec.itemAt2(cells, i);
            if (cell.getValue() == startSpan)
                return (CellHolder) ArchiveCodec.removeAt(this.cells, i, false);
        }
        return null;
    }

    /**
     * Relies on the ascending order kept by insertCell to stop at the first larger value.
     */
    public CellHolder findCell(char startSpan) {
        int count = ArchiveCodec.sizeOf(cells);
        for (int i = 0; i < count; i++) {
            CellHolder cell = (CellHolder) ArchiveCodec.itemAt2(cells, i);
            int index = cell.getValue();
            if (index == startSpan)
                return cell;
            if (index > startSpan)
                return null;
        }
        return null;
    }
}
