/*
 * Holds document-level show settings: a ByteQuadRecord, an int, two shorts, a 64-byte name and
 * nine flag bits packed in one char, followed by two padding bytes. readAtom and writeAtom walk
 * these fields in the same order, and getRecordVersion adds their sizes to the base value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SlideShowDocInfoAtom extends GroupShape {

  public ByteQuadRecord documentInfo = null;
  public int dataSize = 0;
  public short slideWidth = 0;
  public short slideHeight = 0;
  public byte[] name = null;
  public boolean flagOne = false;
  public boolean flagTwo = false;
  public boolean flagThree = false;
  public boolean flagFour = false;
  public boolean flagFive = false;
  public boolean flagSix = false;
  public boolean flagSeven = false;
  public boolean flagEight = false;
  public boolean flagNine = false;

  public SlideShowDocInfoAtom() {
    super((byte) 1, '\0', (char) PptConstants.RecordType.RT_SlideShowDocInfoAtom.getCode());
    documentInfo = new ByteQuadRecord();
    dataSize = 0;
    slideWidth = 0;
    slideHeight = 0;
    name = null;
    flagOne = false;
    flagTwo = false;
    flagThree = false;
    flagFour = false;
    flagFive = false;
    flagSix = false;
    flagSeven = false;
    flagEight = false;
    flagNine = false;
  }

  @Override
  public int getRecordVersion() {
    // The constants sum to 76, added to documentInfo's own size.
    return super.getRecordVersion() + documentInfo.getSize() + 4 + 2 + 2 + 64 + 2 + 2;
  }

  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {

    ShapeContext ctx = (ShapeContext) idCounter;
    boolean b = documentInfo.read(reader, ctx);
    dataSize = ArchiveCodec.readInt(reader);
    slideWidth = ArchiveCodec.readShort(reader);
    slideHeight = ArchiveCodec.readShort(reader);
    // A fresh 64-byte array is made on each read; writeAtom writes exactly 64 bytes from name, so
    // name must hold at least that many before writing.
    name = new byte[64];
    b = b && ArchiveCodec.readBytes(reader, name, 0, 64, true);
    // Flag bits run from 1 to 256; flags 261 (256+4+1) sets flagOne, flagThree and flagNine and
    // leaves the rest false.
    char flags = ArchiveCodec.readChar(reader);
    flagOne = (flags & 1) != 0;
    flagTwo = (flags & 2) != 0;
    flagThree = (flags & 4) != 0;
    flagFour = (flags & 8) != 0;
    flagFive = (flags & 16) != 0;
    flagSix = (flags & 32) != 0;
    flagSeven = (flags & 64) != 0;
    flagEight = (flags & 128) != 0;
    flagNine = (flags & 256) != 0;
    // The two skipped bytes are where writeAtom appends a zero char.
    reader.skip(2);
    return b;
  }

  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {
    ShapeContext ctx = (ShapeContext) idCounter;

    boolean b = documentInfo.write(writer, ctx);
    b = b && ArchiveCodec.sliceValue(writer, dataSize);
    b = b && ArchiveCodec.writeShort(writer, slideWidth);
    b = b && ArchiveCodec.writeShort(writer, slideHeight);
    b = b && ArchiveCodec.writeBytes(writer, name, 0, 64);
    // Packs the flags into the same bit positions readAtom tested, so a read and write keep bits 1
    // to 256 and drop any higher ones.
    char flags = (char) ((flagOne ? 1 : 0) | (flagTwo ? 2 : 0) | (flagThree ? 4 : 0) | (flagFour ? 8 : 0)
            | (flagFive ? 16 : 0) | (flagSix ? 32 : 0) | (flagSeven ? 64 : 0) | (flagEight ? 128 : 0)
            | (flagNine ? 256 : 0));
    b = b && ArchiveCodec.writeChar(writer, flags);
    b = b && ArchiveCodec.writeChar(writer, (char) 0);

    return b;
  }

  @Override
  public void dispose() {
    if (documentInfo != null) {
      documentInfo.release();
      documentInfo = null;
    }
    name = null;
  }

}
