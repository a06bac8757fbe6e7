/*
 * Extends DiffDocumentHolder with a trailing slot after the content: 4 bytes skipped on read, and
 * a zero written on write.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TrailingPaddedRecord extends DiffDocumentHolder {

  public TrailingPaddedRecord() {
  }

  @Override
  public boolean readAtomChecked(ByteArrayReader reader, IdCounter idCounter) {
    // The trailer is handled only when the base read succeeds, so a failed base read leaves the
    // trailer unskipped.
    boolean b = super.readAtomChecked(reader, idCounter);
    if (b) {
      reader.skip(4);
    }
    return b;
  }

  @Override
  public boolean writeAtomOptional(BufferWriter recorder, IdCounter idCounter) {
    boolean b = super.writeAtomOptional(recorder, idCounter);
    if (b) {
      // The same holds on write: the zero follows only a successful base write.
      b = b && ArchiveCodec.groupSubstring(recorder, 0);
    }
    return b;
  }

  @Override
  public void dispose() {

  }

}
