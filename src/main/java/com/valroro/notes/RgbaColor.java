/*
 * Holds one packed AARRGGBB int, built either directly or from four clamped channels, and formats
 * it as an uppercase hex string.
 */
package com.valroro.notes;

import com.valroro.o2.formula.Geometry.Color2;

class RgbaColor extends Color2 {
  private int value;

  /**
	 * Initialize with a packed ARGB value.
	 */
  public RgbaColor(int value) {
    this.value = value;
  }

  /**
   * d becomes alpha and a, b, c become red, green and blue. Each is clamped first, so 300 is
   * stored as 255 and -5 as 0.
   */
  public RgbaColor(int a, int b, int c, int d) {
    value = (clampChannel(d) << 24) | (clampChannel(a) << 16)
        | (clampChannel(b) << 8) | clampChannel(c);
  }

  /**
	 * Converts an RRGGBBAA value to AARRGGBB.
	 */
  public static int rotateArgb(int d) {
    // Example: 0x11223344 gives 0x44112233; >>> keeps sign bits from the top byte out.
    return (d << 24) | (d >>> 8);
  }

  /**
	 * Creates a hex string of color in #AARRGGBB notation.
	 */
  public static String toHexString(int value) {
    // Writes '#' plus eight hex digits read from the top nibble down, so 0xFF00A0C8 prints as
    // #FF00A0C8.
    StringBuilder s = new StringBuilder(9);
    s.append('#');
    for (int nibble = 28; nibble >= 0; nibble = nibble - 4) {
      int v = (value >> nibble) & 0xf;
      if (v <= 9) {
        v = v + '0';
      } else {
        v = v - 10 + 'A';
      }
      s.append((char) v);
    }
    return s.toString();
  }

  /**
	 * Clamped to 0..255.
	 */
  private static int clampChannel(int channel) {
    if (channel < 0)
      channel = 0;
    if (channel > 255)
      channel = 255;
    return channel;
  }

  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
    return toHexString(value);
  }
}
