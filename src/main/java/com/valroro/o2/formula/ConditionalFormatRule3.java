/*
 * Serializes a rule made of four sub-structures, thirteen character fields, two string lengths and
 * two strings. It also answers whether sheet actions may touch the cell rectangle it covers.
 * readAndMatch and matchText walk the fields in one fixed order. measure sums the sub-structure
 * sizes, a fixed 30 for the fifteen character fields, and the two string sizes. The four check
 * methods get the rectangle from computeBounds, which starts from the border descriptor and raises
 * the top using a 0xF1 record found in the hint store.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;

/**
 * A record with a cell range, several character fields and two strings.
 * Actions that touch its range are refused.
 */
class ConditionalFormatRule3 extends Node {

  /**
   * Read with readChar2 and written with writeCharToStream, unlike the other character fields,
   * which use charOf and writeCharPair.
   */
  public char ruleType = 0;
  /**
   * The four sub-structures are created here; release nulls them without disposing them.
   */
  protected BorderDescriptor borderInfo = new BorderDescriptor();
  protected CellRef2 fontInfo = new CellRef2();
  protected CellRef2 alignmentInfo = new CellRef2();
  protected CharIndexRecord protectionInfo = new CharIndexRecord();
  protected char fillPattern = 0;
  protected char fillForeColor = 0;
  protected char fillBackColor = 0;
  protected char borderLeftStyle = 0;
  protected char borderRightStyle = 0;
  protected char borderTopStyle = 0;
  protected char borderBottomStyle = 0;
  protected char fontWeight = 0;
  protected char borderColor = 0;
  protected char fontItalic = 0;
  protected char fontScript = 0;
  protected char patternStyle = 0;
  /**
   * Both formulas start as empty strings and are replaced through setFormula1 and setFormula2,
   * which dispose the previous value.
   */
  protected MutableString formula1 = new MutableString("");
  protected MutableString formula2 = new MutableString("");

  public ConditionalFormatRule3() {
    ruleType = 0;
  }

  public char getFontWeight() { return fontWeight; }
  public char getFontItalic() { return fontItalic; }
  public char getFontScript() { return fontScript; }
  public char getPatternStyle() { return patternStyle; }
  public MutableString getFormula1() { return formula1; }
  public MutableString getFormula2() { return formula2; }

  @Override
  public int measure(CharValue mode) {
    // Example: sub-structure sizes 8, 4, 4 and 2 give 18, and adding 30 gives 48 before the two
    // string sizes are added.
    int size = getBorderInfo().getSize()
        + getFontInfo().getSize()
        + getAlignmentInfo().getSize()
        + getProtectionInfo().getLength()
        + 30;
    boolean wide = (mode.getValue() >= 1536);
    // Each formula size uses the same wide flag that matchText uses when writing the strings.
    size += ShapeUtils.stringRecordSizeNullable(wide, getFormula1(), false);
    size += ShapeUtils.stringRecordSizeNullable(wide, getFormula2(), false);
    return size;
  }

  public BorderDescriptor getBorderInfo() { return borderInfo; }

  @Override
  public SheetActions.ActionResult checkAction(CellStore hint, int col, char actionFlags,
                                               int matchCol, int matchYear) {
    SheetActions.ActionResult result = SheetActions.ActionResult._spreadsheet_action_allowed;
    // Each sink starts at 0 and is overwritten by computeBounds.
    ByteSink startCol = new ByteSink((char) 0);
    ByteSink startRow = new ByteSink((char) 0);
    ByteSink endCol = new ByteSink((char) 0);
    ByteSink endRow = new ByteSink((char) 0);
    computeBounds(hint, col, startCol, startRow, endCol, endRow);
    // Refuses when matchCol lies after startCol and at or before endCol. With columns 2 to 5,
    // matchCol 2 is allowed while 3, 4 and 5 are refused.
    if (startCol.getValue() < matchCol && matchCol <= endCol.getValue()) {
      result = SheetActions.ActionResult._spreadsheet_action_not_allowed_pivot_table;
    }
    return result;
  }

