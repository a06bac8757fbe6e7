/*
 * Four 32-bit cell coordinates (first row, first column, last row, last column), read with
 * ArchiveCodec.readInt and written back in the same order by isValid through
 * ArchiveCodec.matchesAt.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class RectRecord extends BaseValue {

  public int firstRow = 0;
  public int firstCol = 0;
  public int lastRow = 0;
  public int lastCol = 0;

  public RectRecord() {
    this.firstRow = 0;
    this.firstCol = 0;
    this.lastRow = 0;
    this.lastCol = 0;
  }

  public boolean read(final ByteArrayReader input) {
    this.firstRow = ArchiveCodec.readInt(input);
    this.firstCol = ArchiveCodec.readInt(input);
    this.lastRow = ArchiveCodec.readInt(input);
    this.lastCol = ArchiveCodec.readInt(input);
    // Returns true whatever was read.
    return true;
  }

  public boolean isValid(final BufferWriter output) {
    // Writing stops at the first failed field, because && short-circuits.
    return ArchiveCodec.matchesAt(output, this.firstRow) &&
      ArchiveCodec.matchesAt(output, this.firstCol) &&
      ArchiveCodec.matchesAt(output, this.lastRow) &&
      ArchiveCodec.matchesAt(output, this.lastCol);
  }

  @Override
  public void releaseMembers() {
  }
}
