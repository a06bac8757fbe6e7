/*
 * Stores one cell as a CellRef2 row and a CharIndexFlagsRecord column, reads and writes them in
 * that order, and shifts the cell against a TextRange2.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteSink;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ScalarRangeRef extends Node {
    public CellRef2 ref;
    public CharIndexFlagsRecord flags;
    public ScalarRangeRef() {
        this.ref = null;
        this.flags = null;
        this.ref = new CellRef2();
        this.flags = new CharIndexFlagsRecord();
    }
    public boolean readFrom(RecordReader stream) {
        boolean _return = this.ref.readFrom(stream) && this.flags.read(stream);
        return _return;
    }
    public boolean writeTo(BiffWriter stream) {
        boolean returnable = this.ref.writeTo(stream) && this.flags.write(stream);
        return returnable;
    }
    /**
     * Returns false only when intersectRange overlaps the cell; otherwise true. The stored values
     * are replaced from the sinks only when shiftBoth returns true.
     */
    public boolean slideWithKeys(TextRange2 intersectRange, char dx, char dy) {
        boolean returnable = true;
        ByteSink valueSink = new ByteSink(this.ref.value);
        ByteSink flagsSink = new ByteSink(this.flags.value);
        if (intersectRange.overlaps(flagsSink.get(), valueSink.get())) {
            returnable = false;
        }
        else {
            if (intersectRange.shiftBoth(flagsSink, valueSink)) {
                this.ref.value = valueSink.get();
                this.flags.value = flagsSink.get();
            }
        }
        return returnable;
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
