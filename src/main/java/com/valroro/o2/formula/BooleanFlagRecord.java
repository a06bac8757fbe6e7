/*
 * Extends the DiffDocumentHolder atom with four extra trailing bytes: reading skips them, and
 * writing adds one value by passing 0 to ArchiveCodec.hasValue.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class BooleanFlagRecord extends DiffDocumentHolder {

  public BooleanFlagRecord() {
  }

  @Override
  public boolean readAtomChecked(final ByteArrayReader input, final IdCounter counter) {
    final boolean result = super.readAtomChecked(input, counter);
    if (result) {
      // The four bytes are consumed only when the base read succeeded.
      input.skip(4);
    }
    return result;
  }

  @Override
  public boolean writeAtomOptional(final BufferWriter output, final IdCounter counter) {
    boolean result = super.writeAtomOptional(output, counter);
    // The extra value is written only after a successful base write.
    if (result)
      result = (result && ArchiveCodec.hasValue(output, 0)) ? true : false;
    return result;
  }

  @Override
  public void releaseMembers() {
  }
}