  @Override
  public SheetActions.ActionResult checkActionRange(CellStore hint, int col, char actionFlags,
                                                    int startMonth, int startDay,
                                                    int endMonth, int endDay) {
    SheetActions.ActionResult result = SheetActions.ActionResult._spreadsheet_action_allowed;
    ByteSink startCol = new ByteSink((char) 0);
    ByteSink startRow = new ByteSink((char) 0);
    ByteSink endCol = new ByteSink((char) 0);
    ByteSink endRow = new ByteSink((char) 0);
    computeBounds(hint, col, startCol, startRow, endCol, endRow);
    // Refuses on any overlap between the bounds and the rectangle with startMonth..endMonth as
    // columns and startDay..endDay as rows. With rows overlapping, bounds columns 2 to 5 against
    // range columns 5 to 9 share column 5 and are refused, while range columns 6 to 9 are allowed.
    if (startCol.getValue() <= endMonth && endCol.getValue() >= startMonth
        && startRow.getValue() <= endDay && endRow.getValue() >= startDay) {
      result = SheetActions.ActionResult._spreadsheet_action_not_allowed_pivot_table;
    }
    return result;
  }

  public void setFillPattern(char value) { fillPattern = value; }

  public void setFormula1(MutableString value) {
    if (formula1 != null) {
      formula1.dispose();
      formula1 = null;
    }
    formula1 = ArchiveCodec.copyOrDefault(value, true,
        Constants.TriState._invalid_bool);
  }

  public void computeBounds(CellStore hint, int col, ByteSink startCol,
                            ByteSink startRow, ByteSink endCol, ByteSink endRow) {
    BorderDescriptor border = getBorderInfo();
    // The border descriptor's four edges give the starting rectangle before any adjustment.
    char left = border.left.value;
    char top = border.top.value;
    char right = border.right.value;
    char bottom = border.bottom.value;

    // A following 0xF1 record moves the top bound up by its count plus one.
    RecordNode found = hint.findIn('\u00f1', col + 1, Integer.MAX_VALUE);
    // The search starts just past col; when nothing is found, the border edges are used unchanged.
    if (found != null) {
      // The found record's body must be a ConditionalFormatRecord, or the cast throws
      // ClassCastException.
      ConditionalFormatRecord cfr =
          (ConditionalFormatRecord) found.getBody();
      if (cfr.getFifthColumn() > 0) {
        // Example: top 10 and a fifth column of 3 give 10 - 4 = 6, and a fifth column of 0 leaves
        // top as it is. The subtraction is char arithmetic, so it wraps modulo 65536.
        top = (char) (top - (char) (cfr.getFifthColumn() + 1));
      }
    }
    // Any sink may be null; only non-null sinks receive a value.
    if (startCol != null) startCol.setValue(left);
    if (startRow != null) startRow.setValue(top);
    if (endCol != null) endCol.setValue(right);
    if (endRow != null) endRow.setValue(bottom);
  }

  @Override
  public boolean canAccept(TextRange2 range) {
    // Sub-structures are updated only for an enabled range, and the method returns true whether or
    // not the range is enabled.
    if (range.getEnabled()) {
      getBorderInfo().update(range);
      getFontInfo().apply(range);
      getAlignmentInfo().apply(range);
      getProtectionInfo().canAccept(range);
    }
    return true;
  }

