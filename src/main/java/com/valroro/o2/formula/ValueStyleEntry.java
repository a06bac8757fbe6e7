package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * A style format paired with a double value; the format is written first, then the value.
 */
class ValueStyleEntry extends Node {
   protected ExpressionRule format = null;
   protected double value = 0;
   
   public ValueStyleEntry() {
      super();
      
      format = new ExpressionRule();
   }
   
   /**
    * Gets the format that defines the applied style.
    * 
    * @return The Format instance that describes how the style 
    * defined for this value is applied.
    */
   public ExpressionRule getFormat() {
      return format;
   }
   
   /**
    * Sets the value for the style.
    * @param value The value for the style.
    */
   public void setValue(double value) {
      this.value = value;
   }
   
   /**
    * The value is read only when the format read succeeds, so a failed read leaves the previous
    * value in place.
    */
   public boolean read(RecordReader source) {
      boolean result = true;
      
      // read the format which defines the style
      if (this.getFormat().readRule(source))
         result = true;
      else
         result = false;

      if (result) {
         // the magnitude associated with the formatting style.
         this.setValue(ArchiveCodec.readDouble(source));
      }
      
      return result;
   }
   
   public boolean matches(BiffWriter target) {
      return
         this.getFormat().write(target) &&
         ArchiveCodec.writeDouble(target, this.getValue());
   }
   
   public boolean apply(TextRange2 bounds, char formatType, char priority) {
      this.getFormat().setBounds(bounds, formatType, priority);
      return true;
   }
   
   /**
    * Clears the style format associated with this value.
    */
   public void clearFormat() {
      format = null;
   }
   
   /**
    * Gets the value as a double.
    * @return The value of this entry, represented as a double.
    */
   public double getValue() {
      return value;
   }
   
   @Override
   public int getLength() {
      // Format length plus 8 bytes for the double (Long.SIZE / Byte.SIZE = 64 / 8).
      return this.getFormat().getLength() + (Long.SIZE / Byte.SIZE);
   }
   
   /**
    * Release resources associated with the instance.
    */
   @Override
   public void release() {
      // After release the format is null, so read, matches and getLength throw
      // NullPointerException.
      clearFormat();
   }
}
