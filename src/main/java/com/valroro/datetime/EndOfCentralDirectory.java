/*
 * Holds the record that ends a ZIP central directory: disk numbers, entry counts, the directory's
 * size and offset, and an optional comment. read and write handle the fixed fields in declaration
 * order, each with the codec call used for the same kind of field in CentralDirectoryHeader. They
 * then handle the comment bytes when commentLength is nonzero.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;

class EndOfCentralDirectory extends BaseValue {
  public int signature = 0;
  public char diskNumber = '\0';
  public char startDiskNumber = '\0';
  public char entriesOnDisk = '\0';
  public char totalEntries = '\0';
  public int centralDirSize = 0;
  public int centralDirOffset = 0;
  public char commentLength = '\0';
  public byte[] comment = null;

  public EndOfCentralDirectory() {
    super();
    // end of central directory record signature (0x06054b50)
    this.signature = 101010256;
    this.diskNumber = '\0';
    this.startDiskNumber = '\0';
    this.entriesOnDisk = '\0';
    this.totalEntries = '\0';
    this.centralDirSize = 0;
    this.centralDirOffset = 0;
    this.commentLength = '\0';
    this.comment = null;
  }

  public boolean read(RecordReader reader) {
    boolean result = true;
    this.signature = ArchiveCodec.getRowCount(reader);
    this.diskNumber = ArchiveCodec.charOf(reader);
    this.startDiskNumber = ArchiveCodec.charOf(reader);
    this.entriesOnDisk = ArchiveCodec.charOf(reader);
    this.totalEntries = ArchiveCodec.charOf(reader);
    this.centralDirSize = ArchiveCodec.getHeaderCount(reader);
    this.centralDirOffset = ArchiveCodec.getHeaderCount(reader);
    this.commentLength = ArchiveCodec.charOf(reader);
    // A zero comment length leaves comment null, and the read succeeds.
    if(this.commentLength <= '\0') {
      return result;
    }

    // The extra byte holds a 0 terminator, set whether or not the read succeeds. For commentLength
    // 5 the array has 6 bytes.
    this.comment = new byte[this.commentLength + 1];
    if(ArchiveCodec.readBytesLoop(reader, this.comment, this.commentLength, true)) {
      this.comment[this.commentLength] = 0;
      return result;
    }

    result = false;
    this.comment[this.commentLength] = 0;
    return result;
  }

  public boolean write(BiffWriter writer) {
    boolean valid;
    // The && chain stops at the first failed write, so later fields are not written.
    if((ArchiveCodec.isBlankAt(writer, this.signature)) && (ArchiveCodec.writeCharPair(writer, this.diskNumber)) && (ArchiveCodec.writeCharPair(writer, this.startDiskNumber)) && (ArchiveCodec.writeCharPair(writer, this.entriesOnDisk)) && (ArchiveCodec.writeCharPair(writer, this.totalEntries)) && (ArchiveCodec.matchesAt(writer, this.centralDirSize)) && (ArchiveCodec.matchesAt(writer, this.centralDirOffset)) && (ArchiveCodec.writeCharPair(writer, this.commentLength))) {
      valid = true;
    }
    else {
      valid = false;
    }

    if(this.commentLength <= '\0') {
      return valid;
    }

    // Only commentLength bytes are written, never the terminator.
    if((valid) && (ArchiveCodec.writeByteArray(writer, this.comment, 0, this.commentLength))) {
      return valid;
    }

    valid = false;
    return valid;
  }

  /**
   * Only the comment array is dropped.
   */
  @Override
  public void release() {
    this.comment = null;
  }
}
