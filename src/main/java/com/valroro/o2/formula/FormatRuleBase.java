/*
 * Holds a record's priority, visibility, type and text, and moves them to and from a binary
 * record. readAndMatch reads the fields in the order priority, visibility byte, type byte, string;
 * matchText writes them in that same order and stops at the first write that fails. measure
 * returns the size for the same layout, and whether the string is stored wide depends on the
 * character value passed in.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class FormatRuleBase extends Node {

  protected int priority;

  protected CellStyles.SheetVisibility visibility;

  protected CellStyles.SheetType type;

  protected MutableString text;

  @Override
  public void release() {
    if (text != null) {
      text.dispose();
      text = null;
    }
  }

  public FormatRuleBase() {
    this.priority = 0;
    this.visibility = CellStyles.SheetVisibility._hs_visible;
    this.type = CellStyles.SheetType._st_worksheet;
    // Text starts as an empty string rather than null, so measure and matchText have a string to
    // size or write before setText is first called.
    this.text = new MutableString("");
  }

  public int getPriority() {
    return priority;
  }

  // Text is stored wide when no character value is given or it is at least U+0600.
  @Override
  public int measure(final CharValue wide) {
    // The size is a fixed 6 plus the string size from stringRecordSize, using the same wide rule
    // as matchText.
    return (6 + ShapeUtils.stringRecordSize(
      wide == null || wide.getValue() >= '\u0600',
      getText(),
      false));
  }

  public void setPriority(final int priority) {
    this.priority = priority;
  }

  public void setText(final MutableString text) {
    if (this.text != null) {
      this.text.dispose();
      this.text = null;
    }
    // The previous text is disposed first; the field then holds whatever copyOrDefault returns for
    // the argument.
    this.text = ArchiveCodec.copyOrDefault(text, true, Constants.TriState._invalid_bool);
  }

  public void setVisibility(final CellStyles.SheetVisibility visibility) {
    this.visibility = visibility;
  }

  public void setHeader(
    final CellStyles.SheetVisibility visibility,
    final CellStyles.SheetType type,
    final MutableString text) {
    setVisibility(visibility);
    setType(type);
    setText(text);
  }

  public void setType(final CellStyles.SheetType type) {
    this.type = type;
  }

  public boolean applyIfFits(
    final BiffWriter writer,
    final int containerWidth,
    final int minSiblings) {
    boolean success = false;
    // hasRoom is checked first, so matchesAt runs only when the writer has room for
    // containerWidth. minSiblings is stored as the priority only when both succeed.
    if (writer.hasRoom(containerWidth) && ArchiveCodec.matchesAt(writer, minSiblings)) {
      setPriority(minSiblings);
      success = true;
    }
    return success;
  }

  @Override
  public boolean readAndMatch(
    final CharValue text,
    final RecordReader reader,
    final int readFlags) {
    // Unlike measure and matchText, this reads text.getValue() directly, so the text argument must
    // not be null here.
    final boolean wide = text.getValue() >= '\u0600';
    setPriority(ArchiveCodec.getHeaderCount(reader));
    setVisibility(
      CellStyles.SheetVisibility.fromValue(ArchiveCodec.readByte(reader)));
    setType(CellStyles.SheetType.fromValue(ArchiveCodec.readByte(reader)));
    final MutableString str = ShapeUtils.readStringAuto(wide, reader);
    setText(str);
    if (str != null) {
      str.dispose();
    }
    return true;
  }

  @Override
  public boolean matchText(final CharValue text, final BiffWriter writer) {
    final boolean wide = text == null || text.getValue() >= '\u0600';
    if (ArchiveCodec.matchesAt(writer, getPriority())
      && ArchiveCodec.writeByte(
        writer,
        (byte) getVisibility().getValue())
      && ArchiveCodec.writeByte(
        writer,
        (byte) getType().getValue())) {
      return ShapeUtils.matchesOptional(wide, getText(), false, writer);
    }
    return false;
  }

  public CellStyles.SheetVisibility getVisibility() {
    return visibility;
  }

  public CellStyles.SheetType getType() {
    return type;
  }

  public MutableString getText() {
    return text;
  }
}
