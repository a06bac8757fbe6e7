/*
 * Line spacing for a paragraph as a mode, a value and an offset, stored after the superclass
 * fields as a 4-byte little-endian mode code and two little-endian doubles. getLength counts those
 * 20 bytes, readFrom and writeTo move pos past each field, and copyTo and getParentNode carry all
 * three fields.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ParaSpacing extends FlaggedExpression {
   public TextDefs.SpacingUnit mode = TextDefs.SpacingUnit._line_spacing_multiplier;
   public double value = 0.0;
   public double offset = 0.0;
   /**
    * Defaults to a multiplier of 1.0 with offset 0.
    */
   public ParaSpacing(BaseValue counts) {
      super(counts);
      this.mode = TextDefs.SpacingUnit._line_spacing_multiplier;
      this.value = 1.0;
      this.offset = 0.0;
   }
   public void release() {
      ;
   }
   public int getLength(OwnedDirtyFlag childFlag) {
      return super.getLength(childFlag) + 4 + 8 + 8;
   }
   public TextDefs.SpacingUnit getMode() {
      return this.mode;
   }
   public void setValues(double val, double offs) {
      this.mode = TextDefs.SpacingUnit._line_spacing_multiplier;
      this.value = val;
      this.offset = offs;
   }
   /**
    * Switches to exact or at-least spacing and leaves offset as it was.
    */
   public void setLineSpacing(double val, boolean exact) {
      this.mode = ((exact) ? TextDefs.SpacingUnit._line_spacing_exact :
            TextDefs.SpacingUnit._line_spacing_at_least);
      this.value = val;
   }
   public void copyTo(FlaggedExpression dest) {
      super.copyTo(dest);
      ParaSpacing el = ((ParaSpacing) dest);
      el.mode = this.mode;
      el.value = this.value;
      el.offset = this.offset;
   }
   public void readFrom(byte[] bytes, ByteBuf pos, OwnedDirtyFlag childFlag) {
      super.readFrom(bytes, pos, childFlag);
      // Builds the mode code from four bytes, lowest first; for example, bytes 2, 0, 0, 0 give
      // code 2.
      int temp4 = (bytes[pos.get()] & 0xFF) + ((bytes[pos.get() + 1] & 0xFF) << 8)
         + ((bytes[pos.get() + 2] & 0xFF) << 16) + ((bytes[pos.get() + 3] & 0xFF) <<
         24);
      if (pos != null)
         pos.set(pos.get() + 4);
      this.mode = TextDefs.SpacingUnit.fromCode(temp4);
      this.value = ByteBuffer.wrap(bytes, pos.get(),
            8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
      if (pos != null)
         pos.set(pos.get() + 8);
      this.offset = ByteBuffer.wrap(bytes, pos.get(),
            8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
      if (pos != null)
         pos.set(pos.get() + 8);
   }
   public FlaggedExpression getParentNode() {
      ParaSpacing derived = new ParaSpacing(this.inner);
      this.copyTo(derived);
      return derived;
   }
   /**
    * Scales value down by offset: value 2.0 with offset 0.25 gives 2.0 × 0.75 = 1.5, and offset 0
    * leaves value unchanged.
    */
   public double getResolvedValue() {
      double result = this.value * (1.0 - this.offset);
      return result;
   }
   public void writeTo(byte[] bytes, ByteBuf pos, OwnedDirtyFlag childFlag) {
      super.writeTo(bytes, pos, childFlag);
      // Writes the mode code low byte first, matching how readFrom rebuilds it; the field order
      // here must stay the same as in readFrom.
      bytes[pos.get()] = (byte)
      ((this.mode.getCode() & 0xffL) & 0xFF); bytes[pos.get() + 1] = (byte) (((this.mode.getCode() &
      0xff00L) >>> 8) & 0xFF); bytes[pos.get() + 2] = (byte) (((this.mode.getCode() &
      0xff0000L) >>> 16) & 0xFF); bytes[pos.get() + 3] = (byte) (((this.mode.getCode() &
      0xff000000L) >>> 24) & 0xFF);
      if (pos != null)
         pos.set(pos.get() + 4);
      ByteBuffer.wrap(bytes, pos.get(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(this.value);
      if (pos != null)
         pos.set(pos.get() + 8);
      ByteBuffer.wrap(bytes, pos.get(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(this.offset);
      if (pos != null)
         pos.set(pos.get() + 8);
   }
   public double getValue() {
      return this.value;
   }
   public double getAmount() {
      return this.value;
   }
   public double getOffset() {
      return this.offset;
   }
}
