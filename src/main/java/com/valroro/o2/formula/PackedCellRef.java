package com.valroro.o2.formula;

import com.valroro.o2.formula.AnimationTypes.ValueKind;
import com.valroro.text.BaseValue;

/**
 * Three values packed into 2 bytes: index (bits 0-4), count (bits 5-9) and flags (bits 10-15).
 */
class PackedCellRef extends BaseValue {

   /**
    * Get the marker character
    * 
    * @return marker character
    */
    public static char getMarkerChar() {
      return '\u0002';
   }

   /** Index (bits 0-4) */
   public byte index;

   /** Count (bits 5-9) */
   public byte count;

   /** Flags (bits 10-15) */
   public byte flags;

   /** Constructor */
   public PackedCellRef() {
      index = 0x0;
      count = 0x0;
      flags = 0x0;
   }

	/**
	 * Read record from byte array
	 * 
	 * @return position after the 2 bytes read
	 */
   public int readFrom(byte[] inp, int loc) {
      int index = loc;

      char idxCombinat = (char)((inp[index++] & 0xff) + ((inp[index++] & 0xff) << 8));

      unpack(idxCombinat);

      return index;
   }

	/**
	 * Write record to byte array
	 * 
	 * @return position after the 2 bytes written
	 */
   public int writeTo(byte[] oup, int loc) {
      int index = loc;
      char nCombinat = 0;
      nCombinat |= (this.index & 0x1F);
      nCombinat |= (count & 0x1F) << 5;
      nCombinat |= (flags & 0x3F) << 10;

      oup[index++] = (byte)((short)nCombinat & 0xff);
      oup[index++] = (byte)(((short)nCombinat & 0xff00) >>> 8);

      return index;
   }

   /**
    * Unpack the 2 byte value into index, count and flags
    * 
    * @param value
    *            packed value
    */
   public void unpack(char value) {
      char object = value;

      // Bits 0-4
      this.index = (byte)(object & 0x1F);

      // Bits 5-9
      object = (char)(object >>> 5);
      this.count = (byte)(object & 0x1F);

      // Bits 10-15
      object = (char)(object >>> 5);
      this.flags = (byte)(object & 0x3F);
   }

   /**
    * Get the style from the flags
    * 
    * @return the style
    */
   public ValueKind getStyle() {
      return DocumentConverter.patternFromCode((char)this.flags);
   }

   /**
    * Resolves the index against the given default
    * 
    * @return resolved index
    */
   public int resolveIndex(int currentLineNumber) {
      return ActSerializer.decodeIcoColor(this.index, currentLineNumber);
   }

   /**
    * Resolves the count against the given default
    * 
    * @return resolved count
    */
   public int resolveCount(int currentLineNumber) {
      return ActSerializer.decodeIcoColor(this.count, currentLineNumber);
   }

   /**
    * Check whether all fields have their maximum value
    * 
    * @return True if index and count are 31 and flags is 63
    */
   public boolean isEmpty() {
      return index == 31 && count == 31 && flags == 63;
   }

   /**
    * Checks whether the count is 0
    * 
    * @return True if no, false if something
    */
   public boolean hasNoCount() {
      return (count & 0x1F) == 0;
   }

   /**
    * Check if this record has no index (0 value)
    * 
    * @return True if this record has non argument
    */
   public boolean hasNoIndex() {
      return (index & 0x1F) == 0;
   }

   /*
    * Reset Property
    */
   public void reset() {
   }
}
