/*
 * Holds a colour scheme as a list of ByteTripleRecord entries, each storing three bytes r, g and
 * b. readAtom fills the list with eight records read in sequence. writeAtom writes the first eight
 * entries back, so the list must hold at least eight before writing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.NodeList;

class ColorSchemeAtom extends GroupShape {

  public NodeList colors = null;

  public ColorSchemeAtom() {
    super((byte) 0, '\1', (char) PptConstants.RecordType.RT_ColorSchemeAtom.getCode());
    colors = ArchiveCodec.getDefaultState();
  }

  /*
   * add color to list
   */
  public void setColor(byte r, byte g, byte b) {
    ByteTripleRecord record = new ByteTripleRecord();
    ArchiveCodec.appendItem(colors, record, false);
    record.byte1 = r;
    record.byte2 = g;
    record.byte3 = b;
  }

  @Override
  public boolean readAtom(ByteArrayReader chartAnalysis, IdCounter idCounter) {

    ShapeContext ctx = (ShapeContext) idCounter;
    boolean b = true;
    // Each record is appended before it is read, so a failed read still leaves all eight entries
    // in the list; the && stops reading any entry after the first failure.
    for (int i = 0; i < 8; i++) {
      ByteTripleRecord record = new ByteTripleRecord();
      ArchiveCodec.appendItem(colors, record, false);
      b = b && record.read(chartAnalysis, ctx);
    }
    return b;
  }

  @Override
  public boolean writeAtom(final BufferWriter receiver, IdCounter idCounter) {

    ShapeContext ctx = (ShapeContext) idCounter;
    boolean b = true;
    for (int i = 0; i < 8; i++) {
      ByteTripleRecord record = (ByteTripleRecord) ArchiveCodec.itemAt2(colors, i);
      b = b && record.write(receiver, ctx);
    }
    return b;
  }

  @Override
  public void dispose() {
    ArchiveCodec.releaseChildren(colors);
    if (colors != null) {
      colors.release();
      colors = null;
    }
  }

}
