/*
 * A GroupShape record of type RT_DrawingGroup whose atom content is read and written entirely by
 * one GroupNode created in the constructor. The IdCounter passed to readAtom and writeAtom is not
 * used.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class DrawingGroupRecord extends GroupShape
{
  public GroupNode groupHelper;

  public DrawingGroupRecord()
  {
    super((byte)15, '\000', (char)PptConstants.RecordType.RT_DrawingGroup.getCode());
    this.groupHelper = null;

    this.groupHelper = new GroupNode();
  }

  @Override
  public boolean readAtom(ByteArrayReader paramByteArrayReader, IdCounter paramIdCounter) {
    return this.groupHelper.read(paramByteArrayReader);
  }

  @Override
  public boolean writeAtom(BufferWriter paramBufferWriter, IdCounter paramIdCounter)
  {
    return this.groupHelper.write(paramBufferWriter);
  }

  @Override
  public void release()
  {
    // Nulling the field after dispose makes repeated release calls harmless.
    if (this.groupHelper != null) {
      this.groupHelper.dispose();
      this.groupHelper = null;
    }
  }
}
