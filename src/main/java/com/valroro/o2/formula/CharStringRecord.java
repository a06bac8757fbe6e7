/*
 * Serializes one record as an option-flags field, a data-type field, an optional string and
 * trailing raw bytes. readAndMatch and matchText walk the parts in the same order. measure adds
 * the same parts: 4 for the two fields, the string size when text is non-empty, and extraLength. A
 * mode value of 1536 or more selects the wide string form.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

/**
 * A record carrying option flags, a data type, an optionally-present
 * variable-length string, and any additional untyped bytes.
 */
class CharStringRecord extends Node {

  protected char optionFlags = 0;
  protected char dataType = 0;
  protected MutableString text = new MutableString("");
  protected byte[] extraData = null;
  protected int extraLength = 0;

  public CharStringRecord() { }

  public char getOptionFlags() {
    return optionFlags;
  }

  @Override
  public int measure(CharValue mode) {
    boolean wide = (mode.getValue() >= 1536);
    int size = 4;
    // Empty text adds nothing here, and matchText writes nothing for it either.
    if (!ArchiveCodec.isEmptyString(getText())) {
      size += ShapeUtils.stringRecordSizeNullable(wide, getText(), false);
    }
    size += getExtraLength();
    return size;
  }

  public void setOptionFlags(char value) { optionFlags = value; }
  public void setExtraLength(int value) { extraLength = value; }

  public void setText(MutableString value) {
    if (text != null) {
      text.dispose();
      text = null;
    }
    text = ArchiveCodec.copyOrDefault(value, true,
        Constants.TriState._invalid_bool);
  }

  public void setExtraData(byte[] value) { extraData = value; }

  @Override
  public boolean readAndMatch(CharValue mode, RecordReader reader, int budget) {
    boolean ok = true;
    int useHeader = reader.getPosition();

    setOptionFlags(ArchiveCodec.charOf(reader));
    char dt = ArchiveCodec.charOf(reader);
    setDataType(dt);

    // The data type doubles as the string argument, and only values 1 to 255 read a string. With
    // either default, 0x0401 or 0x3A01, both above 255, nothing is read and the text keeps its
    // previous value.
    if (dt >= 1 && dt <= 255) {
      boolean wide = (mode.getValue() >= 1536);
      MutableString readText = ShapeUtils.readStringOptional(wide, dt, reader);
      setText(readText);
      if (readText != null) {
        readText.dispose();
      }
    }

    // Whatever is left of the budget is kept as raw bytes.
    int remaining = budget - (reader.getPosition() - useHeader);
    // Example: a budget of 12 with 4 bytes of fields and no string leaves 8 extra bytes. At 0 or
    // below, extraLength and extraData keep their previous values.
    if (remaining > 0) {
      setExtraLength(remaining);
      setExtraData(new byte[remaining]);
      ok = ArchiveCodec.readBytesRange(reader, getExtraData(), 0, remaining, true);
    }
    return ok;
  }

  @Override
  public boolean matchText(CharValue mode, BiffWriter writer) {
    boolean ok = true;
    boolean wide = (mode.getValue() >= 1536);

    ok = ArchiveCodec.writeCharPair(writer, getOptionFlags());
    if (ok) {
      ok = ArchiveCodec.writeCharPair(writer, getDataType());
    }
    // Text is written only when non-empty, which matches its zero contribution in measure.
    if (ok && !ArchiveCodec.isEmptyString(getText())) {
      ok = ShapeUtils.matchesStringConditional(wide, getText(), false, writer);
    }
    int extra = getExtraLength();
    if (extra > 0 && ok) {
      // Only the first extraLength bytes of extraData are written.
      ok = ArchiveCodec.writeFully(writer, getExtraData(), 0, extra);
    }
    return ok;
  }

  public char getDataType() { return dataType; }
  public void setDataType(char dt) { dataType = dt; }
  public MutableString getText() { return text; }
  public byte[] getExtraData() { return extraData; }
  public int getExtraLength() { return extraLength; }

  public void setUnicodeDefaults() {
    setOptionFlags((char) 0x00);
    setDataType((char) 0x0401);
  }

  public void setCompressedDefaults() {
    setOptionFlags((char) 0x01);
    setDataType((char) 0x3A01);
  }

  /**
   * Checks only the data type set by setUnicodeDefaults; the option flags play no part.
   */
  public boolean isUnicodeType() {
    return getDataType() == 0x0401;
  }

  @Override
  public void release() {
    if (text != null) {
      text.dispose();
      text = null;
    }
    extraData = null;
  }

  /**
   * True only for the exact pair set by setCompressedDefaults.
   */
  public boolean hasDefaultMarkers() {
    return getOptionFlags() == 0x01 && getDataType() == 0x3A01;
  }
}
