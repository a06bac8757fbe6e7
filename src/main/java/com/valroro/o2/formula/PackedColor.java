/*
 * Packs a color and five flags into one int and back: red, green and blue take the low three bytes
 * and the flags take bits 24 to 28, with isNull mapped to 0xFF000000. loadFrom and saveTo move
 * that int through a TextPropertyRecord's length field.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class PackedColor extends BaseValue
{
	public boolean isNull = false;
	public byte red = 0;
	public byte green = 0;
	public byte blue = 0;

	public boolean tinted = false;
	public boolean shaded = false;
	public boolean outlined = false;
	public boolean glow = false;
	public boolean hasFlagBit28 = false;

	public PackedColor()
	{
		isNull = false;
		red = 0;
		green = 0;
		blue = 0;
		tinted = false;
		shaded = false;
		outlined = false;
		glow = false;
		hasFlagBit28 = false;
	}

	public int toInt()
	{
		// An empty value gives 0xFF000000 and drops the color and flag fields.
		if(isNull)
			return 0xFF000000;

		int result;
		// Channels are masked with 0xFF so negative bytes don't sign-extend; red 0x12, green 0x34,
		// blue 0x56 with tinted set gives 0x01563412.
		result = red & 0xFF;
		result |= (green & 0xFF) << 8;
		result |= (blue & 0xFF) << 16;
		if(tinted)
			result |= 0x1000000;
		if(shaded)
			result |= 0x2000000;
		if(outlined)
			result |= 0x4000000;
		if(glow)
			result |= 0x8000000;
		if(hasFlagBit28)
			result |= 0x10000000;
		return result;
	}

	public void fromInt(int value)
	{
		// A top byte of 0xFF marks an empty value
		int temp = value & 0xFF000000;
		isNull = (temp == 0xFF000000);
		// On an empty value the color and flag fields keep their previous contents.
		if(isNull)
			return;

		red = (byte) (value & 0xFF);
		green = (byte) ((value & 0xFF00) >>> 8);
		blue = (byte) ((value & 0xFF0000) >>> 16);
		// Bits 29 to 31 are not read, so 0x20123456 loads the same as 0x00123456.
		tinted = (value & 0x1000000) != 0;
		shaded = (value & 0x2000000) != 0;
		outlined = (value & 0x4000000) != 0;
		glow = (value & 0x8000000) != 0;
		hasFlagBit28 = (value & 0x10000000) != 0;
		if(glow)
		{
			char code = (char) (value & 0xFF);
		} else if(hasFlagBit28)
		{
			char code = (char) (value & 0xFFFF);
		}
	}
	
	public void loadFrom(TextPropertyRecord source)
	{
		fromInt(source.length);
	}

	public void saveTo(TextPropertyRecord target)
	{
		// An empty color saves as 0xFF000000 and loads back as empty.
		target.length = toInt();
	}

	public boolean isNull()
	{
		return isNull;
	}
}
