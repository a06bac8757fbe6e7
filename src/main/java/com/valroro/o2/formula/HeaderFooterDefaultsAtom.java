/*
 * Packs four header and footer default switches (date, header, footer, slide number) into bits 0-3
 * of one byte. readAtom and writeAtom use the same bit order, and getRecordVersion adds one byte
 * for it.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;

class HeaderFooterDefaultsAtom extends GroupShape {
   public boolean dateFlag = false;
   public boolean headerFlag = false;
   public boolean footerFlag = false;
   public boolean slideNumberFlag = false;

   public HeaderFooterDefaultsAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripHeaderFooterDefaults12Atom.getCode());
      this.dateFlag = this.headerFlag = this.footerFlag = this.slideNumberFlag = false;
   }

   @Override
   public int getRecordVersion() {
      return super.getRecordVersion() + 1;
   }

   @Override
   public boolean readAtom(ByteArrayReader source, IdCounter idMap) {
      // one byte holding four flag bits
      byte atomFlags = ArchiveCodec.readByte(source);
      // Example: the byte 0x0A sets headerFlag (bit 1) and slideNumberFlag (bit 3) and leaves the
      // other two false.
      this.dateFlag = (atomFlags & 1) != 0;
      this.headerFlag = (atomFlags & 2) != 0;
      this.footerFlag = (atomFlags & 4) != 0;
      this.slideNumberFlag = (atomFlags & 8) != 0;
      return true;
   }

   @Override
   public boolean writeAtom(BufferWriter target, IdCounter idMap) {
      // Bits 4-7 are never written, so any that were set on input are lost in a round trip.
      byte value = (byte)(
         (this.dateFlag ? 1 : 0) | (this.headerFlag ? 2 : 0) | (this.footerFlag ? 4 : 0) | (this.slideNumberFlag ? 8 : 0)
      );
      return ArchiveCodec.writeByte(target, value);
   }

   @Override
   public void dispose() {
   }
}
