/*
 * Holds one 32-bit text position as its body, and readAtom and writeAtom move only that value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/*
 * footer placeholder: the body is the 32-bit text position of the meta character
 */
class FooterMetaCharAtom extends GroupShape {

  public int position = 0;

  public FooterMetaCharAtom() {
    // The header gets zeros for its first two fields and the footer meta-character record type.
    super((byte) 0, '\0', (char) PptConstants.RecordType.RT_FooterMetaCharAtom.getCode());
    position = 0;
  }

  @Override
  public int getRecordVersion() {
    // The base value plus the 4-byte position.
    return super.getRecordVersion() + 4;
  }

  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {
    position = ArchiveCodec.readInt(reader);
    return true;
  }

  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {
    return ArchiveCodec.sliceValue(writer, position);
  }

  @Override
  public void dispose() {
  }
}
