/*
 * Reads and writes a float time variant: the Variant base handles the type byte, then a 4-byte
 * float follows it.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.TimelineValueType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * A float time variant: the type byte from Variant plus a 4-byte float.
 */
class FloatVariant extends Variant
{
  public float value;

  public FloatVariant()
  {
    super(TimelineValueType.TL_TVT_Float);
    value = 0.0f;
  }

  @Override
  public int getRecordVersion()
  {
    // The base value plus the float's 4 bytes.
    return super.getRecordVersion() + 4;
  }

  @Override
  public boolean readAtom(ByteArrayReader ba, IdCounter p)
  {
    boolean success = super.readAtom(ba, p);
    // The float is read whatever the base read returned, and only the base's result is passed
    // back.
    value = ArchiveCodec.readFloat(ba);
    return success;
  }

  @Override
  public boolean writeAtom(BufferWriter bw, IdCounter p)
  {
    // Short-circuits, so the float is written only after the base write succeeds.
    return super.writeAtom(bw, p) && ArchiveCodec.writeFloat(bw, value);
  }
}
