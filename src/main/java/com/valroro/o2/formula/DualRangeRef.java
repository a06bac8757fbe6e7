/*
 * Stores a two-corner cell range. The row of each corner is a CellRef2, and the column is the
 * value of a CharIndexFlagsRecord that also carries flag bits 14 and 15. The range is turned into
 * text through a temporary RangeRef, and its four parts are read and written in one fixed order.
 * It is checked against a TextRange2: if that range overlaps both corners the call fails,
 * otherwise the corners may be shifted. slideWithKeys first combines the corners with dx and dy,
 * but only when all four flag bits are set.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class DualRangeRef extends Node {
    /**
     * Row of the start corner; its column is startFlags.value.
     */
    public CellRef2 startRef;
    public CellRef2 endRef;
    /**
     * Column of the start corner, plus the flag bits that are passed negated to RangeRef and that
     * choose the slide path.
     */
    public CharIndexFlagsRecord startFlags;
    public CharIndexFlagsRecord endFlags;
    public DualRangeRef() {
        this.startRef = null;
        this.endRef = null;
        this.startFlags = null;
        this.endFlags = null;
        this.startRef = new CellRef2();
        this.endRef = new CellRef2();
        this.startFlags = new CharIndexFlagsRecord();
        this.endFlags = new CharIndexFlagsRecord();
    }
    /**
     * Passes columns, rows and the negated flag bits to a temporary RangeRef, formats it, and
     * disposes it before returning the text.
     */
    public MutableString toRange() {
        RangeRef ref = new RangeRef(1);
        ref.set(this.startFlags.value, this.startRef.value, this.endFlags.value, this.endRef.value, this.startFlags.flagBit14 == false, this.startFlags.flagBit15 == false, this.endFlags.flagBit14 == false, this.endFlags.flagBit15 == false, false, null, false);
        MutableString rangeStr = ref.format();
        if (ref != null) {
            ref.dispose();
        }
        return rangeStr;
    }
    /**
     * Reads start row, end row, start column record, then end column record. writeTo keeps the
     * same order, and a failed part stops the rest.
     */
    public boolean readFrom(RecordReader stream) {
        return this.startRef.readFrom(stream) && this.endRef.readFrom(stream) && this.startFlags.read(stream) && this.endFlags.read(stream);
    }
    public boolean writeTo(BiffWriter stream) {
        return this.startRef.writeTo(stream) && this.endRef.writeTo(stream) && this.startFlags.write(stream) && this.endFlags.write(stream);
    }
    /**
     * Returns false only when oldRange overlaps both corners; otherwise it returns true. The
     * ByteSinks carry the coordinates in and the shifted values out, and they are stored only when
     * the shift call returns true.
     */
    @Override
    public boolean canAccept(TextRange2 oldRange) {
        boolean __returnValue = true;
        ByteSink startRow = new ByteSink(this.startRef.value);
        ByteSink endRow = new ByteSink(this.endRef.value);
        ByteSink startCol = new ByteSink(this.startFlags.value);
        ByteSink endCol = new ByteSink(this.endFlags.value);
        // A wrapped range uses the flagged overlap and shift calls, which also receive the four
        // flag bits.
        if (oldRange.isWrapped()) {
            boolean startAbsCol = this.startFlags.flagBit14;
            boolean startAbsRow = this.startFlags.flagBit15;
            boolean endAbsCol = this.endFlags.flagBit14;
            boolean endAbsRow = this.endFlags.flagBit15;
            if (oldRange.overlapsBothFlagged(startCol.get(), startRow.get(), endCol.get(), endRow.get(), startAbsCol, startAbsRow, endAbsCol, endAbsRow)) {
                __returnValue = false;
            }
            else {
                if (oldRange.shiftCornersFlagged(startCol, startRow, endCol, endRow, startAbsCol, startAbsRow, endAbsCol, endAbsRow)) {
                    this.startRef.value = startRow.get();
                    this.startFlags.value = startCol.get();
                    this.endRef.value = endRow.get();
                    this.endFlags.value = endCol.get();
                    __returnValue = true;
                }
            }
        }
        else {
            if (oldRange.overlapsBoth(startCol.get(), startRow.get(), endCol.get(), endRow.get())) {
                __returnValue = false;
            }
            else {
                if (oldRange.shiftCorners(startCol, startRow, endCol, endRow)) {
                    this.startRef.value = startRow.get();
                    this.startFlags.value = startCol.get();
                    this.endRef.value = endRow.get();
                    this.endFlags.value = endCol.get();
                    __returnValue = true;
                }
            }
        }
        return __returnValue;
    }
    /**
     * dx and dy come into play only when all four flag bits are set; every other combination falls
     * back to canAccept.
     */
    public boolean slideWithKeys(TextRange2 oldRange, char dx, char dy) {
        boolean __returnValue = true;
        if ((this.startFlags.flagBit15 && this.startFlags.flagBit14 && this.endFlags.flagBit15) && this.endFlags.flagBit14) {
            char startRow = this.startRef.value;
            char endRow = this.endRef.value;
            char startCol = this.startFlags.value;
            char endCol = this.endFlags.value;
            // Rows are combined with dy through wrapIndex using 0xFFFF, and columns with dx using
            // 0xFF.
            char newStartRow = FormulaNode.wrapIndex(dy, (short)startRow, '\uffff');
            char newEndRow = FormulaNode.wrapIndex(dy, (short)endRow, '\uffff');
            char newStartCol = FormulaNode.wrapIndex(dx, (short)startCol, '\u00ff');
            char newEndCol = FormulaNode.wrapIndex(dx, (short)endCol, '\u00ff');
            if (oldRange.overlapsBoth(newStartCol, newStartRow, newEndCol, newEndRow)) {
                __returnValue = false;
            }
            else {
                ByteSink startRowSink = new ByteSink(newStartRow);
                ByteSink startColSink = new ByteSink(newStartCol);
                ByteSink endRowSink = new ByteSink(newEndRow);
                ByteSink endColSink = new ByteSink(newEndCol);
                // The sink values are not stored here. Each stored offset instead gains the
                // range's delta when the range's top or left edge lies between dx or dy and the
                // combined coordinate.
                if (oldRange.shiftCorners(startColSink, startRowSink, endColSink, endRowSink)) {
                    char topN = oldRange.getTop();
                    // Example: dy 2, top 5 and a combined start row of 7 give 2 < 5 <= 7, so getDy
                    // is added; a combined row of 4 passes neither test and stays.
                    if ((((dy < topN) && topN <= newStartRow) || (newStartRow < topN) && topN <= dy)) {
                        // The cast back to char wraps the sum modulo 65536.
                        this.startRef.value = (char) (this.startRef.value + oldRange.getDy());
                    }
                    if ((((dy < topN) && topN <= newEndRow) || (newEndRow < topN) && topN <= dy)) {
                        this.endRef.value = (char) (this.endRef.value + oldRange.getDy());
                    }
                    char leftN = oldRange.getLeft();
                    if ((((dx < leftN) && leftN <= newStartCol) || (newStartCol < leftN) && leftN <= dx)) {
                        this.startFlags.value = (char) (this.startFlags.value + oldRange.getDx());
                    }
                    if ((((dx < leftN) && leftN <= newEndCol) || (newEndCol < leftN) && leftN <= dx)) {
                        this.endFlags.value = (char) (this.endFlags.value + oldRange.getDx());
                    }
                }
            }
        }
        else {
            __returnValue = this.canAccept(oldRange);
        }
        return __returnValue;
    }
    /**
     * Disposes and nulls each part that is still set, so a second call does nothing.
     */
    @Override
    public void release() {
        if (this.startRef != null) {
            this.startRef.dispose();
            this.startRef = null;
        }
        if (this.endRef != null) {
            this.endRef.dispose();
            this.endRef = null;
        }
        if (this.startFlags != null) {
            this.startFlags.dispose();
            this.startFlags = null;
        }
        if (this.endFlags != null) {
            this.endFlags.dispose();
            this.endFlags = null;
        }
    }
}
