package com.valroro.o2.formula;

import com.valroro.o2.formula.AnimationTypes.ValueKind;
import com.valroro.text.BaseValue;

/**
 * Fill color, line color and a style code, stored in 10 bytes with the low byte first.
 * 
 * A color value of -16777216 (0xFF000000) means the color is not set.
 */
class ColorPair extends BaseValue {

   /** Fill color (bytes 0-3) */
   public int fillColor;

   /** Line color (bytes 4-7) */
   public int lineColor;

   /** Style code (bytes 8-9) */
   public char weight;

   /** Constructor. */
   public ColorPair() {
      // Both colors start at the unset marker 0xFF000000 and the style code at zero, so a new pair
      // is empty.
      this.fillColor = -16777216;
      this.lineColor = -16777216;
      this.weight = '\0';
   }

	/**
	 * Newline Character Substitute within this record.
	 * 
	 * @return the newline character
	 */
   public static char newlineChar() {
      return '\n';
   }

	/**
	 * Get LineColor as RGBA, only when it is set
	 * 
	 * @param defaultColor
	 *            default Color to defalut when robust value doesn't exists
	 * @return line color
	 */
   public int lineColorOrDefault(int defaultColor) {
      // The line color
      int returnColor = defaultColor;

      // Byte order is reversed into RGBA with alpha forced to 0xFF. For example, a stored
      // 0x00332211 returns 0x112233FF.
      if (!isEmpty() && lineColor != -16777216) {
         returnColor = ((lineColor & 0xff & 0xff) << 24) | ((((lineColor & 0xff00) >>> 8) & 0xff) << 16) | ((((lineColor & 0xff0000) >>> 16) & 0xff) << 8) | 0xff /* Alpha 0xFF */;
      }
      return returnColor;
   }

   /**
    * Read Color Pair from byte array
    * 
    * @param oProperties
    *            byte array that includes raw scalar data. LSB first order
    * @param offset
    *            current start offset
    * @return ending position of reading byte array
    */
   public int readFrom(final byte[] oProperties, int offset) {
      int index = offset;

      // The fourth byte needs no mask; shifting it by 24 pushes the sign-extended bits out of the
      // int.
      this.fillColor = (oProperties[index++] & 0xff) + ((oProperties[index++] & 0xff) << 8) + ((oProperties[index++] & 0xff) << 16) + ((oProperties[index++]) << 24);
      this.lineColor = (oProperties[index++] & 0xff) + ((oProperties[index++] & 0xff) << 8) + ((oProperties[index++] & 0xff) << 16) + ((oProperties[index++]) << 24);

      // The style code is two bytes, low byte first.
      this.weight = (char)((oProperties[index++] & 0xff) + ((oProperties[index++] & 0xff) << 8));

      // Exactly 10 bytes are read, so the array needs at least offset + 10 bytes or an index
      // exception is thrown.
      return index;      
   }

   /**
    * Get FillColor as RGBA, only when it is set
    * 
    * @param defaultColor
    *            default Color to defalut when robust value doesn't exists
    * 
    * @return fill color
    */
   public int fillColorOrDefault(int defaultColor) {
      // The fill color
      int returnColor = defaultColor;

      if (!isEmpty() && fillColor != -16777216) {
    	 returnColor = ((fillColor & 0xff & 0xff) << 24) | ((((fillColor & 0xff00) >>> 8) & 0xff) << 16) | ((((fillColor & 0xff0000) >>> 16) & 0xff) << 8) | 0xff /* Alpha 0xFF */;
      }

      return returnColor;
   }

	/**
	 * Write To Stream.
	 * 
	 * @param buffer
	 *            to fill raw byte array
	 * @param offset
	 *            to start writing
	 * @return written index after this method
	 */
   public int writeTo(byte[] buffer, int offset) {
      // Writes the same 10-byte layout readFrom reads, so a read followed by a write reproduces
      // the bytes.
      int index = offset;

      // convert fill color
      buffer[index++] = (byte)(fillColor & 0xff);
      buffer[index++] = (byte)((fillColor & 0xff00) >>> 8);
      buffer[index++] = (byte)((fillColor & 0xff0000) >>> 16);
      buffer[index++] = (byte)((fillColor & 0xff000000) >>> 24);

      // line color
      buffer[index++] = (byte)(lineColor & 0xff);
      buffer[index++] = (byte)((lineColor & 0xff00) >>> 8);
      buffer[index++] = (byte)((lineColor & 0xff0000) >>> 16);
      buffer[index++] = (byte)((lineColor & 0xff000000) >>> 24);

      // style code
      buffer[index++] = (byte)((short)weight & 0xff);
      buffer[index++] = (byte)(((short)weight & 0xff00) >>> 8);

      return index;
   }

   /**
    * Check whether ColorPair is default value
    * 
    * @return true if ColorPair has unset colors and an empty style code
    */
   public boolean isEmpty() {
      // Empty means all three fields still hold their constructor values.
      return (fillColor == -16777216 && lineColor == -16777216 && weight == '\0');
   }

	/**
	 * Check whether both colors are -1 and the style code is empty
	 * 
	 * @return value
	 */
   public boolean isNone() {
      // -1 (0xFFFFFFFF) is a different value from the unset marker 0xFF000000, so a pair can be
      // none without being empty.
      return (fillColor == -1 && lineColor == -1 && weight == '\0');
   }

	/**
	 * Check whether the shape has no fill
	 * 
	 * @return value
	 */
   public boolean hasNoFill() {
      return isEmpty() || fillColor == -16777216;
   }

	/**
	 * Check whether the shape has no Line
	 * 
	 * @return value
	 */
   public boolean hasNoLine() {
      return isEmpty() || lineColor == -16777216;
   }

	/**
	 * Get shaded PatternType code
	 * 
	 * @return value
	 */
   public ValueKind getCharStyle() {
      return DocumentConverter.patternFromCode(weight);
   }

	/*
	 * Reset Property
	 */
   public void reset() {
      // Colors are all primitive
   }
}
