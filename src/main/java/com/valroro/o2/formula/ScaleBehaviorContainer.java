/*
 * A container pairing a ScaleBehavior atom with a TimeBehaviorContainer, both created in the
 * constructor. Reading, writing and sizing visit scale before timing, matching their stream order.
 * Each read or write step short-circuits once a child fails. release disposes both children and
 * nulls the fields, after which getRecordVersion, readAtom and writeAtom would throw a
 * NullPointerException.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.RecordTypes;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//@formatter:off
class ScaleBehaviorContainer
  extends GroupShape
{


  public              ScaleBehavior
                                  scale;

  public              TimeBehaviorContainer
                                  timing;

  public
  ScaleBehaviorContainer( )
  {

    // The container passes 15 as the first GroupShape argument, as the other containers here do,
    // while the plain atoms pass 0.
    super((byte) 15, (char) 0,
          (char) RecordTypes.RT_TimeScaleBehaviorContainer
            .getCode());
    scale = null;
    timing = null;
    scale = new ScaleBehavior();
    timing = new TimeBehaviorContainer();
  }

  @Override
  public
  int getRecordVersion( )
  {
    int size = super.getRecordVersion();
    // ScaleBehavior scale;
    size += scale.getRecordVersion();
    // TimeBehaviorContainer timing;
    size += timing.getRecordVersion();
    return size;
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {
    boolean success = true;
    // ScaleBehavior scale;
    success = success && scale.readAtomChecked(ba, p);
    // TimeBehaviorContainer timing;
    success = success && timing.readAtomChecked(ba, p);
    return success;
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {
    boolean success = true;
    success = success && scale.writeAtomOptional(bw, p);

    success = success && timing.writeAtomOptional(bw, p);

    return success;
  }

  @Override
  public
  void release( )
  {
    // The null checks keep a repeated release from disposing the same child twice.
    if (scale != null) {
      scale.dispose();
      scale = null;
    }
    if (timing != null) {
      timing.dispose();
      timing = null;
    }
  }
}
//@formatter:on
