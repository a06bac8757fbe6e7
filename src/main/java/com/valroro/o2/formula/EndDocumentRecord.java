package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * Terminal record marking the end of a document container.
 */
class EndDocumentRecord extends GroupShape {


  /** Instantiates the end-of-document marker. */
  public EndDocumentRecord() {
        super((byte) 0, '\u0000', (char) RecordConstants.RecordType.RT_EndDocumentAtom.getCode());
    }

  /** No payload to read. */
  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter header) {
        return true;
    }

  /** No payload to write. */
  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter header) {
        return true;
    }

  /** No state to release. */
  @Override
  public void dealloc() {
    }
}
