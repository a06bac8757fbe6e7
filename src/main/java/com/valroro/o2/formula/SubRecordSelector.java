package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SubRecordSelector extends SelectableRecord {
  public SubRecordSelector() {
  }

  @Override
  public boolean readAtom(final ByteArrayReader input, final IdCounter counter) {
    // Peeks at the 2-byte record type and rewinds, so super.readAtom parses the whole record from its
    // start.
    this.shapeProps.recordType = ArchiveCodec.readChar2(input);
    input.rewind(2);
    return super.readAtom(input, counter);
  }

  @Override
  public boolean selectChild(final ByteArrayReader buff, final ShapeContext verInfo) {
    // Types 0 and 1 have dedicated classes. Any other type falls back to BinaryDataRecord2, keeping
    // version, instance and type from the header.
    switch (this.shapeProps.recordType) {
      case 0:
        this.child = new RowKindRecord();
        break;

      case 1:
        this.child = new StyleRecord();
        break;

      default:
        this.child = new BinaryDataRecord2(this.shapeProps.version, this.shapeProps.instance, this.shapeProps.recordType);
        break;
    }
    return true;
  }

  /** Reads the sub-record from its type field on (the body of a CellRecord2). */
  public boolean read(final ByteArrayReader input, final IdCounter counter) {
    return readAtom(input, counter);
  }

  /** Writes the selected sub-record; the mirror of read. */
  public boolean matchRecord(final BufferWriter output, final ShapeContext verInfo) {
    return writeAtom(output, verInfo);
  }
}
