/*
 * Extends ParagraphFormat with six flags packed into bits 0x04 through 0x80 of a type-code byte,
 * plus two extra flags kept outside that byte. getTypeCode and setTypeCode convert between the
 * flags and the byte. onAttached copies all eight flags from an ExtendedFormat parent, and
 * canAttach requires all eight to match as well as the base check.
 */
package com.valroro.o2.formula;

class ExtendedFormat extends ParagraphFormat {
  public boolean flagBit4;
  public boolean flagBit8;
  public boolean flagBit16;
  public boolean flagBit32;
  public boolean flagBit64;
  public boolean flagBit128;
  public boolean extraFlagD;
  public boolean extraFlagE;
  
  public ExtendedFormat() {
    flagBit4 = false;
    flagBit8 = false;
    flagBit16 = false;
    flagBit32 = false;
    flagBit64 = false;
    flagBit128 = false;
    extraFlagD = false;
    extraFlagE = false;
  }

  public byte getTypeCode() {
    byte typeCode = 0;
    
    // flagBit4 and flagBit32 alone give 0x24. With flagBit128 set the byte is negative, since 0x80
    // casts to -128. Bits 0x01 and 0x02 are never set.
    typeCode = (byte)(typeCode | (flagBit4?0x04:0));
    typeCode = (byte)(typeCode | (flagBit8?0x08:0));
    typeCode = (byte)(typeCode | (flagBit16?0x10:0));
    typeCode = (byte)(typeCode | (flagBit32?0x20:0));
    typeCode = (byte)(typeCode | (flagBit64?0x40:0));
    typeCode = (byte)(typeCode | (flagBit128?0x80:0));
    
    return typeCode;
  }
  public void setTypeCode(byte typeCode) {
    // Only the six mapped bits are read; the two extra flags are left unchanged.
    flagBit4 = ((typeCode & 0x04) != 0);
    flagBit8 = ((typeCode & 0x08) != 0);
    flagBit16 = ((typeCode & 0x10) != 0);
    flagBit32 = ((typeCode & 0x20) != 0);
    flagBit64 = ((typeCode & 0x40) != 0);
    flagBit128 = ((typeCode & 0x80) != 0);
  }

	public void onAttached(Node parent)
	{
      super.onAttached(parent);

      // A parent of any other type leaves the flags as they were.
      if(parent instanceof ExtendedFormat){
        ExtendedFormat kfmt = (ExtendedFormat)parent;
        
        flagBit4 = kfmt.flagBit4;
        flagBit8 = kfmt.flagBit8;
        flagBit16 = kfmt.flagBit16;
        flagBit32 = kfmt.flagBit32;
        flagBit64 = kfmt.flagBit64;
        flagBit128 = kfmt.flagBit128;
        
        extraFlagD = kfmt.extraFlagD;
        extraFlagE = kfmt.extraFlagE;
      }
	}

  /**
   * extraFlagD is what hasOverflow reports; setFlags stores its first argument in extraFlagE,
   * which hasExtFlag reports.
   */
  public void setFlag(boolean flag) {
    extraFlagD = flag;
  }
  public void setFlags(boolean flag1, boolean flag2) {
    extraFlagE = flag1;
  }

  public boolean hasOverflow() {
    return extraFlagD;
  }

  public boolean canAttach(Node parent) {
    boolean result = super.canAttach(parent);
    
    // The parent must be a non-null ExtendedFormat, because the cast and the field reads have no
    // type or null check.
    ExtendedFormat kfmt = (ExtendedFormat)parent;
    
    result = result && (flagBit4 == kfmt.flagBit4);
    result = result && (flagBit8 == kfmt.flagBit8);
    result = result && (flagBit16 == kfmt.flagBit16);
    result = result && (flagBit32 == kfmt.flagBit32);
    result = result && (flagBit64 == kfmt.flagBit64);
    result = result && (flagBit128 == kfmt.flagBit128);

    result = result && (extraFlagD == kfmt.extraFlagD);
    result = result && (extraFlagE == kfmt.extraFlagE);

    return result;
  }

  public boolean hasExtFlag() {
    return extraFlagE;
  }

  public boolean hasAltFlag() {
    return false;
  }

  /**
   * The new instance starts with every flag false; flags are copied only through onAttached.
   */
  public Node newInstance() {
    return new ExtendedFormat();
  }

  public void release() {
  }
}
