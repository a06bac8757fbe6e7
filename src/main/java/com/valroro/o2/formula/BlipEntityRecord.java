package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * PowerPoint RT_BlipEntity9Atom record holding a version byte and a child record.
 */
class BlipEntityRecord extends GroupShape
{
  /**
   * Version number of the record format.
   */
  public byte recordVersion = 0;
  
  /**
   * Child record carried by this record.
   */
  public ChildRecord payload = null;

  /**
   * Initializes the record with default values.
   */
  public BlipEntityRecord()
  {
    // The header takes two zero values and the RT_BlipEntity9Atom type code.
    super((byte)0, '\0', (char)PptRecord.RecordType.RT_BlipEntity9Atom.getCode());
    BlipEntityRecord.this.recordVersion = (byte)0;
    BlipEntityRecord.this.payload = new ChildRecord();
  }

  /**
   * Returns the calculated size of this record.
   *
   * @return the total size in bytes including the child record
   */
  @Override
  public int getSize()
  {
    // One byte for recordVersion and one padding byte, matching read and write, plus the child
    // record.
    int size = super.getSize();
    size++;
    size++;
    size += BlipEntityRecord.this.payload.getSize();
    return size;
  }

  /**
   * Reads the record from a data stream.
   *
   * @param input the data stream to read from
   * @param context the read context
   * @return true if read successful, false otherwise
   */
  @Override
  public boolean readAtom(ByteArrayReader input, IdCounter context)
  {
    BlipEntityRecord.this.recordVersion = ArchiveCodec.readByte(input);
    // The second byte is not kept; write always emits 0 there.
    input.skip(1);
    return BlipEntityRecord.this.payload.read(input);
  }

  /**
   * Writes the record to an output buffer.
   *
   * @param output the buffer to write to
   * @param context the write context
   * @return true if write successful, false otherwise
   */
  @Override
  public boolean writeAtom(BufferWriter output, IdCounter context)
  {
    // Must match the order in read: version, zero byte, child record. && stops at the first failed
    // write.
    return (ArchiveCodec.writeByte(output, BlipEntityRecord.this.recordVersion)) &&
           (ArchiveCodec.writeByte(output, (byte)0)) &&
           (BlipEntityRecord.this.payload.write(output));
  }

  /**
   * Releases the child record.
   */
  @Override
  public void dispose()
  {
    if (BlipEntityRecord.this.payload != null) {
      BlipEntityRecord.this.payload.release();
      // Cleared after release, so a second dispose does nothing.
      BlipEntityRecord.this.payload = null;
    }
  }
}
