/*
 * Holds two ParsedValue parts that are read and written one after the other, first then second;
 * getRecordVersion adds both parts' sizes to the base value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class RoundTripSlideSyncInfo extends GroupShape {

  public ParsedValue firstInfo = null;
  public ParsedValue secondInfo = null;

  public RoundTripSlideSyncInfo() {
    super((byte) 0, '\0', (char) PptConstants.RecordType.RT_RoundTripSlideSyncInfoAtom12.getCode());
    firstInfo = new ParsedValue();
    secondInfo = new ParsedValue();
  }

  @Override
  public int getRecordVersion() {

    return super.getRecordVersion() + firstInfo.size() + secondInfo.size();
  }

  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {

    ShapeContext ctx = (ShapeContext) idCounter;
    boolean b = firstInfo.read(reader, ctx);
    // The && skips reading the second part once the first fails.
    b = b && secondInfo.read(reader, ctx);
    return b;
  }

  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {

    ShapeContext ctx = (ShapeContext) idCounter;
    // Writing goes through each part's matches call in the same order as reading and stops after
    // the first one that returns false.
    boolean b = firstInfo.matches(writer, ctx);
    b = b && secondInfo.matches(writer, ctx);
    return b;
  }

  @Override
  public void dispose() {
    if (firstInfo != null) {
      firstInfo.release();
      firstInfo = null;
    }
    if (secondInfo != null) {
      secondInfo.release();
      secondInfo = null;
    }

  }

}
