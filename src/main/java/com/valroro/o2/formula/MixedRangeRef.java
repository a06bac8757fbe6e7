/*
 * Stores a two-corner range whose columns are ShortIndexFlagsRecord values, cast from short to
 * char when used. Each coordinate is combined with a base offset only when its own flag bit is
 * set: bit 15 for rows and bit 14 for columns. The same per-coordinate bit decides which stored
 * values a slide may overwrite. Reading and writing handle start row, end row, start column and
 * end column in that order.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class MixedRangeRef extends Node {
    public CellRef2 startRef;
    public CellRef2 endRef;
    public ShortIndexFlagsRecord startFlags;
    public ShortIndexFlagsRecord endFlags;
    public MixedRangeRef() {
        this.startRef = null;
        this.endRef = null;
        this.startFlags = null;
        this.endFlags = null;
        this.startRef = new CellRef2();
        this.endRef = new CellRef2();
        this.startFlags = new ShortIndexFlagsRecord();
        this.endFlags = new ShortIndexFlagsRecord();
    }
    /**
     * x and y are the column and row bases. For example, with only startFlags.flagBit15 set, just
     * the start row is combined with y; the other three coordinates are formatted as stored, and
     * the negated bits go to RangeRef.
     */
    public MutableString toRelativeRange(char x, char y) {
        char startRow = this.startRef.value;
        char endRow = this.endRef.value;
        char startCol = (char) this.startFlags.value;
        char endCol = (char) this.endFlags.value;
        char sR = this.startFlags.flagBit15 ? FormulaNode.wrapIndex(y, (short)startRow, '\uffff') : startRow;
        char eR = this.endFlags.flagBit15 ? FormulaNode.wrapIndex(y, (short)endRow, '\uffff') : endRow;
        char sC = this.startFlags.flagBit14 ? FormulaNode.wrapIndex(x, (short)startCol, '\u00ff') : startCol;
        char eC = this.endFlags.flagBit14 ? FormulaNode.wrapIndex(x, (short)endCol, '\u00ff') : endCol;
        RangeRef ref = new RangeRef(1);
        ref.set(sC, sR, eC, eR, this.startFlags.flagBit14 == false, this.startFlags.flagBit15 == false, this.endFlags.flagBit14 == false, this.endFlags.flagBit15 == false, false, null, false);
        MutableString returnable = ref.format();
        if (ref != null) {
            ref.dispose();
        }
        return returnable;
    }
    public boolean readFrom(RecordReader stream) {
        boolean returnable = this.startRef.readFrom(stream) && this.endRef.readFrom(stream) && this.startFlags.read(stream) && this.endFlags.read(stream);
        return returnable;
    }
    public boolean writeTo(BiffWriter stream) {
        boolean returnable = this.startRef.writeTo(stream) && this.endRef.writeTo(stream) && this.startFlags.write(stream) && this.endFlags.write(stream);
        return returnable;
    }
    /**
     * Returns false only when oldRange overlaps both combined corners; otherwise it returns true,
     * whether or not anything moved.
     */
    public boolean slideWithKeys(TextRange2 oldRange, char dx, char dy) {
        char startRow = this.startRef.value;
        char endRow = this.endRef.value;
        char startCol = (char) this.startFlags.value;
        char endCol = (char) this.endFlags.value;
        // The combined coordinates feed only the overlap and shift calls; the stored fields are
        // not touched here.
        if (this.startFlags.flagBit15) {
            startRow = FormulaNode.wrapIndex(dy, (short)startRow, '\uffff');
        }
        if (this.endFlags.flagBit15) {
            endRow = FormulaNode.wrapIndex(dy, (short)endRow, '\uffff');
        }
        if (this.startFlags.flagBit14) {
            startCol = FormulaNode.wrapIndex(dx, (short)startCol, '\u00ff');
        }
        if (this.endFlags.flagBit14) {
            endCol = FormulaNode.wrapIndex(dx, (short)endCol, '\u00ff');
        }
        boolean __returnValue = true;
        if (oldRange.overlapsBoth(startCol, startRow, endCol, endRow)) {
            __returnValue = false;
        }
        else {
            ByteSink startRowSink = new ByteSink(startRow);
            ByteSink startColSink = new ByteSink(startCol);
            ByteSink endRowSink = new ByteSink(endRow);
            ByteSink endColSink = new ByteSink(endCol);
            // Start values are written back only when shiftCorners returns true, and only for
            // coordinates whose flag bit is clear, so flagged offsets keep their stored value.
            if (oldRange.shiftCorners(startColSink, startRowSink, endColSink, endRowSink)) {
                if (!this.startFlags.flagBit15) {
                    this.startRef.value = startRowSink.get();
                }
                if (!this.startFlags.flagBit14) {
                    this.startFlags.value = (short)startColSink.get();
                }
            }
            // The end corner is tested with intersects on the combined end coordinates from before
            // the shift. When that test passes, it takes the sink values left by the shift call,
            // under the same clear-bit rule.
            if (oldRange.intersects(endCol, endRow)) {
                if (!this.endFlags.flagBit15) {
                    this.endRef.value = endRowSink.get();
                }
                if (!this.endFlags.flagBit14) {
                    this.endFlags.value = (short)endColSink.get();
                }
            }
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
