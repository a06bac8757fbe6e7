/*
 * Stores a slide time as the two bounds of an IntRangeFilter, each read as an unsigned short and
 * written back with groupSubstring.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SlideTime10Atom extends GroupShape {

  public IntRangeFilter slideTime = null;

  public SlideTime10Atom() {
    super((byte) 0, '\0', (char) PptConstants.RecordType.RT_SlideTime10Atom.getCode());
    slideTime = new IntRangeFilter();
  }

  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {

    // note flipped order
    slideTime.upperBound = ArchiveCodec.readUnsignedShort(reader);
    // The upper bound comes first in the stream, and writeAtom keeps the same order so each value
    // returns to its own field; both are 0 to 65535 after reading.
    slideTime.lowerBound = ArchiveCodec.readUnsignedShort(reader);
    return true;
  }

  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {

    // note flipped order
    boolean b = ArchiveCodec.groupSubstring(writer, slideTime.upperBound);
    b = b && ArchiveCodec.groupSubstring(writer, slideTime.lowerBound);
    return b;
  }

  @Override
  public void dispose() {
    if (slideTime != null) {
      slideTime.release();
      slideTime = null;
    }
  }
}
