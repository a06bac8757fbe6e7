/*
 * Record with no body: read and validate return true without touching the stream, and size reports
 * the constant 4.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class EmptyTrailerRecord extends Cell {

  public EmptyTrailerRecord() {
  }

  public static int size() {
    return 4;
  }

  @Override
  public boolean read(ByteArrayReader reader) {
    return true;
  }

  @Override
  public boolean validate(final BufferWriter recorder) {
    return true;
  }

  @Override
  public void dispose() {

  }

}
