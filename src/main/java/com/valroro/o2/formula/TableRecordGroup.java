/*
 * Holds a version byte followed by a blob of child data, read by readBody and written by
 * isChildrenValid. children is created in the constructor and nulled by dispose, so neither method
 * may run after dispose.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class TableRecordGroup
  extends BaseValue
{
  public byte recordVersion = 0;
  public BlobAtom children = null;
  
  public boolean readBody(ByteArrayReader source, int recordLength)
  {
    TableRecordGroup.this.recordVersion = ArchiveCodec.readByte(source);
    // The 1 subtracted is the version byte just read, e.g. recordLength 10 leaves 9 bytes for the
    // children.
    return TableRecordGroup.this.children.read(source, recordLength - 1);
  }

  /**
   * Writes the version and children; nothing is written when there are no children.
   */
  public boolean isChildrenValid(BufferWriter output)
  {
    // An empty group writes no version byte either, so it takes no bytes at all.
    if (TableRecordGroup.this.children.length <= 0) {
      return true;
    }
    boolean result = true;
    result = (result) && (ArchiveCodec.writeByte(output, TableRecordGroup.this.recordVersion));
    result = (result) && (TableRecordGroup.this.children.write(output));
    return result;
  }

  @Override
  public void dispose()
  {
    if (TableRecordGroup.this.children != null)
    {
      TableRecordGroup.this.children.release();
      TableRecordGroup.this.children = null;
    }
  }

  public TableRecordGroup()
  {
    TableRecordGroup.this.recordVersion = 0;
    TableRecordGroup.this.children = new BlobAtom();
  }
}
