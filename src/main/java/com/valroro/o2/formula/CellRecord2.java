/*
 * One cell entry in binary form: a 2-byte flag word whose low bit becomes flagged, a CharTriple
 * header, a type byte, one reserved byte, then a SubRecordSelector body. read and write handle the
 * fields in that same order, getSize adds up their widths, and releaseMembers frees the header and
 * the body.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class CellRecord2 extends BaseValue {

  public boolean flagged = false;
  public CharTriple header = null;
  public byte type = 0;
  public SubRecordSelector body = null;

  public CellRecord2() {
    this.flagged = false;
    this.header = new CharTriple();
    this.type = 0;
    this.body = new SubRecordSelector();
  }

  public int getSize() {
    // 2 + 1 + 1 counts the flag word, the type byte and the reserved byte that sits between the
    // type and the body.
    return this.header.getRecordSize() + 2 /*w_flag*/ + 1 +    /*type*/
      1 + this.body.getRecordSize();
  }

  public boolean read(final ByteArrayReader input, final ShapeContext verInfo) {
    // Only bit 0 is kept, so the other flag bits are written back as zero.
    this.flagged = (ArchiveCodec.readChar2(input) & 0x1) != 0;
    boolean result = this.header.readRecord(input, verInfo);
    this.type = ArchiveCodec.readByte(input);
    // Skips the reserved byte, which write emits as 0.
    input.skip(1);
    // If the header read failed, && short-circuits and the body is not read at all.
    return result && this.body.read(input, (IdCounter) verInfo);
  }

  public boolean write(final BufferWriter output, final ShapeContext verInfo) {
    // Each field is written only if every earlier write succeeded.
    return ArchiveCodec.writeCharToStream(output, this.flagged ? (char) 1 : (char) 0) &&
      this.header.write(output, verInfo) &&
      ArchiveCodec.matchesByte(output, this.type) &&
      ArchiveCodec.matchesByte(output, (byte) 0) &&
      this.body.matchRecord(output, verInfo);
  }

  @Override
  public void releaseMembers() {
    if (this.header != null) {
      this.header.release();
      this.header = null;
    }
    if (this.body != null) {
      this.body.release();
      this.body = null;
    }
  }

}
