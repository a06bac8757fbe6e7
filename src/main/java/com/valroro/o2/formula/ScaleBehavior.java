/*
 * A fixed-layout atom for a scale behaviour: a four-flag bit field, three scale floats, three
 * origin floats, one easing byte and three reserved bytes. readAtom and writeAtom walk the fields
 * in that order. readAtom skips the reserved bytes and writeAtom emits them as zeros.
 * getRecordVersion adds 4 + 12 + 12 + 1 + 3 = 32 to the superclass count. Here relative is bit 1,
 * unlike RotationBehavior, where it is bit 8.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.RecordTypes;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//@formatter:off
class ScaleBehavior
  extends GroupShape
{


  public              boolean     relative;

  public              boolean     lockX;

  public              boolean     lockY;

  public              boolean     lockZ;

  public              float       scaleX;

  public              float       scaleY;

  public              float       scaleZ;

  public              float       originX;

  public              float       originY;

  public              float       originZ;

  public              byte        easing;

  public
  ScaleBehavior( )
  {

    // The constructor sets every flag to false and the scales, origins and easing to zero, so a
    // default instance carries a zero scale rather than 1.
    super((byte) 0, (char) 0,
          (char) RecordTypes.RT_TimeScaleBehavior.getCode());
    relative = false;
    lockX = false;
    lockY = false;
    lockZ = false;
    scaleX = 0.f;
    scaleY = 0.f;
    scaleZ = 0.f;
    originX = 0.f;
    originY = 0.f;
    originZ = 0.f;
    easing = 0;
  }

  @Override
  public
  int getRecordVersion( )
  {
    int size = super.getRecordVersion();
    // int relative,lockX,lockY,lockZ;
    size += 4;
    // float scaleX,scaleY,scaleZ;
    size += 4;
    size += 4;
    size += 4;
    // float originX,originY,originZ;
    size += 4;
    size += 4;
    size += 4;
    // byte easing;
    size += 1;
    // byte [] reserved;
    size += 1;
    size += 1;
    size += 1;

    return size;
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {
    boolean success = true;

    // int relative,lockX,lockY,lockZ;
    {
      // Bit 1 is relative, 2 is lockX, 4 is lockY and 8 is lockZ. A field of 14 sets all three
      // locks and leaves relative false.
      int x = ArchiveCodec.getRowCount(ba);
      relative = (x & 1) != 0;
      lockX = (x & 2) != 0;
      lockY = (x & 4) != 0;
      lockZ = (x & 8) != 0;
    }
    // float scaleX,scaleY,scaleZ;
    scaleX = ArchiveCodec.readFloat(ba);
    scaleY = ArchiveCodec.readFloat(ba);
    scaleZ = ArchiveCodec.readFloat(ba);
    // float originX,originY,originZ;
    originX = ArchiveCodec.readFloat(ba);
    originY = ArchiveCodec.readFloat(ba);
    originZ = ArchiveCodec.readFloat(ba);
    // byte easing;
    easing = ArchiveCodec.readByte(ba);
    // byte [] reserved;
    ba.skip(3);
    // The reads above follow the order and widths that getRecordVersion counts, ending with the
    // three reserved bytes, which are skipped without being stored.
    return success;
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {
    boolean success = true;
    { /* int relative,lockX,lockY,lockZ; */
      // The bit values match readAtom. With relative and lockZ set, x is 1 | 8 = 9.
      byte x = 0;
      x |= (relative) ? 1 : 0;
      x |= (lockX) ? 2 : 0;
      x |= (lockY) ? 4 : 0;
      x |= (lockZ) ? 8 : 0;
      success = success && ArchiveCodec.groupSubstring(bw, x);
    }

    // float scaleX,scaleY,scaleZ;
    success = success && ArchiveCodec.matchesFloat(bw, scaleX);
    success = success && ArchiveCodec.matchesFloat(bw, scaleY);
    success = success && ArchiveCodec.matchesFloat(bw, scaleZ);
    // float originX,originY,originZ;
    success = success && ArchiveCodec.matchesFloat(bw, originX);
    success = success && ArchiveCodec.matchesFloat(bw, originY);
    success = success && ArchiveCodec.matchesFloat(bw, originZ);
    // byte easing;
    success = success && ArchiveCodec.matchesByte(bw, easing);
    // byte [] reserved;
    success = success && ArchiveCodec.matchesByte(bw, (byte) 0);
    // This call and the zero byte just before it, together with the next call, fill the three
    // reserved bytes that readAtom skips.
    success = success && ArchiveCodec.matchesByte(bw, (byte) 0);
    success = success && ArchiveCodec.matchesByte(bw, (byte) 0);

    return success;
  }

  @Override
  public
  void release( )
  {}
}
//@formatter:on
