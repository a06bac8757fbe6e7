/*
 * Reads and writes the body of a StyleTextPropAtom as two lists of runs whose lengths must add up
 * to the text of the text atom read just before it. readAtom takes that length from the
 * ShapeContext's pending text or pending bytes. getRecordVersion adds each run's size to the base
 * value, writeAtom emits the runs in list order, and dispose releases both lists.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * The StyleTextPropAtom body: the paragraph runs (charProps, IndentedParagraphProperties) and then
 * the character runs (paraProps, StyledRunRecord). Each list covers the text of the pending chars or
 * bytes atom plus one closing mark.
 */
class TextStyleAtomList extends GroupShape {
  public NodeList charProps;
  public NodeList paraProps;

  public TextStyleAtomList() {
    super((byte) 0, '\0', (char) PptConstants.RecordType.RT_StyleTextPropAtom.getCode());
    charProps = ArchiveCodec.getDefaultState();
    paraProps = ArchiveCodec.getDefaultState();
  }

  @Override
  public int getRecordVersion() {
    int size = super.getRecordVersion();
    int count = ArchiveCodec.countItems((ArrayValue) charProps);
    for (int i = 0; i < count; i++) {
      size += ((IndentedParagraphProperties) ArchiveCodec.itemAt2(charProps, i)).getSize();
    }
    count = ArchiveCodec.countItems((ArrayValue) paraProps);
    for (int i = 0; i < count; i++) {
      size += ((StyledRunRecord) ArchiveCodec.itemAt2(paraProps, i)).size();
    }
    return size;
  }

  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {
    ShapeContext context = (ShapeContext) idCounter;
    // The text length plus one for the closing mark. A chars atom of 10 bytes gives 5 + 1 = 6, and
    // a bytes atom of 10 bytes gives 11.
    int textLength = 1;
    if (context.pendingText != null) {
      textLength += context.pendingText.dataLength / 2;
    } else if (context.pendingRel != null) {
      textLength += context.pendingRel.dataLength;
    }

    boolean b = true;
    int covered = 0;
    // Each run is appended before it is read, so a failed read still leaves it in the list for
    // dispose. A run that counts zero ends the loop, which otherwise would never advance. Runs of
    // 4 and 2 cover 6 and stop.
    while (b && covered < textLength) {
      IndentedParagraphProperties pp = new IndentedParagraphProperties(covered);
      ArchiveCodec.appendItem(charProps, pp, false);
      b = pp.read(reader, context) && pp.indentLevel > 0;
      covered += pp.indentLevel;
    }
    covered = 0;
    // Skipped once the paragraph loop has failed, so the method returns that first failure.
    while (b && covered < textLength) {
      StyledRunRecord run = new StyledRunRecord(0);
      ArchiveCodec.appendItem(paraProps, run, false);
      b = run.read(reader, context) && run.start > 0;
      covered += run.start;
    }
    return b;
  }

  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {
    ShapeContext context = (ShapeContext) idCounter;
    boolean b = true;
    int count = ArchiveCodec.countItems((ArrayValue) charProps);
    // Same order as readAtom: paragraph runs, then character runs. The first failed write also
    // stops the second loop.
    for (int i = 0; b && i < count; i++) {
      b = ((IndentedParagraphProperties) ArchiveCodec.itemAt2(charProps, i)).write(writer, context);
    }
    count = ArchiveCodec.countItems((ArrayValue) paraProps);
    for (int i = 0; b && i < count; i++) {
      b = ((StyledRunRecord) ArchiveCodec.itemAt2(paraProps, i)).write(writer, context);
    }
    return b;
  }

  @Override
  public void dispose() {
    ArchiveCodec.releaseChildren(charProps);
    ArchiveCodec.releaseChildren(paraProps);
    charProps = null;
    // Both lists are null from here on, so dispose must be the last call on the object.
    paraProps = null;
  }
}
