/*
 * Carries one short value under record type code 6; read takes the short and skips two two-byte
 * fields, and validate writes the short followed by two zero chars so the layout matches.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TableDataRecord
  extends Cell
{
  public short value = 0;
  
  public static char getRecordType()
  {
    return '\006';
  }

  @Override
  public boolean read(ByteArrayReader source)
  {
    TableDataRecord.this.value = ArchiveCodec.readShort(source);
    // The two skipped fields are dropped on read, so a write always emits zeros for them.
    source.skip(2);
    source.skip(2);
    return true;
  }

  @Override
  public boolean validate(BufferWriter writer)
  {
    boolean result = true;
    result = (result) && (ArchiveCodec.writeShort(writer, TableDataRecord.this.value));
    result = (result) && (ArchiveCodec.writeChar(writer, '\000'));
    result = (result) && (ArchiveCodec.writeChar(writer, '\000'));
    return result;
  }

  @Override
  public void dispose() {}

  public TableDataRecord()
  {
    TableDataRecord.this.value = 0;
  }
}
