/*
 * Stores one 32-bit master id for the composite master record. readAtom and writeAtom move it as a
 * single int, and getRecordVersion adds 4 for it to the base value.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;

class CompositeMasterIdAtom extends GroupShape {
   public int masterId = 0;

   public CompositeMasterIdAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripCompositeMasterId12Atom.getCode());
      this.masterId = 0;
   }

   @Override
   public int getRecordVersion() {
      return super.getRecordVersion() + 4;
   }

   @Override
   public boolean readAtom(ByteArrayReader source, IdCounter idMap) {
      // Returns true whatever value is read.
      this.masterId = ArchiveCodec.readInt(source);
      return true;
   }

   @Override
   public boolean writeAtom(BufferWriter target, IdCounter idMap) {
      return ArchiveCodec.writeInt(target, this.masterId);
   }

   @Override
   public void dispose() {
   }
}