  @Override
  public boolean readAndMatch(CharValue mode, RecordReader reader, int budget) {
    boolean ok = true;
    // Each sub-structure read runs only if the previous one succeeded, and the scalar fields below
    // are read only if all four did.
    ok = ok && getBorderInfo().read(reader);
    ok = ok && getFontInfo().read(reader);
    ok = ok && getAlignmentInfo().read(reader);
    ok = ok && getProtectionInfo().read(reader);

    if (ok) {
      // These reads must stay in the same order as the writes in matchText, or every later field
      // is shifted.
      setFillPattern(ArchiveCodec.charOf(reader));
      setFillForeColor(ArchiveCodec.charOf(reader));
      setFillBackColor(ArchiveCodec.charOf(reader));
      setBorderLeftStyle(ArchiveCodec.charOf(reader));
      setBorderRightStyle(ArchiveCodec.charOf(reader));
      setBorderTopStyle(ArchiveCodec.charOf(reader));
      setBorderBottomStyle(ArchiveCodec.charOf(reader));
      setBorderColor(ArchiveCodec.charOf(reader));
      setFontWeight(ArchiveCodec.charOf(reader));
      setFontItalic(ArchiveCodec.charOf(reader));
      setFontScript(ArchiveCodec.charOf(reader));
      ruleType = ArchiveCodec.readChar2(reader);
      setPatternStyle(ArchiveCodec.charOf(reader));

      // Both lengths come before either string, so the two strings are read back to back after
      // them.
      char len1 = ArchiveCodec.charOf(reader);
      char len2 = ArchiveCodec.charOf(reader);
      boolean wide = (mode.getValue() >= 1536);

      MutableString f1 = ShapeUtils.readStringOptional(wide, len1, reader);
      // The string from the reader is disposed right after setFormula1 stores the value from
      // copyOrDefault.
      setFormula1(f1);
      if (f1 != null) {
        f1.dispose();
      }
      MutableString f2 = ShapeUtils.readStringOptional(wide, len2, reader);
      setFormula2(f2);
      if (f2 != null) {
        f2.dispose();
      }
    }
    // The string reads do not change ok, so a true result covers only the sub-structure reads.
    return ok;
  }

  @Override
  public boolean matchText(CharValue mode, BiffWriter writer) {
    boolean ok = true;
    // Every write is chained with ok, so the first failure skips all remaining writes.
    ok = ok && getBorderInfo().write(writer);
    ok = ok && getFontInfo().write(writer);
    ok = ok && getAlignmentInfo().write(writer);
    ok = ok && getProtectionInfo().write(writer);

    ok = ok && ArchiveCodec.writeCharPair(writer, getFillPattern());
    ok = ok && ArchiveCodec.writeCharPair(writer, getFillForeColor());
    ok = ok && ArchiveCodec.writeCharPair(writer, getFillBackColor());
    ok = ok && ArchiveCodec.writeCharPair(writer, getBorderLeftStyle());
    ok = ok && ArchiveCodec.writeCharPair(writer, getBorderRightStyle());
    ok = ok && ArchiveCodec.writeCharPair(writer, getBorderTopStyle());
    ok = ok && ArchiveCodec.writeCharPair(writer, getBorderBottomStyle());
    ok = ok && ArchiveCodec.writeCharPair(writer, getBorderColor());
    ok = ok && ArchiveCodec.writeCharPair(writer, getFontWeight());
    ok = ok && ArchiveCodec.writeCharPair(writer, getFontItalic());
    ok = ok && ArchiveCodec.writeCharPair(writer, getFontScript());
    ok = ok && ArchiveCodec.writeCharToStream(writer, ruleType);
    ok = ok && ArchiveCodec.writeCharPair(writer, getPatternStyle());
    // The cast keeps only the low 16 bits of each formula length.
    ok = ok && ArchiveCodec.writeCharPair(writer, (char) ArchiveCodec.lengthOf2(getFormula1()));
    ok = ok && ArchiveCodec.writeCharPair(writer, (char) ArchiveCodec.lengthOf2(getFormula2()));

    boolean wide = (mode.getValue() >= 1536);
    ok = ok && ShapeUtils.matchesStringConditional(wide, getFormula1(), false, writer);
    ok = ok && ShapeUtils.matchesStringConditional(wide, getFormula2(), false, writer);
    return ok;
  }

  @Override
  public SheetActions.ActionResult checkExtended(CellStore hint, int col, char actionFlags,
                                                 int matchCol, int matchYear) {
    SheetActions.ActionResult result = SheetActions.ActionResult._spreadsheet_action_allowed;
    ByteSink startCol = new ByteSink((char) 0);
    ByteSink startRow = new ByteSink((char) 0);
    ByteSink endCol = new ByteSink((char) 0);
    ByteSink endRow = new ByteSink((char) 0);
    computeBounds(hint, col, startCol, startRow, endCol, endRow);
    // Same test as checkAction, applied to rows. With rows 1 to 4, matchCol 1 is allowed and 2
    // through 4 are refused.
    if (startRow.getValue() < matchCol && matchCol <= endRow.getValue()) {
      result = SheetActions.ActionResult._spreadsheet_action_not_allowed_pivot_table;
    }
    return result;
  }

