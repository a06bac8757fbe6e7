/*
 * Stores one cell as a CellRef2 row and, as its column, the index of a FlagsRecord2. It reads and
 * writes the row before the flags record and shifts the cell against a TextRange2.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteSink;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class SingleRangeRef extends Node {
    public CellRef2 ref;
    public FlagsRecord2 data;
    public SingleRangeRef() {
        this.ref = null;
        this.data = null;
        this.ref = new CellRef2();
        this.data = new FlagsRecord2();
    }
    public boolean readFrom(RecordReader stream) {
        boolean _return = this.ref.readFrom(stream) && this.data.readFlags(stream);
        return _return;
    }
    public boolean writeTo(BiffWriter stream) {
        boolean _return = this.ref.writeTo(stream) && this.data.writeFlags(stream);
        return _return;
    }
    /**
     * Returns false only when oldRange overlaps the cell at column data.index and row ref.value;
     * otherwise true. Both values are taken from the sinks only if shiftBoth returns true.
     */
    public boolean slideWithKeys(TextRange2 oldRange, char dx, char dy) {
        boolean __returnValue = true;
        ByteSink refRef = new ByteSink(this.ref.value);
        ByteSink refData = new ByteSink(this.data.index);
        if (oldRange.overlaps(refData.get(), refRef.get())) {
            __returnValue = false;
        }
        else {
            if (oldRange.shiftBoth(refData, refRef)) {
                this.ref.value = refRef.get();
                this.data.index = refData.get();
            }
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
        if (this.data != null) {
            this.data.dispose();
            this.data = null;
        }
    }
}
