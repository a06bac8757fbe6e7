/*
 * Serializes a boolean as one extra byte after the fields handled by ShapeContainer2. writeTo
 * stores 1 or 0, and readFrom treats any nonzero byte as true. computeByteSize counts that byte so
 * that buffers sized from it fit, and newInstance and copyStateTo carry the flag when the node is
 * cloned.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;

public class BoolAtom extends ShapeContainer2 {
   public boolean flag = false;
   public BoolAtom(boolean f) {
      this.flag = f;
   }
   public void release() {
      ;
   }
   public LayoutNode2 newInstance() {
      return new BoolAtom(this.flag);
   }
   public int computeByteSize(OwnedDirtyFlag childFlag) {
      int dataSize = super.computeByteSize(childFlag) + 1;
      return dataSize;
   }
   public void copyStateTo(LayoutNode2 dest, FlagSet flags) {
      super.copyStateTo(dest, flags);
      BoolAtom d = ((BoolAtom) dest);
      d.flag = this.flag;
   }
   public void readFrom(byte[] bytes, ByteBuf pos, OwnedDirtyFlag childFlag) {
      super.readFrom(bytes, pos, childFlag);
      this.flag = (bytes[pos.get()]) != 0;
      if (pos != null)
         pos.set(pos.get() + 1);
   }
   public void writeTo(byte[] bytes, ByteBuf pos, OwnedDirtyFlag childFlag) {
      super.writeTo(bytes, pos, childFlag);
      bytes[pos.get()] = ((byte) (this.flag ? 1 : 0));
      if (pos != null)
         pos.set(pos.get() + 1);
   }
}
