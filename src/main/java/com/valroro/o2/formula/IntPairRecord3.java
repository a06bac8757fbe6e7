/*
 * Two 32-bit indices, read in order with ArchiveCodec.readInt and written back in the same order
 * through ArchiveCodec.matchesAt; neither method uses its ShapeContext argument.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;

class IntPairRecord3 extends BaseValue {

  public int firstIndex = 0;
  public int lastIndex = 0;

  public IntPairRecord3() {
    this.firstIndex = 0;
    this.lastIndex = 0;
  }

  public boolean read(final ByteArrayReader input, final ShapeContext verInfo) {
    this.firstIndex = ArchiveCodec.readInt(input);
    this.lastIndex = ArchiveCodec.readInt(input);
    // Returns true whatever the input holds.
    return true;
  }

  public boolean isValid(final BufferWriter output, final ShapeContext bdh) {
    // The second index is written only if the first write succeeded.
    return ArchiveCodec.matchesAt(output, this.firstIndex) &&
      ArchiveCodec.matchesAt(output, this.lastIndex);
  }

  @Override
  public void releaseMembers() {
  }
}
