/*
 * Holds one formula as encoded bytes plus an optional parsed form. A visitor can edit the parsed
 * form; accept builds it on the first visit and marks it dirty. ensureParsed then encodes the
 * parsed form back into the bytes. Every method that reads the bytes or the result type calls
 * ensureParsed first, so callers always see the edits.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.BytesValue;
import com.valroro.text.ByteSink;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class FormulaCell2 extends BaseValue {

  @Override
  public void onRelease() {
    if (value != null) {
      value.release();
      value = null;
    }

    if (compiledFormula != null) {
      compiledFormula.release();
      compiledFormula = null;
    }
  }

  public BytesValue value = null;
  public char resultType = 0;
  /**
   * Built from value only when a visitor arrives; it is not copied by copy.
   */
  public SequenceNode compiledFormula = null;
  public boolean dirty = false;

  public FormulaCell2() {
    this.value = null;
    this.resultType = 0;
    this.compiledFormula = null;
    this.dirty = false;
  }

  public boolean writeTo(BiffWriter br) {
    ensureParsed();
    return ArchiveCodec.writeBuffer(br, value);
  }

  public FormulaCell2 copy() {
    FormulaCell2 result = new FormulaCell2();
    if (value != null) {
      ensureParsed();
      result.value = new BytesValue().setDataCopy(value.getData(), value.size());
    }
    result.resultType = this.resultType;
    return result;
  }

  public int getLength() {
    int length = 0;
    if (value != null) {
      ensureParsed();
      length = value.size();
    }
    return length;
  }

  /**
   * The extra 2 counts the leading type value that matchesType writes before the bytes.
   */
  public int getSize() {
    return getLength() + 2;
  }

  public boolean accept(TextRange2 visitor, char parentType, char valueType) {
    if (value != null) {
      // Decoding happens once, and the result is reused by later visits.
      if (compiledFormula == null) {
        compiledFormula = com.valroro.o2.formula.RecordReader.readRecordsRange(value.getData(), 0, value.size(), resultType);
      }
      if (compiledFormula != null) {
        boolean success = compiledFormula.applyChildren(visitor, parentType, valueType);
        // Marked dirty after every visit, even one that changes nothing, so the next read encodes
        // the formula again.
        dirty = true;
        return success;
      }
    }
    return true;
  }

  // Re-encodes the compiled formula into the byte buffer after it has been modified.
  public void ensureParsed() {
    if (dirty) {
      BufferWriter tempWriter = new BufferWriter(100);
      ByteSink typeHolder = new ByteSink('\0');
      // If encoding fails, the old bytes and type stay, but dirty is still cleared, so the failed
      // edit is not retried.
      if (compiledFormula.matchChildren(tempWriter, typeHolder)) {
        if (value != null) {
          value.release();
          value = null;
        }
        value = tempWriter.detachBuffer();
        resultType = typeHolder.get();
      }
      if (tempWriter != null) {
        tempWriter.release();
      }
      dirty = false;
    }
  }

  public char getResultType() {
    ensureParsed();
    return resultType;
  }

  /**
   * The bytes are written only when the type is above 0, which matches readFormula reading nothing
   * for type 0.
   */
  public boolean matchesType(BiffWriter br) {
    char type = getResultType();
    boolean success = ArchiveCodec.writeCharPair(br, type);
    if (type > 0) {
      success = success && ArchiveCodec.writeBuffer(br, value);
    }
    return success;
  }

  /**
   * One char read from the stream serves as both resultType and byte count: a value of 5 reads 5
   * bytes and sets resultType to 5. A value of 0 leaves the cell empty and returns true.
   */
  public boolean readFormula(RecordReader bq) {
    if (value != null) {
      value.release();
      value = null;
    }
    if (compiledFormula != null) {
      compiledFormula.release();
      compiledFormula = null;
    }
    dirty = false;
    char type = ArchiveCodec.charOf(bq);
    return type > 0 ? setFormulaBytes(bq, type, (int) type) : true;
  }

  /**
   * Any earlier bytes and parsed form are dropped first. Returns false only when readBytes returns
   * null.
   */
  public boolean setFormulaBytes(RecordReader bq, char type, int length) {
    boolean success = false;
    if (value != null) {
      value.release();
      value = null;
    }
    if (compiledFormula != null) {
      compiledFormula.release();
      compiledFormula = null;
    }
    dirty = false;
    resultType = type;
    value = ArchiveCodec.readBytes(bq, length, false);
    return value != null ? true : success;
  }
}
