package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * Base of the records a programmable tag selects by name (the ___PPT9/10/11 bodies, the document
 * and slide containers) and the reader of the tag name itself. The header is the one the parent
 * read; readAtom and writeAtom run the body through readRecord/load and writeRecord/save, which
 * the subclasses override under either name.
 */
class StringRecord2 extends GroupShape {

    public BlankRecord header;
    /** The tag name read by selectChild: header.length bytes of UTF-16. */
    public UnicodeText text;

    public StringRecord2() {
        super((byte) 0, (char) 0, (char) 0);
        this.header = this.shapeProps;
        this.text = null;
    }

    public void setHeader(ShapeGeometry value) {
        setContext(value);
    }

    public boolean selectChild(ByteArrayReader reader, ShapeContext context) {
        this.text = new UnicodeText();
        return this.text.readFrom(reader, (char) (this.header.length / 2));
    }

    public int recordSize() {
        return getSize();
    }

    /** Reads the tag name (its header read by readAtomChecked); the subclasses then read the tag's data. */
    public boolean readRecord(ByteArrayReader reader, IdCounter context) {
        return selectChild(reader, (ShapeContext) context);
    }

    public boolean writeRecord(BufferWriter writer, ShapeContext context) {
        return true;
    }

    public boolean load(ByteArrayReader reader, IdCounter context) {
        return readRecord(reader, context);
    }

    public boolean save(BufferWriter writer, ShapeContext context) {
        return writeRecord(writer, context);
    }

    public void applyBuildTo(ShapeContainer shape) {
    }

    @Override
    public int getRecordVersion() {
        return recordSize();
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        return load(reader, context);
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        return save(writer, (ShapeContext) context);
    }

    @Override
    public void dispose() {
        if (this.text != null) {
            this.text.release();
            this.text = null;
        }
    }
}
