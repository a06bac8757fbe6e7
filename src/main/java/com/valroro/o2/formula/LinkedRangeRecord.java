/*
 * Reads and writes a header, a 16-bit little-endian type code and four optional TerminatedFlags
 * references at offsets in a byte array; each method returns the offset just past what it handled.
 * readFrom decodes all four references or none, while writeTo and computeSize handle each non-null
 * reference on its own.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A header, a type code and up to four optional references.
 */
class LinkedRangeRecord extends BaseValue {

  public ExtFormatRecord header = null;
  public char typeCode = 0;
  public TerminatedFlags firstRef = null;
  public TerminatedFlags secondRef = null;
  public TerminatedFlags thirdRef = null;
  public TerminatedFlags fourthRef = null;

  public LinkedRangeRecord() {
    header = new ExtFormatRecord();
    typeCode = 0;
    firstRef = null;
    secondRef = null;
    thirdRef = null;
    fourthRef = null;
  }

  public char computeSize() {
    // Starts from ExtFormatRecord.getSid(); with all four references present, the result is that
    // value plus 18.
    char size = ExtFormatRecord.getSid();
    size += 2;
    if (firstRef != null) {
      size += 4;
    }
    if (secondRef != null) {
      size += 4;
    }
    if (thirdRef != null) {
      size += 4;
    }
    if (fourthRef != null) {
      size += 4;
    }
    return size;
  }

  public int readFrom(byte[] buffer, char sid, int offset) {
    int cursor = header.read(buffer, offset);
    // Low byte first: the bytes 0x34 then 0x12 give 0x1234.
    typeCode = (char) ((buffer[cursor] & 255)
        + ((buffer[cursor + 1] & 255) << 8));
    cursor += 2;
    // The references are only present when data remains before the end.
    if (cursor < sid) {
      firstRef = new TerminatedFlags();
      cursor = firstRef.decode(buffer, cursor);
      secondRef = new TerminatedFlags();
      cursor = secondRef.decode(buffer, cursor);
      thirdRef = new TerminatedFlags();
      cursor = thirdRef.decode(buffer, cursor);
      fourthRef = new TerminatedFlags();
      cursor = fourthRef.decode(buffer, cursor);
    }
    return cursor;
  }

  public int writeTo(byte[] buffer, int offset) {
    int cursor = header.write(buffer, offset);
    // Writes the low byte and then the high byte, mirroring readFrom.
    buffer[cursor] = (byte) ((short) typeCode & 255);
    buffer[cursor + 1] =
        (byte) ((((short) typeCode) & 65280) >>> 8);
    cursor += 2;
    // A null reference is skipped, so a record read without references writes none.
    if (firstRef != null) {
      cursor = firstRef.encode(buffer, cursor);
    }
    if (secondRef != null) {
      cursor = secondRef.encode(buffer, cursor);
    }
    if (thirdRef != null) {
      cursor = thirdRef.encode(buffer, cursor);
    }
    if (fourthRef != null) {
      cursor = fourthRef.encode(buffer, cursor);
    }
    return cursor;
  }

  @Override
  public void release() {
    if (header != null) {
      header.dispose();
      header = null;
    }
    if (firstRef != null) {
      firstRef.dispose();
      firstRef = null;
    }
    if (secondRef != null) {
      secondRef.dispose();
      secondRef = null;
    }
    if (thirdRef != null) {
      thirdRef.dispose();
      thirdRef = null;
    }
    if (fourthRef != null) {
      fourthRef.dispose();
      fourthRef = null;
    }
  }
}
