/*
 * Stores two view flag bytes that follow one unused leading byte; readAtom always returns true.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SlideViewInfoAtom extends GroupShape {

  public byte viewFlagsA = 0;
  public byte viewFlagsB = 0;

  public SlideViewInfoAtom() {
    super((byte) 0, '\0', (char) PptConstants.RecordType.RT_SlideViewInfoAtom.getCode());
    viewFlagsA = 0;
    viewFlagsB = 0;
  }

  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {

    // skip 1 leading byte
    reader.skip(1);
    // The bytes are kept as read, with no bits split out.
    viewFlagsA = ArchiveCodec.readByte(reader);
    viewFlagsB = ArchiveCodec.readByte(reader);
    return true;
  }

  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {

    // Writes a zero in place of the leading byte that readAtom skips, so any value that byte held
    // is lost.
    boolean b = ArchiveCodec.writeByte(writer, (byte) 0);
    b = b && ArchiveCodec.writeByte(writer, viewFlagsA);
    b = b && ArchiveCodec.writeByte(writer, viewFlagsB);
    return b;
  }

  @Override
  public void dispose() {

  }

}
