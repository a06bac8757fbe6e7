/*
 * Reads and writes a fixed-layout cell format entry made of a packed flag int, a two-byte fill
 * character, row and column counts, four ints that are not kept, and a sheet index. read unpacks
 * the flag int into the byte and boolean fields. write packs those fields back into the same bit
 * positions and writes every field in the same order, so the two methods must change together.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class CellFormatRecord extends BaseValue
{
  public byte alignment;
  public byte borderStyle;
  public byte fillStyle;
  public boolean hidden;
  public boolean locked;
  public boolean printed;
  public boolean shaded;
  public boolean wrapped;
  public char fillChar;
  public int rowCount;
  public int colCount;
  public int sheetIndex;

  public CellFormatRecord() {
    this.alignment = 0;
    this.borderStyle = 0;
    this.fillStyle = 0;
    this.hidden = false;
    this.locked = false;
    this.printed = false;
    this.shaded = false;
    this.wrapped = false;
    this.fillChar = '\000';
    this.rowCount = 0;
    this.colCount = 0;
    this.sheetIndex = 0;
  }

  public boolean read(ByteArrayReader paramByteArrayReader)
  {
    // Bits 0-1 give alignment, 2-3 border style, 4-6 fill style and 8-12 the five flags; bit 7 is
    // not read. For example, 0x1235 gives alignment 1, border 1, fill 3, locked and wrapped.
    int i = ArchiveCodec.readInt(paramByteArrayReader);
    this.alignment = (byte)(i & 0x3);
    this.borderStyle = (byte)((i & 0xC) >>> 2);
    this.fillStyle = (byte)((i & 0x70) >>> 4);
    this.hidden = ((i & 0x100) != 0);
    this.locked = ((i & 0x200) != 0);
    this.printed = ((i & 0x400) != 0);
    this.shaded = ((i & 0x800) != 0);
    this.wrapped = ((i & 0x1000) != 0);

    this.fillChar = ArchiveCodec.readChar2(paramByteArrayReader);

    this.rowCount = ArchiveCodec.readInt(paramByteArrayReader);
    this.colCount = ArchiveCodec.readInt(paramByteArrayReader);

    // four fields that are read and not kept
    ArchiveCodec.readInt(paramByteArrayReader);
    ArchiveCodec.readInt(paramByteArrayReader);
    ArchiveCodec.readInt(paramByteArrayReader);
    ArchiveCodec.readInt(paramByteArrayReader);
    this.sheetIndex = ArchiveCodec.readInt(paramByteArrayReader);

    // The result is true whatever the individual reads produced.
    return true;
  }

  public boolean write(BufferWriter paramBufferWriter) {
    // Each field is masked to its bit width before shifting, so an out-of-range alignment of 5 is
    // written as 1 instead of spilling into the border bits.
    int i4 = this.alignment & 0x3 | (
      this.borderStyle & 0x3) << 2 | (
      this.fillStyle & 0x7) << 4 | (
      this.hidden ? 256 : 0) | (
      this.locked ? 512 : 0) | (
      this.printed ? 1024 : 0) | (
      this.shaded ? 2048 : 0) | (
      this.wrapped ? 4096 : 0);

    // fixed values are written in place of the fields skipped on reading
    return (ArchiveCodec.groupSubstring(paramBufferWriter, i4)) && (ArchiveCodec.writeCharValue(paramBufferWriter, this.fillChar)) && (ArchiveCodec.groupSubstring(paramBufferWriter, this.rowCount))
      && (ArchiveCodec.groupSubstring(paramBufferWriter, this.colCount))
      && (ArchiveCodec.groupSubstring(paramBufferWriter, 120))
      && (ArchiveCodec.groupSubstring(paramBufferWriter, 120))
      && (ArchiveCodec.groupSubstring(paramBufferWriter, 0))
      && (ArchiveCodec.groupSubstring(paramBufferWriter, 0))
      && (ArchiveCodec.groupSubstring(paramBufferWriter, this.sheetIndex));
  }

  /**
   * There is nothing to free here, since every field is a primitive.
   */
  @Override
  public void release()
  {
  }
}