  @Override
  public SheetActions.ActionResult checkExtendedRange(CellStore hint, int col, char actionFlags,
                                                      int startMonth, int startDay,
                                                      int endMonth, int endDay) {
    SheetActions.ActionResult result = SheetActions.ActionResult._spreadsheet_action_allowed;
    ByteSink startCol = new ByteSink((char) 0);
    ByteSink startRow = new ByteSink((char) 0);
    ByteSink endCol = new ByteSink((char) 0);
    ByteSink endRow = new ByteSink((char) 0);
    computeBounds(hint, col, startCol, startRow, endCol, endRow);
    // There are three outcomes: bounds wholly inside the given rectangle are allowed, partial
    // overlap is refused, and no overlap is allowed. With bounds at columns 2 to 5 and rows 1 to
    // 3, a range of columns 0 to 9 and rows 0 to 9 is allowed, while columns 4 to 9 over the same
    // rows is refused.
    if (startCol.getValue() >= startMonth && endCol.getValue() <= endMonth
        && startRow.getValue() >= startDay && endRow.getValue() <= endDay) {
      result = SheetActions.ActionResult._spreadsheet_action_allowed;
    } else if (startCol.getValue() <= endMonth && endCol.getValue() >= startMonth
        && startRow.getValue() <= endDay && endRow.getValue() >= startDay) {
      result = SheetActions.ActionResult._spreadsheet_action_not_allowed_pivot_table;
    }
    return result;
  }

  public void clearBorderInfo() { borderInfo = null; }

  public void setFormula2(MutableString value) {
    if (formula2 != null) {
      formula2.dispose();
      formula2 = null;
    }
    formula2 = ArchiveCodec.copyOrDefault(value, true,
        Constants.TriState._invalid_bool);
  }

  public void setFillForeColor(char value) { fillForeColor = value; }
  public CellRef2 getFontInfo() { return fontInfo; }
  public void setFillBackColor(char value) { fillBackColor = value; }
  public void clearFontInfo() { fontInfo = null; }
  public void setBorderLeftStyle(char value) { borderLeftStyle = value; }
  public void setBorderRightStyle(char value) { borderRightStyle = value; }
  public void setBorderTopStyle(char value) { borderTopStyle = value; }
  public CellRef2 getAlignmentInfo() { return alignmentInfo; }
  public void setBorderBottomStyle(char value) { borderBottomStyle = value; }
  public void clearAlignmentInfo() { alignmentInfo = null; }
  public void setBorderColor(char value) { borderColor = value; }
  public CharIndexRecord getProtectionInfo() { return protectionInfo; }
  public void setFontWeight(char value) { fontWeight = value; }
  public void clearProtectionInfo() { protectionInfo = null; }
  public void setFontItalic(char value) { fontItalic = value; }
  public void setFontScript(char value) { fontScript = value; }
  public void setPatternStyle(char value) { patternStyle = value; }

  @Override
  public void release() {
    // release must be the last call, because measure, readAndMatch, matchText and the check
    // methods all dereference the four references nulled here.
    clearBorderInfo();
    clearFontInfo();
    clearAlignmentInfo();
    clearProtectionInfo();
    if (formula1 != null) {
      formula1.dispose();
      formula1 = null;
    }
    if (formula2 != null) {
      formula2.dispose();
      formula2 = null;
    }
  }

  public char getFillPattern() { return fillPattern; }
  public char getFillForeColor() { return fillForeColor; }
  public char getFillBackColor() { return fillBackColor; }
  public char getBorderLeftStyle() { return borderLeftStyle; }
  public char getBorderRightStyle() { return borderRightStyle; }
  public char getBorderTopStyle() { return borderTopStyle; }
  public char getBorderBottomStyle() { return borderBottomStyle; }
  public char getBorderColor() { return borderColor; }
}
