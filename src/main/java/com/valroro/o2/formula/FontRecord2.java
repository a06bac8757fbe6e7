/*
 * Models a font data record made of a header, a kind char and a 4-byte indent. The header is a
 * FieldHeader whose recordType is set in the constructor. readAndMatch and matchText use the same
 * order: header, a char pair whose second char is kind, then indent.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class FontRecord2 extends Node {
  protected FieldHeader fontData;

  protected char kind;

  protected int indent;

  public FontRecord2() {
    fontData = new FieldHeader();

    getFontData().recordType = (char) 2172;
    kind = 0;
    indent = 0;
  }

  @Override
  public int measure(CharValue source) {
    int len = getFontData().getLength();
    // kind takes 4 bytes on the wire because a zero char is written in front of it.
    len += 4;// kind
    len += 4;// indent

    return len;
  }

  public FieldHeader getFontData() {
    return fontData;
  }

  public void setKind(char val) {
    kind = val;
  }

  public void setIndent(int val) {
    indent = val;
  }

  @Override
  public boolean readAndMatch(CharValue source, RecordReader reader, int dataOffset) {
    boolean rv = getFontData().read(reader);

    // The first char of the pair is discarded; only the second becomes kind.
    char val = ArchiveCodec.charOf(reader);
    val = ArchiveCodec.charOf(reader);
    setKind(val);

    // The value read here is stored in indent.
    int color = ArchiveCodec.getHeaderCount(reader);
    setIndent(color);
    return rv;
  }

  @Override
  public boolean matchText(CharValue source, BiffWriter writer) {
    boolean ok = getFontData().write(writer);
    ArchiveCodec.writeCharPair(writer, (char) 0);
    ArchiveCodec.writeCharPair(writer, getKind());
    ArchiveCodec.matchesAt(writer, getIndent());
    return ok;
  }

  /**
   * Only drops the reference, so later calls to measure, read or write fail on a null header.
   */
  public void clearFontData() {
    if (fontData != null) {
      fontData = null;
    }
  }

  public char getKind() {
    return kind;
  }

  public int getIndent() {
    return indent;
  }

  @Override
  public void dispose() {
    this.clearFontData();
  }
}
