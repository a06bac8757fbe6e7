/*
 * Both readAtom and writeAtom let Variant handle its part first and then the value byte, and
 * getRecordVersion counts that byte on top of Variant's count.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.TimelineValueType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * A boolean time variant: the type byte from Variant plus one value byte.
 */
class BoolVariant extends Variant
{
  public boolean value;

  public BoolVariant()
  {
    super(TimelineValueType.TL_TVT_Bool);
    value = false;
  }

  @Override
  public int getRecordVersion()
  {
    // One more byte than Variant counts: the value.
    return super.getRecordVersion() + 1;
  }

  @Override
  public boolean readAtom(ByteArrayReader ba, IdCounter p)
  {
    boolean success = super.readAtom(ba, p);
    // Any nonzero byte reads as true; the result reports only Variant's read.
    value = ArchiveCodec.readByte(ba) != 0;
    return success;
  }

  @Override
  public boolean writeAtom(BufferWriter bw, IdCounter p)
  {
    return super.writeAtom(bw, p) && ArchiveCodec.writeBool(bw, value);
  }
}
