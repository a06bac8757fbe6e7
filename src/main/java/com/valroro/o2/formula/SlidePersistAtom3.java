/*
 * Reads and writes a slide persist entry of four int values followed by a trailing slot. After
 * reading, it calls resetShapeIds on the shared ShapeContext with dataOffset, so reading this atom
 * changes context state.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SlidePersistAtom3 extends GroupShape {

  public int persistId = 0;
  public boolean flagBit2 = false;
  public boolean flagBit4 = false;
  public int slideIdentifier = 0;
  public int dataOffset = 0;

  public SlidePersistAtom3() {
    super((byte) 0, '\0', (char) PptConstants.RecordType.RT_SlidePersistAtom.getCode());
    persistId = 0;
    flagBit2 = false;
    flagBit4 = false;
    slideIdentifier = 0;
    dataOffset = 0;
  }

  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {

    ShapeContext ctx = (ShapeContext) idCounter;
    // five 32-bit fields, as writeAtom writes them ([MS-PPT] SlidePersistAtom)
    persistId = ArchiveCodec.readInt(reader);
    // Only bits 2 and 4 of the flags are kept: flags 6 sets both, flags 1 sets neither, and any
    // other bits are lost on write.
    int flags = ArchiveCodec.readInt(reader);
    flagBit2 = ((flags & 2) != 0);
    flagBit4 = ((flags & 4) != 0);
    slideIdentifier = ArchiveCodec.readInt(reader);
    dataOffset = ArchiveCodec.readInt(reader);
    // skip trailing 4 bytes
    reader.skip(4);
    // Runs only after all fields are read, so dataOffset holds this atom's value.
    ctx.resetShapeIds(dataOffset);
    return true;
  }

  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {
    boolean b = ArchiveCodec.groupSubstring(writer, persistId);
    int flags = ((flagBit4 ? 4 : 0) | (flagBit2 ? 2 : 0));
    b = b && ArchiveCodec.groupSubstring(writer, flags);
    b = b && ArchiveCodec.sliceValue(writer, slideIdentifier);
    b = b && ArchiveCodec.groupSubstring(writer, dataOffset);
    // A zero is written where readAtom skips its last 4 bytes.
    b = b && ArchiveCodec.groupSubstring(writer, 0);
    return b;
  }

  @Override
  public void dispose() {

  }

}
