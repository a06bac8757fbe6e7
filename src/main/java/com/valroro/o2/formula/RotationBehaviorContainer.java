/*
 * A container pairing a RotationBehavior atom with a TimeBehaviorContainer. Both children are
 * created in the constructor. They are then read, written and sized in the same order, rotation
 * first and timing second, and that order is the stream layout. release disposes each child and
 * nulls its field.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.RecordTypes;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//@formatter:off
class RotationBehaviorContainer
  extends GroupShape
{


  public              RotationBehavior
                                  rotation;

  public              TimeBehaviorContainer
                                  timing;

  public
  RotationBehaviorContainer( )
  {

    super((byte) 15, (char) 0,
          (char) RecordTypes.RT_TimeRotationBehaviorContainer.getCode());
    rotation = null;
    timing = null;
    rotation = new RotationBehavior();
    timing = new TimeBehaviorContainer();
  }

  @Override
  public
  int getRecordVersion( )
  {
    int size = super.getRecordVersion();
    // Both children are dereferenced here, so this must not be called after release has set them
    // to null.
    size += rotation.getRecordVersion();
    size += timing.getRecordVersion();
    return size;
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {
    boolean success = true;

    // timing is read only if the rotation read succeeded, because && short-circuits.
    success = success && rotation.readAtomChecked(ba, p);
    // TimeBehaviorContainer timing;
    success = success && timing.readAtomChecked(ba, p);
    return success;
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {
    boolean success = true;
    success = success && rotation.writeAtomOptional(bw, p);

    success = success && timing.writeAtomOptional(bw, p);

    return success;
  }

  @Override
  public
  void release( )
  {
    // The null checks let release run again without disposing a child twice.
    if (rotation != null) {
      rotation.dispose();
      rotation = null;
    }
    if (timing != null) {
      timing.dispose();
      timing = null;
    }
  }
}
//@formatter:on
