/*
 * Container for slide sync information made of three child records, always read and written in the
 * same order: slideInfo, timeInfo, then syncCategory. getRecordVersion adds each child's own value
 * to the base value. dispose destroys all three and sets them to null, so no other method may be
 * used afterwards.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;

class SlideSyncInfoAtom extends GroupShape {
   public BlankSpacerRecord slideInfo = null;
   public CStringAtom2 timeInfo = null;
   public RoundTripSlideSyncInfo syncCategory = null;

   public SlideSyncInfoAtom() {
      super((byte)15, (char)0, (char)RecordType.RT_RoundTripSlideSyncInfo12.getCode());
      this.slideInfo = new BlankSpacerRecord();
      this.timeInfo = new CStringAtom2();
      this.syncCategory = new RoundTripSlideSyncInfo();
   }

   @Override
   public int getRecordVersion() {
      return super.getRecordVersion()
         + this.slideInfo.getRecordVersion()
         + this.timeInfo.getRecordVersion()
         + this.syncCategory.getRecordVersion();
   }

   @Override
   public boolean readAtom(ByteArrayReader source, IdCounter idMap) {
      // Reading stops at the first child that fails and returns false, leaving the later children
      // as they were constructed.
      return this.slideInfo.readAtomChecked(source, idMap)
            && this.timeInfo.readAtomChecked(source, idMap)
            && this.syncCategory.readAtomChecked(source, idMap);
   }

   @Override
   public boolean writeAtom(BufferWriter target, IdCounter idMap) {
      // Each child is written through its optional-write variant, and writing stops at the first
      // failure.
      return this.slideInfo.writeAtomOptional(target, idMap)
            && this.timeInfo.writeAtomOptional(target, idMap)
            && this.syncCategory.writeAtomOptional(target, idMap);
   }

   @Override
   public void dispose() {
      // The null checks let dispose run twice without error.
      if (this.slideInfo != null) {
         this.slideInfo.destroy();
         this.slideInfo = null;
      }

      if (this.timeInfo != null) {
         this.timeInfo.destroy();
         this.timeInfo = null;
      }

      if (this.syncCategory != null) {
         this.syncCategory.destroy();
         this.syncCategory = null;
      }
   }
}
