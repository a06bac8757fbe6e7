/*
 * Record holding two anchor pairs, two window-state modes and a flag byte. readAtom and writeAtom
 * walk the same layout: start anchor, end anchor, one byte per mode, the modeFlags byte, then a
 * byte whose bits 0 and 1 hold flagOne and flagTwo.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ViewSetInfoAtom extends GroupShape {
   public IntPairRecord3 startAnchor;
   public IntPairRecord3 endAnchor;
   public PptConstants.WindowState primaryMode;
   public PptConstants.WindowState secondaryMode;
   public byte modeFlags;
   public boolean flagOne;
   public boolean flagTwo;

   @Override
   public void release() {
      if (this.startAnchor != null) {
         this.startAnchor.dispose();
         this.startAnchor = null;
      }

      if (this.endAnchor != null) {
         this.endAnchor.dispose();
         this.endAnchor = null;
      }

   }

   @Override
   public boolean readAtom(ByteArrayReader bytes, IdCounter ids) {
      ShapeContext bag = (ShapeContext)ids;
      // The end anchor is skipped if the start anchor fails, but the mode and flag bytes are read
      // either way. Only the anchor results decide the return value.
      boolean ok = this.startAnchor.read(bytes, bag);
      if (ok) {
         ok = this.endAnchor.read(bytes, bag);
      }

      // Masking with 255 reads the byte as unsigned, so codes 128 to 255 are looked up as positive
      // values.
      this.primaryMode = PptConstants.WindowState.fromCode(ArchiveCodec.readByte(bytes) & 255);
      this.secondaryMode = PptConstants.WindowState.fromCode(ArchiveCodec.readByte(bytes) & 255);
      this.modeFlags = ArchiveCodec.readByte(bytes);
      byte flags = ArchiveCodec.readByte(bytes);
      this.flagOne = (flags & 1) != 0;
      this.flagTwo = (flags & 2) != 0;
      return ok;
   }

   @Override
   public boolean writeAtom(BufferWriter bytes, IdCounter ids) {
      ShapeContext bag = (ShapeContext)ids;
      // Unlike readAtom, each step here runs only after all earlier steps succeeded.
      boolean ok = this.startAnchor.isValid(bytes, bag);
      if (ok) {
         ok = this.endAnchor.isValid(bytes, bag);
      }

      if (ok) {
         ok = ArchiveCodec.writeByte(bytes, (byte)this.primaryMode.getCode());
      }

      if (ok) {
         ok = ArchiveCodec.writeByte(bytes, (byte)this.secondaryMode.getCode());
      }

      if (ok) {
         ok = ArchiveCodec.writeByte(bytes, this.modeFlags);
      }

      // For example, flagOne true and flagTwo false give 1; both true give 3.
      byte flags = (byte)((this.flagOne ? 1 : 0) | (this.flagTwo ? 2 : 0));
      return ok && ArchiveCodec.writeByte(bytes, flags);
   }

   public ViewSetInfoAtom() {
      super((byte)0, (char)0, (char) PptConstants.RecordType.RT_NormalViewSetInfo9Atom.getCode());
      this.startAnchor = null;
      this.endAnchor = null;
      this.primaryMode = PptConstants.WindowState.BS_Restored;
      this.secondaryMode = PptConstants.WindowState.BS_Restored;
      this.modeFlags = 0;
      this.flagOne = false;
      this.flagTwo = false;
      // Both anchors exist from construction on and stay until release disposes them.
      this.startAnchor = new IntPairRecord3();
      this.endAnchor = new IntPairRecord3();
   }
}
