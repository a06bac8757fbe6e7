package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A colour as four channels from 0 to 1 (red, green, blue, alpha), the form the chart painter
 * lightens, darkens and dims before packing it back into an int.
 */
class Color4 extends BaseValue
{
	public float red;
	public float green;
	public float blue;
	public float alpha;

	public Color4(float red, float green, float blue, float alpha)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
}
