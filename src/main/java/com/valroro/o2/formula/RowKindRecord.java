/*
 * A GroupShape atom laid out as a 2-byte row kind, a CharTriple payload and 26 trailing bytes.
 * readAtom and writeAtom handle the fields in that order, and getRecordVersion returns 2 + the
 * payload size + 26, matching the bytes they cover.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class RowKindRecord extends GroupShape {

  public char rowKind = 0;
  public CharTriple payload = null;

  public RowKindRecord() {
    super((byte) 0,
      (char) 0,
      (char) 0);
    this.rowKind = 0;

    this.payload = new CharTriple();
  }

  @Override
  public int getRecordVersion() {
    return 2 + this.payload.getRecordSize() + 26;
  }

  @Override
  public boolean readAtom(final ByteArrayReader input, final IdCounter counter) {
    boolean result = true;
    final ShapeContext verInfo = (ShapeContext) counter;

    this.rowKind = ArchiveCodec.readChar2(input);
    // The trailing bytes are skipped even when the payload read fails.
    result &= this.payload.readRecord(input, verInfo);
    // 26 trailing bytes are skipped
    input.skip(13 * 2);
    return result;
  }

  @Override
  public boolean writeAtom(final BufferWriter output, final IdCounter counter) {
    boolean result = true;
    final ShapeContext verInfo = (ShapeContext) counter;

    result = ArchiveCodec.writeCharToStream(output, this.rowKind) && this.payload.write(output, verInfo);
    // Thirteen 2-byte zero chars make up the 26 bytes that readAtom skips; whatever was read there
    // is not kept.
    for (int i = 0; 13 > i; i++)
      ArchiveCodec.writeCharToStream(output, '\0');

    return result;
  }

  @Override
  public void releaseMembers() {
    if (this.payload != null) {
      this.payload.release();
      this.payload = null;
    }
  }

}
