package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Packs two 3-bit values into one byte.
 */
class PackedBitsRecord extends BaseValue {

  public char lowBits = 0;
  public char highBits = 0;

  public PackedBitsRecord() {
    lowBits = 0;
    highBits = 0;
  }

  public static char getVersion() {
    return 1;
  }

  /**
   * Reads two 3-bit fields from a single byte.
   */
  public int readPacked(byte[] buffer, int offset) {
    byte value = buffer[offset];
    // Bits 0 to 2 go to lowBits and bits 3 to 5 to highBits, and the top two bits are ignored. For
    // example, 0x2B gives low 3 and high 5.
    lowBits = (char) (value & 7);
    highBits = (char) ((value & 56) >>> 3);
    return offset + 1;
  }

  /**
   * Writes the two 3-bit fields into a single byte.
   */
  public int writePacked(byte[] buffer, int offset) {
    // Each value is masked to three bits, so the top two bits are always written as zero.
    buffer[offset] = (byte) (((lowBits & 7) | ((highBits & 7) << 3)));
    return offset + 1;
  }

  @Override
  public void release() { }
}
