/*
 * Holds a record whose body is one 32-bit int in value: readAtom fills value from the reader and
 * writeAtom writes it back.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/*
 * generic date placeholder: the body is the 32-bit text position of the meta character
 */
class GenericDateMetaCharAtom extends GroupShape {

  public int value = 0;

  public GenericDateMetaCharAtom() {
    super((byte) 0, '\0', (char) PptConstants.RecordType.RT_GenericDateMetaCharAtom.getCode());
    value = 0;
  }

  @Override
  public int getRecordVersion() {
    // The base result plus 4, the width of the single int that readAtom and writeAtom move.
    return super.getRecordVersion() + 4;
  }

  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {
    value = ArchiveCodec.readInt(reader);
    return true;
  }

  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {
    return ArchiveCodec.sliceValue(writer, value);
  }

  /**
   * Nothing to release, since the record holds only an int.
   */
  @Override
  public void dispose() {
  }
}
