/*
 * Reads and writes an animation-info record made of a required info atom, optionally followed by a
 * sound atom. readAtom peeks at the next record header to decide whether a sound atom is present,
 * then steps back over the last header it read. writeAtom emits the atoms in the same order, and
 * getRecordVersion adds the container's value to those of its parts.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;

class AnimationInfoContainer extends GroupShape {
  public AnimationInfoAtom info = null;
  public SoundAtom sound = null;

  public AnimationInfoContainer() {
    super((byte)15, (char)0, (char)RecordConstants.RecordType.RT_AnimationInfo.getCode());
    info = new AnimationInfoAtom();
    sound = null;
  }

  @Override
  public int getRecordVersion() {
    return super.getRecordVersion() + info.getRecordVersion() + (sound != null ? sound.getRecordVersion() : 0);
  }

  @Override
  public boolean readAtom(ByteArrayReader pr, IdCounter c) {
    boolean supported = true;
    ShapeContext shapeCtx = (ShapeContext)c;

    boolean atom = info.readAtomChecked(pr, shapeCtx);
    BlankRecord blank = new BlankRecord();
    // The header after the info atom is read only if the info atom succeeded; its record type
    // picks the branch below.
    boolean rec = (atom && blank.read(pr));

    if (blank.recordType == (char)RecordConstants.RecordType.RT_Sound.getCode()) {
      sound = new SoundAtom();
      sound.setContext(blank);
      supported = ((rec && sound.readAtom(pr, shapeCtx)) && blank.read(pr));
    }
    else {
      supported = rec;
    }

    // move back by the size of the last record header
    pr.rewind(BlankRecord.headerSize());
    if (blank != null) {
      blank.dispose();
    }

    return supported;
  }

  @Override
  public boolean writeAtom(BufferWriter i, IdCounter c) {
    boolean supported = true;
    boolean atom = info.writeAtomOptional(i, c);
    // Sound is written only if it exists and info was written, so a failed info write returns
    // false without trying sound.
    if (atom && sound != null) {
      atom = sound.writeAtomOptional(i, c);
    }
    supported = atom;
    return supported;
  }

  @Override
  public void release() {
    if (info != null) {
      if (info != null) {
        info.dispose();
        info = null;
      }
    }

    if (sound != null) {
      if (sound != null) {
        sound.dispose();
        sound = null;
      }
    }
  }
}
