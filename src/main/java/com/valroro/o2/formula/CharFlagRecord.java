/*
 * A record holding one 16-bit flag mask. It reads and writes a single char and always measures 2.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class CharFlagRecord extends Node {
  public char mask;

  public CharFlagRecord() {
    mask = 0;
  }

  public void setMask(char v) {
    mask = v;
  }

  @Override
  public int measure(CharValue source) {
    return 2;
  }

  @Override
  public boolean readAndMatch(CharValue source, RecordReader reader, int dataOffset) {
    mask = ArchiveCodec.readChar2(reader);
    return true;
  }

  @Override
  public boolean matchText(CharValue source, BiffWriter writer) {
    return ArchiveCodec.writeCharToStream(writer, mask);
  }

  /**
   * True only when every bit of flags is set. With mask 0x0005, hasFlags(0x0004) is true and
   * hasFlags(0x0006) is false. flags 0 is always true.
   */
  public boolean hasFlags(char flags) {
    return (mask & flags) == flags;
  }

  @Override
  public void dispose() {
  }
}
