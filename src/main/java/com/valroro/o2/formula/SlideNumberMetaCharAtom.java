/*
 * Stores one int slide number; readAtom reads it and always returns true, and writeAtom writes it
 * back through sliceValue.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/*
 * slide number placeholder
 */
class SlideNumberMetaCharAtom extends GroupShape {

  public int slideNumber = 0;

  public SlideNumberMetaCharAtom() {
    super((byte) 0, '\0', (char) PptConstants.RecordType.RT_SlideNumberMetaCharAtom.getCode());
    slideNumber = 0;
  }

  @Override
  public int getRecordVersion() {
    // Adds 4 to the base value for the single int field.
    return super.getRecordVersion() + 4;
  }

  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {
    slideNumber = ArchiveCodec.readInt(reader);
    return true;
  }

  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {
    boolean b = ArchiveCodec.sliceValue(writer, slideNumber);
    return b;
  }

  @Override
  public void dispose() {
  }
}
