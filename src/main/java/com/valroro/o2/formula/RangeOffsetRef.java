/*
 * Stores one cell as a CellRef2 row and a CharIndexFlagsRecord column with two flag bits. It
 * formats the cell as text, reads and writes the row before the column, and checks the cell
 * against a TextRange2. canAccept shifts the stored coordinates. slideWithKeys first combines them
 * with dx and dy, but only when both flag bits are set.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class RangeOffsetRef extends Node {
    public CellRef2 ref;
    public CharIndexFlagsRecord flags;
    public RangeOffsetRef() {
        this.ref = null;
        this.flags = null;
        this.ref = new CellRef2();
        this.flags = new CharIndexFlagsRecord();
    }
    /**
     * Formats through BuiltinNumberFormats.currencyFormat with the row, the column and both flag
     * bits negated.
     */
    public MutableString toRange() {
        MutableString currency = BuiltinNumberFormats.currencyFormat(this.ref.value, this.flags.value, this.flags.flagBit15 == false, this.flags.flagBit14 == false);
        return currency;
    }
    /**
     * This overload reads the row and then the flags record; the BiffWriter overload writes them
     * in the same order.
     */
    public boolean matches(RecordReader stream) {
        boolean returnable = this.ref.readFrom(stream) && this.flags.read(stream);
        return returnable;
    }
    public boolean matches(BiffWriter stream) {
        boolean returnable = this.ref.writeTo(stream) && this.flags.write(stream);
        return returnable;
    }
    /**
     * Returns false only when oldRange overlaps the cell; otherwise true, with the stored values
     * replaced only if shiftBoth returns true.
     */
    @Override
    public boolean canAccept(TextRange2 oldRange) {
        boolean returnable = true;
        ByteSink refRef = new ByteSink(this.ref.value);
        ByteSink refFlags = new ByteSink(this.flags.value);
        if (oldRange.overlaps(refFlags.get(), refRef.get())) {
            returnable = false;
        }
        else {
            if (oldRange.shiftBoth(refFlags, refRef)) {
                this.ref.value = refRef.get();
                this.flags.value = refFlags.get();
            }
        }
        return returnable;
    }
    /**
     * When either flag bit is clear, dx and dy are not used and canAccept decides.
     */
    public boolean slideWithKeys(TextRange2 oldRange, char dx, char dy) {
        boolean __returnValue = true;
        if (this.flags.flagBit15 && this.flags.flagBit14) {
            char iData = this.ref.value;
            char newRef = FormulaNode.wrapIndex(dy, (short)iData, '\uffff');
            char newFlags = FormulaNode.wrapIndex(dx, (short)this.flags.value, '\u00ff');
            if (oldRange.overlaps(newFlags, newRef)) {
                __returnValue = false;
            }
            else {
                ByteSink refRef = new ByteSink(newRef);
                ByteSink refFlags = new ByteSink(newFlags);
                // After a successful shift the sink values are discarded. Each stored part gains
                // the range's delta when the range's top or left lies between dy or dx and the
                // combined value; for example, dx 1, left 3 and combined column 4 give 1 < 3 <= 4,
                // so getDx is added.
                if (oldRange.shiftBoth(refFlags, refRef)) {
                    char topN = oldRange.getTop();
                    if ((((dy < topN) && topN <= newRef) || (newRef < topN) && topN <= dy)) {
                        this.ref.value = (char) (this.ref.value + oldRange.getDy());
                    }
                    char leftN = oldRange.getLeft();
                    if ((((dx < leftN) && leftN <= newFlags) || (newFlags < leftN) && leftN <= dx)) {
                        this.flags.value = (char) (this.flags.value + oldRange.getDx());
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
     * Disposes and nulls both parts, so a second call does nothing.
     */
    @Override
    public void release() {
        if (this.ref != null) {
            this.ref.dispose();
            this.ref = null;
        }
        if (this.flags != null) {
            this.flags.dispose();
            this.flags = null;
        }
    }
}
