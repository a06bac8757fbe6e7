/*
 * Record that always owns one TextStyleList9 child, created in the constructor, and reads, writes
 * and sizes it after the inherited record data.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SingleChildRecord extends StringRecord2 {
    public TextStyleList9 dataChild = null;

    public SingleChildRecord() {
        this.dataChild = new TextStyleList9();
    }

    @Override
    public int getSize() {
        return super.getSize() + this.dataChild.getSize();
    }

    @Override
    public boolean readRecord(ByteArrayReader reader, IdCounter context) {
        ShapeContext shapeContext = (ShapeContext) context;
        boolean z = super.readRecord(reader, shapeContext) && this.header.read(reader);
        // The child is read only if the base record and header were read.
        return z && this.dataChild.readAtomChecked(reader, shapeContext);
    }

    @Override
    public boolean writeRecord(BufferWriter writer, ShapeContext context) {
        // Base record data is written first, and the child only if that succeeded.
        return super.writeRecord(writer, context) && this.dataChild.writeAtomOptional(writer, context);
    }

    @Override
    public void dispose() {
        if (this.dataChild != null) {
            this.dataChild.dispose();
            this.dataChild = null;
        }
    }
}
