package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * The DEFCOLWIDTH record (0x55): the default column width of a sheet in characters, one 16-bit
 * value.
 */
class DefColWidthRecord extends Node {
  public char width;

  public DefColWidthRecord() {
    width = 0;
  }

  @Override
  public int measure(CharValue source) {
    return 2;
  }

  @Override
  public boolean readAndMatch(CharValue source, RecordReader reader, int dataOffset) {
    width = ArchiveCodec.readChar2(reader);
    return true;
  }

  @Override
  public boolean matchText(CharValue source, BiffWriter writer) {
    return ArchiveCodec.writeCharToStream(writer, width);
  }
}
