/*
 * Holds a record of options, four strings, two optional condition formulas and a parsed formula,
 * and moves it between a RecordReader and a BiffWriter. readAndMatch reads the parts in a fixed
 * order, matchText writes them in the same order, and measure adds up the bytes of that layout, so
 * the three must change together. The CharValue passed to each of them selects the string encoding
 * by the same threshold. canAccept hands the record's range bounds to the conditions and then lets
 * the parsed formula decide.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;

class FormulaRecord extends Node
{
  /**
   * Occupies the first four bytes counted by measure.
   */
  public int options;
  /**
   * Stays null unless the record's first condition byte count is above zero.
   */
  public FormulaCell2 firstCondition;
  public FormulaCell2 secondCondition;

  protected MutableString title;
  protected MutableString unit;
  protected MutableString caption;
  protected MutableString footer;
  /**
   * Read, written, measured and asked for bounds; only clearParsedFormula sets it to null.
   */
  protected ParsedFormula parsedFormula;

  public FormulaRecord()
  {
    this.options = 0;
    this.firstCondition = null;
    this.secondCondition = null;

    this.title = new MutableString("");
    this.unit = new MutableString("");
    this.caption = new MutableString("");
    this.footer = new MutableString("");
    this.parsedFormula = new ParsedFormula();
  }

  @Override
  public int measure(CharValue paramCharValue)
  {
    // the value 0x600 and above selects the other string encoding
    boolean bool = paramCharValue.getValue() >= 1536;

    // Sizes follow the write order: four bytes of options and the four strings, then for each
    // condition four bytes for its two char fields plus its own length, then the parsed formula.
    int i = 0;
    i += 4;
    i += ShapeUtils.stringRecordSizeTerminated(bool, getTitle(), false);
    i += ShapeUtils.stringRecordSizeTerminated(bool, getUnit(), false);
    i += ShapeUtils.stringRecordSizeTerminated(bool, getCaption(), false);
    i += ShapeUtils.stringRecordSizeTerminated(bool, getFooter(), false);
    i += 4;
    if (this.firstCondition != null) {
      i += this.firstCondition.getLength();
    }
    i += 4;
    if (this.secondCondition != null) {
      i += this.secondCondition.getLength();
    }
    i += getParsedFormula().getSize();
    return i;
  }

  public MutableString getTitle() { return this.title; }

  /**
   * The previous title is disposed before the replacement is stored, so an object returned earlier
   * by getTitle must not be used afterwards; the other three setters follow the same rule.
   */
  public void setTitle(MutableString paramMutableString) {
    if (this.title != null) {
      this.title.dispose();
      this.title = null;
    }
    this.title = ArchiveCodec.copyOrDefault(paramMutableString, true, Constants.TriState._invalid_bool);
  }

  @Override
  public boolean matchRangeStrict(ByteSink paramByteSink1, ByteSink paramByteSink2, ByteSink paramByteSink3, ByteSink paramByteSink4)
  {
    // The four bounds come only from the parsed formula; the conditions are not consulted.
    return getParsedFormula().getBounds(paramByteSink1, paramByteSink2, paramByteSink3, paramByteSink4);
  }

  @Override
  public boolean canAccept(TextRange2 paramTextRange2)
  {
    boolean bool = true;
    ByteSink localByteSink1 = new ByteSink('\000');
    ByteSink localByteSink2 = new ByteSink('\000');
    // The conditions receive the two bounds only when matchRange finds them; otherwise they are
    // left untouched.
    if (matchRange(localByteSink1, localByteSink2)) {
      if (this.firstCondition != null) {
        this.firstCondition.accept(paramTextRange2, localByteSink1.getValue(), localByteSink2.getValue());
      }
      if (this.secondCondition != null) {
        this.secondCondition.accept(paramTextRange2, localByteSink1.getValue(), localByteSink2.getValue());
      }
    }
    // When the range is disabled, the parsed formula is skipped and the result stays true.
    if (paramTextRange2.getEnabled()) {
      bool = getParsedFormula().apply(paramTextRange2);
    }
    return bool;
  }

  @Override
  public boolean readAndMatch(CharValue paramCharValue, RecordReader paramRecordReader, int paramInt) {
    boolean bool1 = true;
    this.options = ArchiveCodec.getRowCount(paramRecordReader);
    boolean bool2 = paramCharValue.getValue() >= 1536;

    // Each string that is read is disposed once its setter has stored the result of copyOrDefault.
    MutableString localMutableString = ShapeUtils.readStringCompact(bool2, paramRecordReader);
    setTitle(localMutableString);
    if (localMutableString != null) {
      localMutableString.dispose();
    }
    localMutableString = ShapeUtils.readStringCompact(bool2, paramRecordReader);
    setUnit(localMutableString);
    if (localMutableString != null) {
      localMutableString.dispose();
    }
    localMutableString = ShapeUtils.readStringCompact(bool2, paramRecordReader);
    setCaption(localMutableString);
    if (localMutableString != null) {
      localMutableString.dispose();
    }
    localMutableString = ShapeUtils.readStringCompact(bool2, paramRecordReader);
    setFooter(localMutableString);
    if (localMutableString != null) {
      localMutableString.dispose();
    }
    // Each condition is preceded by two chars. The first is the byte count given to
    // setFormulaBytes, and the second is read and dropped. A count of zero leaves the condition
    // null.
    char c1 = ArchiveCodec.charOf(paramRecordReader);
    ArchiveCodec.charOf(paramRecordReader);
    boolean bool3 = true;
    if (c1 > 0) {
      this.firstCondition = new FormulaCell2();

      bool3 = this.firstCondition.setFormulaBytes(paramRecordReader, c1, c1);
    }
    char c2 = ArchiveCodec.charOf(paramRecordReader);
    ArchiveCodec.charOf(paramRecordReader);
    if (c2 > 0) {
      this.secondCondition = new FormulaCell2();

      // Once a condition fails, the second condition's bytes and the parsed formula are not read,
      // and the method returns false.
      bool3 = (bool3) && (this.secondCondition.setFormulaBytes(paramRecordReader, c2, c2));
    }
    if ((!bool3) || (!getParsedFormula().read(paramRecordReader))) {
      bool1 = false;
    }
    return bool1;
  }

  @Override
  public boolean matchText(CharValue paramCharValue, BiffWriter paramBiffWriter)
  {
    boolean bool1 = true;
    boolean bool2 = paramCharValue.getValue() >= 1536;

    // Each step runs only while all earlier steps succeeded, so the first failed write ends the
    // output there.
    bool1 = (bool1) && (ArchiveCodec.isBlankAt(paramBiffWriter, this.options));
    bool1 = (bool1) && (ShapeUtils.matchesStringOrEmpty(bool2, getTitle(), false, paramBiffWriter));
    bool1 = (bool1) && (ShapeUtils.matchesStringOrEmpty(bool2, getUnit(), false, paramBiffWriter));
    bool1 = (bool1) && (ShapeUtils.matchesStringOrEmpty(bool2, getCaption(), false, paramBiffWriter));
    bool1 = (bool1) && (ShapeUtils.matchesStringOrEmpty(bool2, getFooter(), false, paramBiffWriter));

    // An absent condition is written as a zero char followed by the zero pad char, which
    // readAndMatch reads back as no condition.
    char c = this.firstCondition != null ? this.firstCondition.getResultType() : '\000';
    bool1 = (bool1) && (ArchiveCodec.writeCharPair(paramBiffWriter, c));
    bool1 = (bool1) && (ArchiveCodec.writeCharPair(paramBiffWriter, '\000'));
    if (this.firstCondition != null) {
      bool1 = (bool1) && (this.firstCondition.writeTo(paramBiffWriter));
    }
    c = this.secondCondition != null ? this.secondCondition.getResultType() : '\000';
    bool1 = (bool1) && (ArchiveCodec.writeCharPair(paramBiffWriter, c));
    bool1 = (bool1) && (ArchiveCodec.writeCharPair(paramBiffWriter, '\000'));
    if (this.secondCondition != null) {
      bool1 = (bool1) && (this.secondCondition.writeTo(paramBiffWriter));
    }
    bool1 = (bool1) && (getParsedFormula().write(paramBiffWriter));

    return bool1;
  }

  public MutableString getUnit()
  {
    return this.unit;
  }

  public void setUnit(MutableString paramMutableString) {
    if (this.unit != null) {
      this.unit.dispose();
      this.unit = null;
    }
    this.unit = ArchiveCodec.copyOrDefault(paramMutableString, true, Constants.TriState._invalid_bool);
  }

  public void setCaption(MutableString paramMutableString) {
    if (this.caption != null) {
      this.caption.dispose();
      this.caption = null;
    }
    this.caption = ArchiveCodec.copyOrDefault(paramMutableString, true, Constants.TriState._invalid_bool);
  }

  public MutableString getCaption() {
    return this.caption;
  }

  public void setFooter(MutableString paramMutableString) {
    if (this.footer != null) {
      this.footer.dispose();
      this.footer = null;
    }
    this.footer = ArchiveCodec.copyOrDefault(paramMutableString, true, Constants.TriState._invalid_bool);
  }

  public MutableString getFooter() {
    return this.footer;
  }

  public ParsedFormula getParsedFormula() {
    return this.parsedFormula;
  }

  public void clearParsedFormula() {
    // After this call, getParsedFormula returns null.
    this.parsedFormula = null;
  }

  @Override
  public void release()
  {
    // Strings and conditions are disposed and nulled, so a second release skips them.
    if (this.title != null) {
      this.title.dispose();
      this.title = null;
    }
    if (this.unit != null) {
      this.unit.dispose();
      this.unit = null;
    }
    if (this.caption != null) {
      this.caption.dispose();
      this.caption = null;
    }
    if (this.footer != null) {
      this.footer.dispose();
      this.footer = null;
    }
    clearParsedFormula();

    if (this.firstCondition != null) {
      this.firstCondition.dispose();
      this.firstCondition = null;
    }
    if (this.secondCondition != null) {
      this.secondCondition.dispose();
      this.secondCondition = null;
    }
  }
}
