/*
 * Stores one cell as a CellRef2 row and a ShortIndexFlagsRecord column. The column record's bit 15
 * governs the row and its bit 14 the column. It formats the cell relative to a base position and
 * reads and writes the row before the column. It also shifts the cell against a TextRange2,
 * rewriting only the parts whose bit is clear.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class RowRangeRef extends Node {
    public CellRef2 rowRef;
    public ShortIndexFlagsRecord colRef;
    public RowRangeRef() {
        this.rowRef = null;
        this.colRef = null;
        this.rowRef = new CellRef2();
        this.colRef = new ShortIndexFlagsRecord();
    }
    /**
     * When a bit is set, that coordinate is combined through wrapIndex with y for the row or x for
     * the column; the negated bits are passed to currencyFormat.
     */
    public MutableString toRelativeRange(char x, char y) {
        char row = this.rowRef.value;
        char colValue = (char) this.colRef.value;
        char rC = this.colRef.flagBit15 ? FormulaNode.wrapIndex(y, (short)row, '\uffff') : row;
        char cC = this.colRef.flagBit14 ? FormulaNode.wrapIndex(x, (short)colValue, '\u00ff') : colValue;
        boolean r = this.colRef.flagBit15 == false;
        boolean c = this.colRef.flagBit14 == false;
        MutableString outputString = BuiltinNumberFormats.currencyFormat(rC, cC, r, c);
        return outputString;
    }
    public boolean readFrom(RecordReader stream) {
        boolean result = this.rowRef.readFrom(stream) && this.colRef.read(stream);
        return result;
    }
    public boolean writeTo(BiffWriter stream) {
        boolean result = this.rowRef.writeTo(stream) && this.colRef.write(stream);
        return result;
    }
    /**
     * Returns false only when the combined cell overlaps intersectRange; otherwise it returns
     * true.
     */
    public boolean slideWithKeys(TextRange2 intersectRange, char dx, char dy) {
        char startRow = this.rowRef.value;
        char endRow = (char) this.colRef.value;
        char sR = this.colRef.flagBit15 ? FormulaNode.wrapIndex(dy, (short)startRow, '\uffff') : startRow;
        char eR = this.colRef.flagBit14 ? FormulaNode.wrapIndex(dx, (short)endRow, '\u00ff') : endRow;
        if (intersectRange.overlaps(eR, sR)) {
            return false;
        }
        ByteSink bbRowRef = new ByteSink(sR);
        ByteSink bbColRef = new ByteSink(eR);
        // After a successful shift, a part whose bit is set keeps its stored value; for example,
        // with only bit 14 set, just the row is rewritten.
        if (intersectRange.shiftBoth(bbColRef, bbRowRef)) {
            if (!this.colRef.flagBit15) {
                this.rowRef.value = bbRowRef.get();
            }
            if (!this.colRef.flagBit14) {
                this.colRef.value = (short)bbColRef.get();
            }
        }
        return true;
    }
    @Override
    public void release() {
        if (this.rowRef != null) {
            this.rowRef.dispose();
            this.rowRef = null;
        }
        if (this.colRef != null) {
            this.colRef.dispose();
            this.colRef = null;
        }
    }
}
