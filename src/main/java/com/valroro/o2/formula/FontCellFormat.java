/*
 * Models a font format record laid out as font attributes, an alignment token, one packed char,
 * and a content part. The packed char holds four flags in its low bits and a 12-bit colour index
 * above them. The extended flag decides the content type, NullRecord or ExtendedFormat, both when
 * building with init and when reading. ensureWritable turns an extended record into one with
 * ExtendedFormat content. measure, matchText, canAttach and onAttached all require fontInfo,
 * alignInfo and content to be non-null, which holds after init, readAndMatch or onAttached.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class FontCellFormat extends Node {
  protected FontAttributes fontInfo;

  protected CharToken alignInfo;

  protected boolean bold;

  protected boolean italic;

  protected boolean extended;

  protected boolean strike;

  protected int colorIndex;

  protected ParagraphFormat content;

  public FontCellFormat() {
    fontInfo = null;
    alignInfo = null;
    bold = false;
    italic = false;
    extended = false;
    strike = false;
    colorIndex = 0;
    content = null;
  }

  /**
   * The 2 counts the packed flag and colour char.
   */
  @Override
  public int measure(CharValue source) {
    int len = 0;
    len += fontInfo.getLength();
    len += alignInfo.getLength();
    len += 2;
    len += content.measure(source);

    return len;
  }

  // Returns a copy whose extended content is replaced by plain style flags.
  public FontCellFormat ensureWritable() {
    FontCellFormat wf = (FontCellFormat) copy();
    if (wf.extended) {
      ExtendedFormat sf = new ExtendedFormat();
      // The new format is filled from the old content before that content is released; reversing
      // the order would copy from a released node.
      sf.onAttached(wf.content);

      if (wf.content != null) {
        wf.content.release();
        wf.content = null;
      }
      wf.extended = false;
      wf.content = sf;
    }
    return wf;
  }

  /**
   * extended decides the content type: NullRecord when set, ExtendedFormat otherwise. readAndMatch
   * makes the same choice.
   */
  public void init(char style, char ts, boolean b, boolean i, boolean e, boolean s, int color) {
    fontInfo = new FontAttributes();
    fontInfo.fontIndex = style;
    alignInfo = new CharToken();
    alignInfo.m_ch = ts;
    bold = b;
    italic = i;
    extended = e;
    strike = s;
    colorIndex = color;
    if (extended)
      content = new NullRecord();
    else
      content = new ExtendedFormat();
  }

  /**
   * Deep-copies every part of other. This throws if any part of other is null, such as on a
   * freshly constructed instance.
   */
  @Override
  public void onAttached(Node other) {
    super.onAttached(other);

    FontCellFormat fc = (FontCellFormat) other;

    fontInfo = (FontAttributes) fc.fontInfo.copy();

    alignInfo = (CharToken) fc.alignInfo.copy();

    bold = fc.bold;
    italic = fc.italic;
    extended = fc.extended;
    strike = fc.strike;
    colorIndex = fc.colorIndex;
    content = (ParagraphFormat) fc.content.copy();
  }

  @Override
  public boolean readAndMatch(CharValue source, RecordReader reader, int dataOffset) {
    boolean ok = true;
    fontInfo = new FontAttributes();
    ok = fontInfo.readFrom(reader) ? true : false;
    alignInfo = new CharToken();
    ok = ok && alignInfo.readFrom(reader);
    // Bit 1 is bold, 2 italic, 4 extended and 8 strike, and the upper 12 bits are the colour. For
    // example, 0x0035 sets bold and extended and gives colour 0x30>>>4 = 3.
    char fmt = ArchiveCodec.readChar2(reader);
    bold = (fmt & 1) != 0;
    italic = (fmt & 2) != 0;
    extended = (fmt & 4) != 0;
    strike = (fmt & 8) != 0;
    colorIndex = (fmt & 0xfff0) >>> 4;
    if (!extended)
      content = new ExtendedFormat();
    else
      content = new NullRecord();
    // Content is read only when the earlier parts succeeded, because of the short-circuit &&.
    return ok && content.readFrom(source, reader);
  }

  @Override
  public boolean matchText(CharValue source, BiffWriter writer) {
    boolean ok = true;
    ok = ok && fontInfo.write(writer);
    ok = ok && alignInfo.write(writer);

    char fmt = 0;
    fmt |= (char) ((bold ? 1 : 0));
    fmt |= (char) ((italic ? 2 : 0));
    fmt |= (char) ((extended ? 4 : 0));
    fmt |= (char) ((strike ? 8 : 0));
    // The colour is masked to 12 bits before shifting, so colorIndex 0x1003 is written as 3.
    fmt |= (char) (colorIndex & 0xFFF) << 4;

    ok = ok && ArchiveCodec.writeCharToStream(writer, fmt);

    return ok && content.matchText(source, writer);
  }

  /**
   * Matches only when every field is equal and each sub-part accepts its counterpart.
   */
  @Override
  public boolean canAttach(Node other) {
    boolean rv = super.canAttach(other);
    FontCellFormat c = (FontCellFormat) other;
    rv = rv && fontInfo.canAttach(c.fontInfo);
    rv = rv && alignInfo.canAttach(c.alignInfo);
    rv = rv && bold == c.bold;
    rv = rv && italic == c.italic;
    rv = rv && extended == c.extended;
    rv = rv && strike == c.strike;
    rv = rv && colorIndex == c.colorIndex;
    rv = rv && content.canAttach(c.content);
    return rv;
  }

  @Override
  public Node newInstance() {
    return new FontCellFormat();
  }

  @Override
  public void onRelease() {
    if (fontInfo != null) {
      fontInfo.release();
      fontInfo = null;
    }
    if (alignInfo != null) {
      alignInfo.release();
      alignInfo = null;
    }
    if (content != null) {
      content.release();
      content = null;
    }
  }
}
