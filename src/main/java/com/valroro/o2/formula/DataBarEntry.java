package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * Represents a data bar value entry: a format rule together with the
 * bar properties.
 * <p>
 * Only the gradient flag and the width of the bar are saved.
 *
 */

class DataBarEntry extends Node {
   protected ExpressionRule format = null;
   protected boolean gradient = false;
   protected int barWidth = 0;
   
   public DataBarEntry() {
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
    * Sets the bar width for the bar.
    * @param barWidth The bar width for the bar.
    */
   public void setBarWidth(int barWidth) {
      this.barWidth = barWidth;
   }
   
   /**
    * Sets the value for the bar gradient.
    * @param gradient The gradient flag to set.
    */
   public void setGradient(boolean gradient) {
      this.gradient = gradient;
   }
   
   /**
    * Bar fields are read only when the format read succeeds, so a failed read leaves the previous
    * gradient and width.
    */
   public boolean read(RecordReader source) {
      boolean result = true;
          
      // read the format which defines the style
      if (this.getFormat().readRule(source))
         result = true;
      else 
         result = false;

      // Any non-zero gradient byte reads as true; matches always writes 1 or 0.
      if (result) {
         // indicates if the bar should be gradient filled
         this.setGradient(ArchiveCodec.readByte(source) != 0);
         
         // the bar width
         this.setBarWidth(ArchiveCodec.getHeaderCount(source));
      }
      
      return result;
   }
   
   /**
    * Order must match read: format, gradient byte, bar width.
    */
   public boolean write(BiffWriter target) {
      return
         this.getFormat().write(target) &&
         ArchiveCodec.writeByte(target, (byte)(this.isGradient() ? 1 : 0)) &&
         ArchiveCodec.matchesAt(target, this.getBarWidth());
   }
   
   public boolean apply(TextRange2 bounds, char formatType, char priority) {
      this.getFormat().setBounds(bounds, formatType, priority);
      return true;
   }
   
   /**
    * Clears the style format associated with this rule entry.
    */
   public void clearFormat() {
      format = null;
   }
   
   /**
    * Gets the gradient flag.
    * @return The gradient flag.
    */
   public boolean isGradient() {
      return gradient;
   }
   
   /**
    * Gets the width of the bar.
    * @return The width of the bar.
    */
   public int getBarWidth() {
      return barWidth;
   }
   
   @Override
   public int getLength() {
      // Format length plus 4 bytes for the int width (Integer.SIZE / Byte.SIZE = 32 / 8) and 1 for
      // the gradient byte.
      return this.getFormat().getLength() + (Integer.SIZE / Byte.SIZE) + 1;
   }
   
   /**
    * Release resources associated with the instance.
    */
   @Override
   public void release() {
      // The format is null afterwards, so getLength, matches and apply then throw
      // NullPointerException.
      clearFormat();
   }
}
