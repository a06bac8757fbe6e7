package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * The INDEX record (0x20B) of a sheet: a reserved 32-bit word, the first used row, the row after
 * the last used row, the stream position of the DEFCOLWIDTH record, then one stream position per
 * DBCELL record (one per block of 32 rows). The positions are known only after the cells are
 * written, so they are written as zeros first and patched afterwards (checkRange, writeIndex).
 */
class IndexRecord extends Node {
  public int start;
  public int end;
  public int defColWidthPosition;

  public IndexRecord() {
    reset();
  }

  public void reset() {
    start = 0;
    end = 0;
    defColWidthPosition = 0;
  }

  public void setStart(int row) {
    start = row;
  }

  public void setEnd(int row) {
    end = row;
  }

  /** One DBCELL position per started block of 32 rows from start up to end. */
  public int getBlockCount() {
    return end > start ? (end - start + 32 - 1) / 32 : 0;
  }

  @Override
  public int measure(CharValue source) {
    return 16 + 4 * getBlockCount();
  }

  /** The DBCELL positions are not kept; they are written anew with the cells. */
  @Override
  public boolean readAndMatch(CharValue source, RecordReader reader, int size) {
    ArchiveCodec.readInt(reader);
    start = ArchiveCodec.readInt(reader);
    end = ArchiveCodec.readInt(reader);
    defColWidthPosition = ArchiveCodec.readInt(reader);
    if (size > 16)
      reader.skip(size - 16);
    return true;
  }

  @Override
  public boolean matchText(CharValue source, BiffWriter writer) {
    boolean ok = ArchiveCodec.writeInt(writer, 0);
    ok = ok && ArchiveCodec.writeInt(writer, start);
    ok = ok && ArchiveCodec.writeInt(writer, end);
    ok = ok && ArchiveCodec.writeInt(writer, defColWidthPosition);
    for (int i = 0, n = getBlockCount(); ok && i < n; i++)
      ok = ArchiveCodec.writeInt(writer, 0);
    return ok;
  }

  /**
   * Patches the DEFCOLWIDTH position into the record body written at position; the writer is
   * put back where it was.
   */
  public boolean checkRange(BiffWriter writer, int position, int defColWidth) {
    int current = writer.getPosition();
    defColWidthPosition = defColWidth;
    boolean ok = writer.setPosition(position + 12) && ArchiveCodec.writeInt(writer, defColWidth);
    return writer.setPosition(current) && ok;
  }

  /**
   * Patches the DBCELL positions (count of them, at most as many as the record has room for)
   * into the record body written at position; the writer is put back where it was.
   */
  public boolean writeIndex(BiffWriter writer, int position, int[] offsets, int count) {
    int current = writer.getPosition();
    boolean ok = writer.setPosition(position + 16);
    for (int i = 0, n = Math.min(count, getBlockCount()); ok && i < n; i++)
      ok = ArchiveCodec.writeInt(writer, offsets[i]);
    return writer.setPosition(current) && ok;
  }
}
