/*
 * Stores a content master reference as a 32-bit id, a 16-bit flags value and two reserved bytes,
 * which is why getRecordVersion adds 4 + 2 + 2 to the base value. readAtom and writeAtom handle
 * the fields in the same order.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;

class ContentMasterIdAtom extends GroupShape {
   public int masterId = 0;
   public char flags = 0;

   public ContentMasterIdAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripContentMasterId12Atom.getCode());
      this.masterId = 0;
      this.flags = 0;
   }

   @Override
   public int getRecordVersion() {
      return super.getRecordVersion() + 4 + 2 + 2;
   }

   @Override
   public boolean readAtom(ByteArrayReader source, IdCounter idMap) {
      this.masterId = ArchiveCodec.readInt(source);
      // The reserved bytes after flags are skipped, not stored. writeAtom writes a zero char in
      // their place, so a nonzero reserved value read in is not kept.
      this.flags = ArchiveCodec.readChar(source);
      // two trailing reserved bytes
      source.skip(2);
      return true;
   }

   @Override
   public boolean writeAtom(BufferWriter target, IdCounter idMap) {
      // Each write runs only if the one before it succeeded, so a failed id write leaves flags and
      // padding unwritten.
      return ArchiveCodec.writeInt(target, this.masterId)
            && ArchiveCodec.writeChar(target, this.flags)
            && ArchiveCodec.writeChar(target, (char)0);
   }

   @Override
   public void dispose() {
   }
}
