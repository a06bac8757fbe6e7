/*
 * Holds nine fixed-width fields of a table cell or data-table record and moves them to and from a
 * record stream. readAndMatch fills the fields in a fixed order through the setters, and matchText
 * writes them back in that same order through the getters, so the two methods must change
 * together. The stored flags are written with bit 0x1 forced on, and measure reports a constant
 * size rather than summing the fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class TableCellFormat2
  extends Node
{
  /**
   * Declaration order differs from stream order; the stream order is firstColumn, lastColumn,
   * verticalMerge, horizontalMerge, flags, leftEdge, width, rightEdge, borderWidth.
   */
  protected char rightEdge = '\000';
  protected short borderWidth = 0;
  public char flags = '\000';
  protected char firstColumn = '\000';
  protected char lastColumn = '\000';
  protected byte verticalMerge = 0;
  protected byte horizontalMerge = 0;
  protected char leftEdge = '\000';
  protected short width = 0;
  
  public TableCellFormat2()
  {
    TableCellFormat2.this.flags = '\000';
  }

  public char getFirstColumn()
  {
    return TableCellFormat2.this.firstColumn;
  }

  @Override
  public void dispose() {}

  @Override
  public int measure(CharValue writer)
  {
    // Constant size: 2+2+1+1+2+2+2+2+2 = 16, the field widths if each char and short takes two
    // bytes and each byte one; it must change with the read and write layout.
    return 16;
  }

  public void setVerticalMerge(byte verticalMerge)
  {
    TableCellFormat2.this.verticalMerge = verticalMerge;
  }

  public void setFirstColumn(char firstColumn)
  {
    TableCellFormat2.this.firstColumn = firstColumn;
  }

  public void setFlag(char flag, boolean set)
  {
    if (set) {
      TableCellFormat2.this.flags |= flag;
    } else {
      // flag ^ 0xFFFFFFFF is the bitwise complement, so only the given bits are cleared; the
      // compound assignment narrows the int back to char, e.g. flags 0x0003 with flag 0x0002
      // leaves 0x0001.
      TableCellFormat2.this.flags &= (flag ^ 0xFFFFFFFF);
    }
  }

  public void setWidth(short width)
  {
    TableCellFormat2.this.width = width;
  }

  @Override
  public boolean readAndMatch(CharValue writer, RecordReader stream, int flags)
  {
    boolean result = true;
    setFirstColumn(ArchiveCodec.charOf(stream));
    setLastColumn(ArchiveCodec.charOf(stream));
    setVerticalMerge(ArchiveCodec.readByte(stream));
    setHorizontalMerge(ArchiveCodec.readByte(stream));
    // Flags are read with readChar2 and written with writeCharToStream, unlike the other char
    // fields, which use charOf and writeCharPair.
    TableCellFormat2.this.flags = ArchiveCodec.readChar2(stream);
    setLeftEdge(ArchiveCodec.charOf(stream));
    setWidth(ArchiveCodec.shortOf(stream));
    setRightEdge(ArchiveCodec.charOf(stream));
    setBorderWidth(ArchiveCodec.shortOf(stream));
    // Always true: no read result is checked, and the writer and flags arguments are not used.
    return result;
  }

  @Override
  public boolean matchText(CharValue validator, BiffWriter writer)
  {
    boolean result = true;
    result = (result) && (ArchiveCodec.writeCharPair(writer, getFirstColumn()));
    result = (result) && (ArchiveCodec.writeCharPair(writer, getLastColumn()));
    result = (result) && (ArchiveCodec.writeByte(writer, getVerticalMerge()));
    result = (result) && (ArchiveCodec.writeByte(writer, getHorizontalMerge()));
    char flags = TableCellFormat2.this.flags;
    // Bit 0x1 is set on a local copy only, so it appears in every written record while the field
    // and hasFlag keep the value that was read or set.
    flags |= 0x1;
    result = (result) && (ArchiveCodec.writeCharToStream(writer, flags));
    result = (result) && (ArchiveCodec.writeCharPair(writer, getLeftEdge()));
    result = (result) && (ArchiveCodec.writeShort(writer, getWidth()));
    result = (result) && (ArchiveCodec.writeCharPair(writer, getRightEdge()));
    result = (result) && (ArchiveCodec.writeShort(writer, getBorderWidth()));
    return result;
  }

  public char getLastColumn()
  {
    return TableCellFormat2.this.lastColumn;
  }

  public void setHorizontalMerge(byte horizontalMerge)
  {
    TableCellFormat2.this.horizontalMerge = horizontalMerge;
  }

  public void setBorderWidth(short borderWidth)
  {
    TableCellFormat2.this.borderWidth = borderWidth;
  }

  public void setLastColumn(char lastColumn)
  {
    TableCellFormat2.this.lastColumn = lastColumn;
  }

  public byte getVerticalMerge()
  {
    return TableCellFormat2.this.verticalMerge;
  }

  public void setLeftEdge(char leftEdge)
  {
    TableCellFormat2.this.leftEdge = leftEdge;
  }

  public byte getHorizontalMerge()
  {
    return TableCellFormat2.this.horizontalMerge;
  }

  public void setRightEdge(char rightEdge)
  {
    TableCellFormat2.this.rightEdge = rightEdge;
  }

  public boolean hasFlag(char flag)
  {
    // True only when every bit of flag is set; a flag of zero always yields true.
    return (TableCellFormat2.this.flags & flag) == flag;
  }

  public char getLeftEdge()
  {
    return TableCellFormat2.this.leftEdge;
  }

  public short getWidth()
  {
    return TableCellFormat2.this.width;
  }

  public char getRightEdge()
  {
    return TableCellFormat2.this.rightEdge;
  }

  public short getBorderWidth()
  {
    return TableCellFormat2.this.borderWidth;
  }

  // Read as a data table (TABLE record): the first four fields are its first and last row and
  // first and last column; the last four are the row and column of the row input cell and of
  // the column input cell.
  public char getFirstRow() { return firstColumn; }
  public void setFirstRow(char value) { firstColumn = value; }
  public char getLastRow() { return lastColumn; }
  public void setLastRow(char value) { lastColumn = value; }
  public byte getFirstCol() { return verticalMerge; }
  public void setFirstCol(byte value) { verticalMerge = value; }
  public byte getLastCol() { return horizontalMerge; }
  public void setLastCol(byte value) { horizontalMerge = value; }
  public char getRowInputRow() { return leftEdge; }
  public void setRowInputRow(char value) { leftEdge = value; }
  public short getRowInputCol() { return width; }
  public void setRowInputCol(short value) { width = value; }
  public char getColInputRow() { return rightEdge; }
  public void setColInputRow(char value) { rightEdge = value; }
  public short getColInputCol() { return borderWidth; }
  public void setColInputCol(short value) { borderWidth = value; }
}
