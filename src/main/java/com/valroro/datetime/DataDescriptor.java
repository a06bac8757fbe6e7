/*
 * Holds the CRC and the two sizes that follow an entry's data, and reads or writes them in that
 * order with the same codec calls as the matching CentralDirectoryHeader fields.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;

class DataDescriptor extends BaseValue {
  public int crc = 0;
  public int compressedSize = 0;
  public int uncompressedSize = 0;

  public DataDescriptor() {
    super();
    this.crc = 0;
    this.compressedSize = 0;
    this.uncompressedSize = 0;
  }

  /**
   * Always returns true, because none of the three reads is checked for failure here.
   */
  public boolean read(RecordReader reader) {
    boolean result = true;
    this.crc = ArchiveCodec.getRowCount(reader);
    this.compressedSize = ArchiveCodec.getHeaderCount(reader);
    this.uncompressedSize = ArchiveCodec.getHeaderCount(reader);
    return result;
  }

  /**
   * Stops after the first failed write and returns false.
   */
  public boolean write(BiffWriter writer) {
    boolean valid;
    if(ArchiveCodec.isBlankAt(writer, this.crc) && (ArchiveCodec.matchesAt(writer, this.compressedSize))) {
      valid = true;
    }
    else {
      valid = false;
    }

    if((valid) && (ArchiveCodec.matchesAt(writer, this.uncompressedSize))) {
      return valid;
    }

    valid = false;
    return valid;
  }

  @Override
  public void release() {
  }
}
