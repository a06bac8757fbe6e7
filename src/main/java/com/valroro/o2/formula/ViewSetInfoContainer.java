/*
 * Container record that owns one ViewSetInfoAtom, created in the constructor, and hands reading
 * and writing to it; release disposes the atom.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ViewSetInfoContainer extends GroupShape {
   public ViewSetInfoAtom viewSetInfo;

   @Override
   public void release() {
      if (this.viewSetInfo != null) {
         this.viewSetInfo.dispose();
         this.viewSetInfo = null;
      }

   }

   @Override
   public boolean readAtom(ByteArrayReader bytes, IdCounter ids) {
      // The atom must still exist, so this only works before release.
      return this.viewSetInfo.readAtomChecked(bytes, ids);
   }

   @Override
   public boolean writeAtom(BufferWriter bytes, IdCounter ids) {
      return this.viewSetInfo.writeAtomOptional(bytes, ids);
   }

   public ViewSetInfoContainer() {
      super((byte)15, (char)1, (char) PptConstants.RecordType.RT_NormalViewSetInfo9.getCode());
      this.viewSetInfo = null;
      this.viewSetInfo = new ViewSetInfoAtom();
   }
}
