package com.valroro.o2.formula;

import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Constants;
import com.valroro.datetime.SheetObject;
import com.valroro.text.BaseValue;

/**
 * The pattern part of a shape fill (Fill.ensurePattern): a preset pattern drawn in the foreground
 * colour over the background colour, or a texture image that the readers attach instead of a
 * preset. Colours are kept in the engine's order; getColor and getColorValue give the background
 * and foreground colours in the platform's order for drawing.
 */
public class FillTarget2 extends BaseValue
{
	public BaseValue holder;
	public int foregroundColor = 0x000000FF;
	public int backgroundColor = 0xFFFFFFFF;
	public Constants.PatternType patternType = Constants.PatternType._pt_pct5;
	public SheetObject texture = null;

	public FillTarget2(BaseValue holder)
	{
		this.holder = holder;
	}

	public int getForegroundColor()
	{
		return this.foregroundColor;
	}

	public void setForegroundColor(int value)
	{
		this.foregroundColor = value;
	}

	public int getBackgroundColor()
	{
		return this.backgroundColor;
	}

	public void setBackgroundColor(int value)
	{
		this.backgroundColor = value;
	}

	public void setForeColor(int value)
	{
		setForegroundColor(value);
	}

	public void setBackColor(int value)
	{
		setBackgroundColor(value);
	}

	/** The background colour in the platform's order. */
	public int getColor()
	{
		return ColorMath.toPlatformOrder(this.backgroundColor);
	}

	/** The foreground colour in the platform's order. */
	public int getColorValue()
	{
		return ColorMath.toPlatformOrder(this.foregroundColor);
	}

	public Constants.PatternType getPatternType()
	{
		return this.patternType;
	}

	public void setPatternType(Constants.PatternType value)
	{
		this.patternType = value;
	}

	public void setPatternImage(SheetObject value)
	{
		if (value != this.texture)
		{
			if (this.texture != null)
			{
				this.texture.release();
				this.texture = null;
			}
			this.texture = (SheetObject)((value != null) ? value.retain() : null);
		}
	}

	@Override
	public FillTarget2 clone()
	{
		FillTarget2 result = (FillTarget2)copy();
		if (result.texture != null)
			result.texture.retain();
		return result;
	}

	@Override
	public void releaseMembers()
	{
		if (this.texture != null)
		{
			this.texture.release();
			this.texture = null;
		}
	}
}
