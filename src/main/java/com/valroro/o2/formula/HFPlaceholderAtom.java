/*
 * Carries one placeholder type byte for header and footer placeholders and, when visited, applies
 * that type to the enclosing shape. readAtom and writeAtom move the byte as an unsigned code.
 * visit converts it through ShapeUtils3 and applies it only when the visitor's parent is a
 * TextRendererBase that has a shape.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.PlaceholderType;
import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;

class HFPlaceholderAtom extends GroupShape {
   public PlaceholderType placeholderType = PlaceholderType.PT_None;

   public HFPlaceholderAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripHFPlaceholder12Atom.getCode());
      this.placeholderType = PlaceholderType.PT_None;
   }

   @Override
   public int getRecordVersion() {
      return super.getRecordVersion() + 1;
   }

   @Override
   public void visit(ShapeContainer visitor) {
      // Any other parent, or a renderer without a shape, leaves everything unchanged.
      if (visitor.parent instanceof TextRendererBase) {
         DiagramShape2 parent = ((TextRendererBase)visitor.parent).getShape();
         if (parent != null) {
            parent.setShapeType(ShapeUtils3.toPlaceholderType(this.placeholderType));
         }
      }
   }

   @Override
   public boolean readAtom(ByteArrayReader source, IdCounter idMap) {
      // Masking with 0xFF turns the signed byte into a code from 0 to 255, so a byte of -1 looks
      // up code 255.
      this.placeholderType = PlaceholderType.fromCode(ArchiveCodec.readByte(source) & 0xFF);
      return true;
   }

   @Override
   public boolean writeAtom(BufferWriter target, IdCounter idMap) {
      return ArchiveCodec.writeByte(target, (byte)this.placeholderType.getCode());
   }

   @Override
   public void dispose() {
   }
}
