/*
 * A record built with the RT_RecolorInfoAtom type code. readAtom fills entries according to the
 * two counts and writeAtom writes them back. Both methods, like getRecordVersion, size the
 * trailing unparsed area as shapeProps.length minus 12 minus 44 bytes per entry. releaseMembers
 * frees the header and every entry.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.NodeList;

/**
 * Holds a flag word, two counts, a header, leftCount + rightCount CellRecord2 entries, then
 * unparsed bytes up to shapeProps.length.
 */
class WrappedRecord extends GroupShape {

  public boolean locked = false;
  public boolean visible = false;
  public boolean sorted = false;
  public boolean wrapped = false;
  public char leftCount = 0;
  public char rightCount = 0;
  public CharTriple header = null;
  public NodeList entries = null;

  public WrappedRecord() {
    super((byte) 0, (char) 0,
      (char) PptConstants.RecordType.RT_RecolorInfoAtom.getCode());
    this.locked = false;
    this.visible = false;
    this.sorted = false;
    this.wrapped = false;
    this.leftCount = 0;
    this.rightCount = 0;
    this.header = new CharTriple();
    this.entries = ArchiveCodec.newCollection();
  }

  @Override
  public int getRecordVersion() {
    // Adds 3 * 2 bytes to the base size, then the header and each entry's getSize.
    int result = super.getRecordVersion() + 3 * 2;
    result += this.header.getRecordSize();
    final int size = ArchiveCodec.countItems(this.entries);
    for (int i = 0; i < size; i++) {
      final CellRecord2 _srec = (CellRecord2) ArchiveCodec.itemAt2(this.entries, i);
      result += _srec.getSize();
    }

    // This is the same gap that readAtom skips: for length 100 with 1 + 1 entries, 100 - (12 + 88)
    // adds 0 bytes.
    result += this.shapeProps.length - (12 + (this.leftCount + this.rightCount) * 44);
    return result;
  }

  @Override
  public boolean readAtom(final ByteArrayReader input, final IdCounter counter) {
    boolean result = true;
    final ShapeContext verInfo = (ShapeContext) counter;

    final char flags = ArchiveCodec.readChar2(input);

    // Bit 0x8 and the bits above 0x10 are not kept, so writeAtom writes them as zero.
    this.locked = (flags & 1) != 0;
    this.visible = (flags & 2) != 0;
    this.sorted = (flags & 4) != 0;
    this.wrapped = (flags & 0x10) != 0;
    // Both counts are used only as a sum, which sets how many entries are read.
    this.leftCount = ArchiveCodec.readByteCount(input);
    this.rightCount = ArchiveCodec.readByteCount(input);
    result &= this.header.readRecord(input, verInfo);
    for (int i = 0; i < this.leftCount + this.rightCount; i++) {
      final CellRecord2 _srec = new CellRecord2();
      // After a failure, entries are still created and appended but no longer read, so each call
      // appends exactly leftCount + rightCount items.
      result = (result && _srec.read(input, verInfo)) ? true : false;
      ArchiveCodec.appendItem(this.entries, _srec, false);
    }

    // Skips the bytes beyond the 12-byte fixed part and 44 bytes per entry; for example, length
    // 150 with 2 entries skips 150 - 100 = 50.
    input.skip(this.shapeProps.length - (12 + (this.leftCount + this.rightCount) * 44));
    return result;
  }

  @Override
  public boolean writeAtom(final BufferWriter output, final IdCounter counter) {
    boolean result = true;
    final ShapeContext verInfo = (ShapeContext) counter;

    // Same bit layout as readAtom: 1 locked, 2 visible, 4 sorted, 16 wrapped.
    final char flags = (char) ((this.locked ? 1 : 0) |
      (this.visible ? 2 : 0) |
      (this.sorted ? 4 : 0) |
      (this.wrapped ? 16 : 0)
    );

    result = ArchiveCodec.writeCharToStream(output, flags) &&
      ArchiveCodec.matchesByteCount(output, this.leftCount) &&
      ArchiveCodec.matchesByteCount(output, this.rightCount) &&
      this.header.write(output, verInfo);
    final int size = ArchiveCodec.countItems(this.entries);
    for (int i = 0; i < size; i++) {
      final CellRecord2 _srec = (CellRecord2) ArchiveCodec.itemAt2(this.entries, i);
      // Once a write fails, the remaining entries are not written.
      if (result)
        result = _srec.write(output, verInfo) ? true : false;
    }
    // The unparsed tail is passed over with skip instead of being written from stored data,
    // because readAtom did not keep it.
    output.skip(this.shapeProps.length - (12 + (this.leftCount + this.rightCount) * 44));

    return result;
  }

  @Override
  public void releaseMembers() {
    if (this.header != null) {
      this.header.release();
      this.header = null;
    }
    // The entries are disposed through deleteTree before the list object itself is released and
    // cleared.
    ArchiveCodec.deleteTree(this.entries);
    if (this.entries != null) {
      this.entries.release();
      this.entries = null;
    }
  }
}
