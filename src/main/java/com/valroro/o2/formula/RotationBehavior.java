/*
 * A fixed-layout atom for a rotation behaviour: four flags packed into one bit field, three float
 * angles and an int count. readAtom unpacks the bit field into the lock and relative flags, then
 * reads the floats and the count in stream order. writeAtom repacks the flags and emits the same
 * sequence, so the field order and bit assignments in the two methods must stay in step.
 * getRecordVersion adds 4 + 12 + 4 = 20 to the superclass count.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.RecordTypes;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//@formatter:off
class RotationBehavior
  extends GroupShape
{


  public              boolean     lockX;

  public              boolean     lockY;

  public              boolean     lockZ;

  public              boolean     relative;

  public              float       angleX;

  public              float       angleY;

  public              float       angleZ;

  public              int         rotationCount;

  /**
   * The constructor passes the rotation behaviour record type to GroupShape, starts every flag as
   * false and sets every number to zero.
   */
  public
  RotationBehavior( )
  {

    super((byte) 0, (char) 0,
          (char) RecordTypes.RT_TimeRotationBehavior.getCode());
    lockX = false;
    lockY = false;
    lockZ = false;
    relative = false;
    angleX = 0.f;
    angleY = 0.f;
    angleZ = 0.f;
    rotationCount = 0;
  }

  @Override
  public
  int getRecordVersion( )
  {
    int size = super.getRecordVersion();
    // int lockX,lockY,lockZ,relative;
    size += 4;
    // float angleX,angleY,angleZ;
    size += 4;
    size += 4;
    size += 4;
    // int rotationCount;
    size += 4;

    return size;
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {
    boolean success = true;

    // int lockX,lockY,lockZ,relative;
    {
      // Bit 1 is lockX, 2 is lockY, 4 is lockZ and 8 is relative. A field of 5 sets lockX and
      // lockZ and leaves the other two false. Higher bits are ignored.
      int x = ArchiveCodec.getRowCount(ba);
      lockX = (x & 1) != 0;
      lockY = (x & 2) != 0;
      lockZ = (x & 4) != 0;
      relative = (x & 8) != 0;
    }
    // float angleX,angleY,angleZ;
    angleX = ArchiveCodec.readFloat(ba);
    angleY = ArchiveCodec.readFloat(ba);
    angleZ = ArchiveCodec.readFloat(ba);
    // int rotationCount;
    rotationCount = ArchiveCodec.getRowCount(ba);
    return success;
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {
    boolean success = true;
    { /* int lockX,lockY,lockZ,relative; */
      // The flags are built with the same bit values readAtom uses. With lockY and relative set, x
      // becomes 2 | 8 = 10.
      byte x = 0;
      x |= (lockX) ? 1 : 0;
      x |= (lockY) ? 2 : 0;
      x |= (lockZ) ? 4 : 0;
      x |= (relative) ? 8 : 0;
      success = success && ArchiveCodec.groupSubstring(bw, x);
    }

    // float angleX,angleY,angleZ;
    success = success && ArchiveCodec.matchesFloat(bw, angleX);
    success = success && ArchiveCodec.matchesFloat(bw, angleY);
    success = success && ArchiveCodec.matchesFloat(bw, angleZ);
    // int rotationCount;
    success = success && ArchiveCodec.groupSubstring(bw,
                                                     rotationCount);

    return success;
  }

  @Override
  public
  void release( )
  {}
}
//@formatter:on
