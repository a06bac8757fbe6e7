/*
 * A container for a set behaviour. It holds, in stream order, a SetBehavior atom, a TimeVariant
 * and a TimeBehaviorContainer, all created up front. readAtom reads them in that order and stops
 * at the first failure, because each step is joined with &&. writeAtom and getRecordVersion follow
 * the same order. release disposes each child that is still present and nulls its field.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.RecordTypes;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//@formatter:off
class SetBehaviorContainer
  extends GroupShape
{


  public              SetBehavior setBehavior;

  public              TimeVariant variant;

  public              TimeBehaviorContainer
                                  element;

  public
  SetBehaviorContainer( )
  {

    super((byte) 15, (char) 0,
          (char) RecordTypes.RT_TimeSetBehaviorContainer.getCode());
    setBehavior = null;
    variant = null;
    element = null;
    // All three children exist from construction on, so readAtom fills them in place and never
    // allocates.
    setBehavior = new SetBehavior();
    variant = new TimeVariant();
    element = new TimeBehaviorContainer();
  }

  @Override
  public
  int getRecordVersion( )
  {
    int size = super.getRecordVersion();

    size += setBehavior.getRecordVersion();
    size += variant.getRecordVersion();
    size += element.getRecordVersion();
    return size;
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {
    boolean success = true;

    success = success && setBehavior.readAtomChecked(ba, p);

    // The variant is read only if the SetBehavior read succeeded, and the element only if the
    // variant read succeeded.
    success = success && variant.readAtomChecked(ba, p);

    success = success && element.readAtomChecked(ba, p);

    return success;
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {
    boolean success = true;

    success = success && setBehavior.writeAtomOptional(bw, p);

    success = success && variant.writeAtomOptional(bw, p);

    success = success && element.writeAtomOptional(bw, p);

    return success;
  }

  @Override
  public
  void release( )
  {
    // Each null check means a repeated release leaves fields that are already nulled alone.
    if (setBehavior != null) {
      setBehavior.dispose();
      setBehavior = null;
    }
    if (variant != null) {
      variant.dispose();
      variant = null;
    }
    if (element != null) {
      element.dispose();
      element = null;
    }
  }
}
//@formatter:on
