/*
 * Container that may begin with a StyleTextProp11Atom, kept as styleChild, followed by generic
 * children handled through readRange and needsWrite. readRecord peeks at the first child header to
 * see whether that atom is present. It then rewinds one header before handing off to readRange.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class StyleTextPropContainer extends StringRecord2 {
    public TextStyleList11 styleChild = null;

    public StyleTextPropContainer() {
        this.styleChild = null;
    }

    @Override
    public int getSize() {
        int size = super.getSize();
        if (this.styleChild != null) {
            size += this.styleChild.getSize();
        }
        return size + getAtomType();
    }

    @Override
    public boolean readRecord(ByteArrayReader reader, IdCounter context) {
        reader.position();
        ShapeContext shapeContext = (ShapeContext) context;
        boolean headerRead = super.readRecord(reader, shapeContext) && this.header.read(reader);
        // The generic children are measured from here, so readRange compares header.length
        // against the bytes after this record's own header.
        int position = reader.position();
        // One BlankRecord serves both header reads below and is disposed before returning.
        BlankRecord childHeader = new BlankRecord();
        boolean z = headerRead && childHeader.read(reader);
        if (childHeader.recordType == (char) PptConstants.RecordType.RT_StyleTextProp11Atom.getCode()) {
            this.styleChild = new TextStyleList11();
            this.styleChild.setContext(childHeader);
            // After the atom, the next child header is read so that the shared rewind below has a
            // header to undo.
            z = z && this.styleChild.readAtom(reader, shapeContext) && childHeader.read(reader);
        }
        // Steps back one header length. Without a style atom this returns to the peeked header;
        // with one, it returns to the end of the atom.
        reader.skip(-BlankRecord.headerSize());
        if (childHeader != null) {
            childHeader.dispose();
        }
        return z && readRange(reader, shapeContext, position, this.header.length);
    }

    @Override
    public boolean writeRecord(BufferWriter writer, ShapeContext context) {
        boolean writeRecord = super.writeRecord(writer, context);
        if (this.styleChild != null) {
            writeRecord = writeRecord && this.styleChild.writeAtomOptional(writer, context);
        }
        // needsWrite runs only if the base record and the style atom were written.
        return writeRecord && needsWrite(writer, context);
    }

    @Override
    public void dispose() {
        if (this.styleChild != null) {
            this.styleChild.dispose();
            this.styleChild = null;
        }
    }
}
