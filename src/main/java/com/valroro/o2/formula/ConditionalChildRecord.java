/*
 * Record with one optional DocFlagsAtom child, read only when the record header reports a positive
 * length; getSize and writeRecord cover that child alone.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ConditionalChildRecord extends StringRecord2 {
    public DocFlagsAtom optionalChild = null;

    public ConditionalChildRecord() {
        this.optionalChild = null;
    }

    @Override
    public int getSize() {
        int i = 0;
        if (this.optionalChild != null) {
            i = 0 + this.optionalChild.getSize();
        }
        return i;
    }

    @Override
    public boolean readRecord(ByteArrayReader reader, IdCounter context) {
        boolean z;
        ShapeContext shapeContext = (ShapeContext) context;
        boolean z2 = super.readRecord(reader, shapeContext) && this.header.read(reader);
        if (this.header.length > 0) {
            this.optionalChild = new DocFlagsAtom();
            z = z2 && this.optionalChild.readAtomChecked(reader, shapeContext);
        } else {
            z = z2;
        }
        return z;
    }

    @Override
    public boolean writeRecord(BufferWriter writer, ShapeContext context) {
        // With no child, nothing is written and true is returned.
        return this.optionalChild == null || this.optionalChild.writeAtomOptional(writer, context);
    }

    @Override
    public void dispose() {
        if (this.optionalChild != null) {
            this.optionalChild.dispose();
            this.optionalChild = null;
        }
    }
}
