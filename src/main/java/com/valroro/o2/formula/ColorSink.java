package com.valroro.o2.formula;

import com.valroro.datetime.ColorMath;
import com.valroro.text.BaseValue;

/**
 * The colour-change effect of a picture fill (a:clrChange, Fill.ensureEffect): pixels of the start
 * colour are drawn in the end colour. Colours are kept in the engine's order; getFromColor and
 * getToColor give them in the platform's order. useAlpha says whether the alpha channel takes
 * part in the match.
 */
public class ColorSink extends BaseValue
{
	public BaseValue holder;
	public int startColor = 0;
	public int endColor = 0;
	public boolean useAlpha = true;

	public ColorSink(BaseValue holder)
	{
		this.holder = holder;
	}

	public void setStartColor(int value)
	{
		this.startColor = value;
	}

	public int getStartColor()
	{
		return this.startColor;
	}

	public void setEndColor(int value)
	{
		this.endColor = value;
	}

	public int getEndColor()
	{
		return this.endColor;
	}

	public void setUseAlpha(boolean value)
	{
		this.useAlpha = value;
	}

	public boolean getUseAlpha()
	{
		return this.useAlpha;
	}

	public int getFromColor()
	{
		return ColorMath.toPlatformOrder(this.startColor);
	}

	public int getToColor()
	{
		return ColorMath.toPlatformOrder(this.endColor);
	}

	@Override
	public ColorSink clone()
	{
		return (ColorSink)copy();
	}
}
