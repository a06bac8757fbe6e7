package com.valroro.o2.formula;

class OpaqueColorPair extends AnimationBase
{
  public int colorA;
  public int colorB;

  public OpaqueColorPair(final AnimationEffect parent)
  {
    super(parent);
    // The defaults have low byte 0x00, while every setter result ends in 0xFF.
    colorA = 0xFFFFFF00;
    colorB = 0xFFFFFF00;
  }

  // keeps the upper three bytes and forces the low byte to 0xFF
  public void setColorA(int p)
  {
    // Equivalent to (p & 0xFFFFFF00) | 0xFF. For example, 0x11223344 becomes 0x112233FF.
    colorA = (((p >>> 24) & 0xFF) << 24) | (((p >>> 16) & 0xFF) << 16) | (((p >>> 8) & 0xFF) << 8) | 0xFF;
  }

  public void setColorB(int p)
  {
    colorB = (((p >>> 24) & 0xFF) << 24) | (((p >>> 16) & 0xFF) << 16) | (((p >>> 8) & 0xFF) << 8) | 0xFF;
  }

  @Override
  public void release()
  {
  }
}
