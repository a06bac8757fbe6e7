/*
 * Record that may read one HeaderFooterDefaultsAtom child after its own header; it sizes and
 * writes only that child, and only when one is present.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class LengthBoundChildRecord extends StringRecord2 {
    public HeaderFooterDefaultsAtom lengthChild = null;

    public LengthBoundChildRecord() {
        this.lengthChild = null;
    }

    @Override
    public int getSize() {
        int i = 0;
        if (this.lengthChild != null) {
            i = 0 + this.lengthChild.getSize();
        }
        return i;
    }

    @Override
    public boolean readRecord(ByteArrayReader reader, IdCounter context) {
        reader.position();
        ShapeContext shapeContext = (ShapeContext) context;
        boolean z = super.readRecord(reader, shapeContext) && this.header.read(reader);
        // position is taken right after the header, so the difference below is 0 here. The child
        // is therefore read exactly when header.length is positive, and for a length of 0
        // lengthChild stays null.
        int position = reader.position();
        if (reader.position() - position < this.header.length) {
            this.lengthChild = new HeaderFooterDefaultsAtom();
            return z && this.lengthChild.readAtomChecked(reader, shapeContext);
        }
        return z;
    }

    @Override
    public boolean writeRecord(BufferWriter writer, ShapeContext context) {
        // A record without a child writes nothing and succeeds.
        return this.lengthChild == null || this.lengthChild.writeAtomOptional(writer, context);
    }

    @Override
    public void dispose() {
        if (this.lengthChild != null) {
            this.lengthChild.dispose();
            this.lengthChild = null;
        }
    }
}
