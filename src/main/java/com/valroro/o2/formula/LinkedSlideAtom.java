/*
 * Record atom pairing a shape id with a slide id. The two fields use different codec calls,
 * readIntFrom with groupSubstring and readIntAlt with sliceValue, so each read call must stay
 * matched with its write call and the order must not change.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class LinkedSlideAtom extends GroupShape {
   public int shapeId = 0;
   public int slideId = 0;
   public LinkedSlideAtom() {
      super((byte) 0, (char) 0,
         ((char) RecordDefs.RecordType.RT_LinkedSlide10Atom.getCode()));
      this.shapeId = 0;
      this.slideId = 0;
   }
   public void release() {
      ;
   }
   public boolean readAtom(ByteArrayReader rec, IdCounter idCounter) {
      this.shapeId = ArchiveCodec.readIntFrom(rec);
      this.slideId = ArchiveCodec.readIntAlt(rec);
      return true;
   }
   public boolean writeAtom(BufferWriter rec, IdCounter idCounter) {
      boolean result = true;
      result = (result) && (ArchiveCodec.groupSubstring(rec, this.shapeId));
      result = (result) && (ArchiveCodec.sliceValue(rec, this.slideId));
      return result;
   }
}
