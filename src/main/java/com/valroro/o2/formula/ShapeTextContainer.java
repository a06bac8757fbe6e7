/*
 * Adds an owned list of text lines, kept in a DataCell, to a shape container. appendChar and
 * setText build lines through newLineAt, and copyStateTo deep-copies the cell into the target.
 * readFrom, writeTo and computeByteSize share one layout: the base record, a presence byte, then
 * the cell when present.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

class ShapeTextContainer extends ShapeContainer2 {
   /**
    * Null until text is added or read. The container owns it, so the cell is disposed whenever it
    * is replaced or released.
    */
   public DataCell children4;

   /**
    * Creates the cell on demand. The character goes to the last line, or to a new first line when
    * the cell is empty.
    */
   public void appendChar(char ch) {
      DataCell children = this.ensureChildren(true);
      TextRun2 run = null;
      int nCount = children.getChildCount();
      if (nCount == 0) {
         run = children.newLineAt(0);
      } else {
         run = (TextRun2)children.getChild(nCount - 1);
      }

      run.appendChar(ch);
   }

   /**
    * Any old cell is disposed and replaced, so the text ends up as the only line of a fresh cell.
    */
   public void setText(MutableString text) {
      if (this.children4 != null) {
         this.children4.dispose();
         this.children4 = null;
      }

      this.children4 = new DataCell(true);
      this.children4.setParent(this);
      TextRun2 engine = this.children4.newLineAt(0);
      engine.setText(text);
   }

   @Override
   public void copyStateTo(LayoutNode2 target, FlagSet flags) {
      super.copyStateTo(target, flags);
      ShapeTextContainer shape = (ShapeTextContainer)target;
      if (shape.children4 != null) {
         shape.children4.dispose();
         shape.children4 = null;
      }

      // The target gets its own clone rather than sharing this cell; a null cell leaves the target
      // with none.
      shape.children4 = this.children4 != null ? (DataCell)this.children4.cloneWith((FlagSet)null) : null;
   }

   @Override
   public void readFrom(byte[] lpbData, ByteBuf ulpStart, OwnedDirtyFlag bNewFormat) {
      super.readFrom(lpbData, ulpStart, bNewFormat);
      boolean hasChildren = lpbData[ulpStart.getPosition()] != 0;
      if (ulpStart != null) {
         ulpStart.setPosition(ulpStart.getPosition() + 1);
      }

      if (hasChildren) {
         this.children4 = new DataCell(true);
         this.children4.readFrom(lpbData, ulpStart, bNewFormat);
      }

   }

   @Override
   public void writeTo(byte[] lpbData, ByteBuf ulpOffset, OwnedDirtyFlag bNewFormat) {
      super.writeTo(lpbData, ulpOffset, bNewFormat);
      boolean hasChildren = this.children4 != null;
      lpbData[ulpOffset.getPosition()] = (byte)(hasChildren ? 1 : 0);
      if (ulpOffset != null) {
         ulpOffset.setPosition(ulpOffset.getPosition() + 1);
      }

      if (hasChildren) {
         this.children4.writeTo(lpbData, ulpOffset, bNewFormat);
      }

   }

   @Override
   public int computeByteSize(OwnedDirtyFlag bNewFormat) {
      int size = super.computeByteSize(bNewFormat);
      // Counts one byte for the presence flag, even when there is no cell.
      ++size;
      if (this.children4 != null) {
         size += this.children4.computeByteSize(bNewFormat);
      }

      return size;
   }

   @Override
   public void release() {
      if (this.children4 != null) {
         this.children4.dispose();
         this.children4 = null;
      }

   }

   /**
    * With create false this only reports the current cell, which may be null.
    */
   public DataCell ensureChildren(boolean create) {
      if (create && this.children4 == null) {
         this.children4 = new DataCell(true);
         this.children4.setParent(this);
      }

      return this.children4;
   }

   public ShapeTextContainer() {
      this.children4 = null;
      this.children4 = null;
   }
}
