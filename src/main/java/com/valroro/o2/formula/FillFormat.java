/*
 * Keeps a gradient fill and the pattern and color settings apart. setImageFill installs a private
 * copy of the gradient and resets both colors and the pattern, while setPattern, setFirstColor and
 * setSecondColor each release any gradient. The range given to setForegroundColor is stored in
 * extraFill and is untouched by either choice. The one-line setters at the end only forward to
 * these methods.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.FillPattern;

/*
	Editable cell background: pattern, colors and gradient fill.
*/
public class FillFormat
extends FillFormat2
{
	public FillFormat()
		 /*------------*/
	{
	}

	public FillFormat
		(FillFormat2 fmt)
		/*-----------------*/
	{
		super(fmt);
		reset();
	}

	public void setImageFill
		(GradientFill param)
		/*-------------------------*/
	{
		// The same-object guard avoids releasing the gradient that is about to be copied; null
		// clears it.
		if (param != this.gradient)
		{
			if (this.gradient != null)
			{
				this.gradient.release();
				this.gradient = null;
			}
			this.gradient = (param != null) ?
							(GradientFill)param.copy() : null;
		}
		// Both colors go back to -256 and the pattern to solid whenever this runs, even when param
		// is null.
		this.backgroundColor = -256;
		this.foregroundColor = -256;
		this.patternType = FillPattern._spt_solid;
	}

	public void setPattern
		(FillPattern param)
		/*-----------------------*/
	{
		this.patternType = param;
		if (this.gradient != null)
		{
			this.gradient.release();
			this.gradient = null;
		}
	}

	public void setForegroundColor
		(RangeReference param)
		/*--------------------------------*/
	{
		// Only the stored range changes here; colors, pattern and gradient stay as they are.
		if (param != this.extraFill)
		{
			if (this.extraFill != null)
			{
				this.extraFill.release();
				this.extraFill = null;
			}
			this.extraFill = (param != null) ?
							 (RangeReference)param.copy() : null;
		}
	}

	public void setFirstColor
		(int param)
		/*-----------------------*/
	{
		this.backgroundColor = param;
		if (this.gradient != null)
		{
			this.gradient.release();
			this.gradient = null;
		}
	}

	public void setSecondColor
		(int param)
		/*------------------------*/
	{
		this.foregroundColor = param;
		if (this.gradient != null)
		{
			this.gradient.release();
			this.gradient = null;
		}
	}

	// The names table-style code fills a cell background through: the pattern colour is the
	// second (foreground) colour, and the range is kept in extraFill.
	public void setPatternColor(int param) { setSecondColor(param); }

	public void setBackgroundColor(int param) { setFirstColor(param); }

	public void setGradient(GradientFill param) { setImageFill(param); }

	public void setRange(RangeReference param) { setForegroundColor(param); }

	@Override
	public void dispose()
		 /*------------------*/
	{
		super.dispose();
	}
}
