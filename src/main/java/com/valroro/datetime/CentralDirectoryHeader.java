/*
 * Holds one ZIP central directory file header and moves it between a stream and its fields. read
 * fills the fixed fields in declaration order, then reads the name, extra and comment bytes whose
 * sizes those fields give. write emits the same fields in the same order, and each uses the call
 * that pairs with its read call: isBlankAt for getRowCount fields, matchesAt for getHeaderCount,
 * writeCharPair for charOf and writeCharToStream for readChar2. The three length fields must agree
 * with the arrays before write is called.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;

class CentralDirectoryHeader extends BaseValue {
  public int signature = 0;
  /**
   * The char fields hold unsigned 16-bit values, and a length test against '\0' means nonzero.
   */
  public char versionMadeBy = '\0';
  public char versionNeeded = '\0';
  public char flags = '\0';
  public char compressionMethod = '\0';
  public char modTime = '\0';
  public char modDate = '\0';
  public int crc = 0;
  public int compressedSize = 0;
  public int uncompressedSize = 0;
  public char fileNameLength = '\0';
  public char extraLength = '\0';
  public char commentLength = '\0';
  public char diskStart = '\0';
  public char internalAttributes = '\0';
  public int externalAttributes = 0;
  public int localHeaderOffset = 0;
  public byte[] fileName = null;
  public byte[] extra = null;
  public byte[] comment = null;

  public CentralDirectoryHeader() {
    super();
    // central directory file header signature (0x02014b50)
    this.signature = 33639248;
    this.versionMadeBy = '\0';
    this.versionNeeded = '\0';
    this.flags = '\0';
    this.compressionMethod = '\0';
    this.modTime = '\0';
    this.modDate = '\0';
    this.crc = 0;
    this.compressedSize = 0;
    this.uncompressedSize = 0;
    this.fileNameLength = '\0';
    this.extraLength = '\0';
    this.commentLength = '\0';
    this.diskStart = '\0';
    this.internalAttributes = '\0';
    this.externalAttributes = 0;
    this.localHeaderOffset = 0;
    this.fileName = null;
    this.extra = null;
    this.comment = null;
  }

  /**
   * Returns false only when reading the name, extra or comment bytes fails.
   */
  public boolean read(RecordReader reader) {
    boolean result = true;
    this.signature = ArchiveCodec.getRowCount(reader);
    this.versionMadeBy = ArchiveCodec.readChar2(reader);
    this.versionNeeded = ArchiveCodec.readChar2(reader);
    this.flags = ArchiveCodec.readChar2(reader);
    this.compressionMethod = ArchiveCodec.readChar2(reader);
    this.modTime = ArchiveCodec.readChar2(reader);
    this.modDate = ArchiveCodec.readChar2(reader);
    this.crc = ArchiveCodec.getRowCount(reader);
    this.compressedSize = ArchiveCodec.getHeaderCount(reader);
    this.uncompressedSize = ArchiveCodec.getHeaderCount(reader);
    this.fileNameLength = ArchiveCodec.charOf(reader);
    this.extraLength = ArchiveCodec.charOf(reader);
    this.commentLength = ArchiveCodec.charOf(reader);
    this.diskStart = ArchiveCodec.charOf(reader);
    this.internalAttributes = ArchiveCodec.readChar2(reader);
    this.externalAttributes = ArchiveCodec.getRowCount(reader);
    this.localHeaderOffset = ArchiveCodec.getHeaderCount(reader);
    boolean valid;
    if(this.fileNameLength > '\0') {
      // The array has one byte more than the name length so that index fileNameLength can hold a 0
      // terminator. For a length of 8 the array has 9 bytes and byte 8 is 0. The terminator is set
      // even when the read fails.
      this.fileName = new byte[this.fileNameLength + 1];
      if(ArchiveCodec.readBytesLoop(reader, this.fileName, this.fileNameLength, true)) {
        valid = true;
      }
      else {
        valid = false;
      }

      this.fileName[this.fileNameLength] = 0;
    }
    else {
      valid = true;
    }

    if(this.extraLength > '\0') {
      // The extra block gets no terminator byte. Once valid is false, the && skips the read, so
      // the array stays allocated but unfilled.
      this.extra = new byte[this.extraLength];
      if((valid) && (ArchiveCodec.readBytesRange(reader, this.extra, 0, this.extraLength, true))) {
        valid = true;
      }
      else {
        valid = false;
      }
    }

    if(this.commentLength > '\0') {
      this.comment = new byte[this.commentLength + 1];
      // A failure earlier in the record skips this read and makes the result false. The comment
      // array still gets its terminator.
      if(!valid || !ArchiveCodec.readBytesLoop(reader, this.comment, this.commentLength, true)) {
        result = false;
      }

      this.comment[this.commentLength] = 0;
    }
    else {
      // With no comment, the result is whether the name and extra reads succeeded.
      result = valid;
    }

    return result;
  }

  /**
   * Each step runs only while every earlier step succeeded, so writing stops at the first failed
   * call and the method returns false.
   */
  public boolean write(BiffWriter writer) {
    boolean valid;
    if((ArchiveCodec.isBlankAt(writer, this.signature)) && (ArchiveCodec.writeCharToStream(writer, this.versionMadeBy)) && (ArchiveCodec.writeCharToStream(writer, this.versionNeeded)) && (ArchiveCodec.writeCharToStream(writer, this.flags)) && (ArchiveCodec.writeCharToStream(writer, this.compressionMethod)) && (ArchiveCodec.writeCharToStream(writer, this.modTime)) && (ArchiveCodec.writeCharToStream(writer, this.modDate))) {
      valid = true;
    }
    else {
      valid = false;
    }

    if((valid) && (ArchiveCodec.isBlankAt(writer, this.crc))) {
      valid = true;
    }
    else {
      valid = false;
    }

    if((valid) && (ArchiveCodec.matchesAt(writer, this.compressedSize))) {
      valid = true;
    }
    else {
      valid = false;
    }

    if((valid) && (ArchiveCodec.matchesAt(writer, this.uncompressedSize))) {
      valid = true;
    }
    else {
      valid = false;
    }

    if((valid) && (ArchiveCodec.writeCharPair(writer, this.fileNameLength))) {
      valid = true;
    }
    else {
      valid = false;
    }

    if((valid) && (ArchiveCodec.writeCharPair(writer, this.extraLength))) {
      valid = true;
    }
    else {
      valid = false;
    }

    if((valid) && (ArchiveCodec.writeCharPair(writer, this.commentLength))) {
      valid = true;
    }
    else {
      valid = false;
    }

    if((valid) && (ArchiveCodec.writeCharPair(writer, this.diskStart))) {
      valid = true;
    }
    else {
      valid = false;
    }

    if((valid) && (ArchiveCodec.writeCharToStream(writer, this.internalAttributes))) {
      valid = true;
    }
    else {
      valid = false;
    }

    if((valid) && (ArchiveCodec.isBlankAt(writer, this.externalAttributes))) {
      valid = true;
    }
    else {
      valid = false;
    }

    if((valid) && (ArchiveCodec.matchesAt(writer, this.localHeaderOffset))) {
      valid = true;
    }
    else {
      valid = false;
    }

    // Byte arrays are written only for nonzero lengths and only up to their length, so the 0
    // terminator added by read is never written.
    if(this.fileNameLength > '\0') {
      if((valid) && (ArchiveCodec.writeByteArray(writer, this.fileName, 0, this.fileNameLength))) {
        valid = true;
      }
      else {
        valid = false;
      }
    }

    if(this.extraLength > '\0') {
      if((valid) && (ArchiveCodec.writeFully(writer, this.extra, 0, this.extraLength))) {
        valid = true;
      }
      else {
        valid = false;
      }
    }

    // Without a comment, the result of the earlier steps is the result.
    if(this.commentLength <= '\0') {
      return valid;
    }

    if((valid) && (ArchiveCodec.writeByteArray(writer, this.comment, 0, this.commentLength))) {
      return valid;
    }

    valid = false;
    return valid;
  }

  /**
   * Drops the three byte arrays; the fixed fields keep their values.
   */
  @Override
  public void release() {
    this.fileName = null;
    this.extra = null;
    this.comment = null;
  }
}
