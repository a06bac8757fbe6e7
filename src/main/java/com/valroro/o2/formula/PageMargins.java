package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** Page or cell margins in inches: top, right, bottom and left. */
public class PageMargins extends BaseValue
{
	public double top = 0.0;
	public double right = 0.0;
	public double bottom = 0.0;
	public double left = 0.0;

	public PageMargins()
	{
	}

	public double getTop()
	{
		return top;
	}

	public void setTop(double top)
	{
		this.top = top;
	}

	public double getRight()
	{
		return right;
	}

	public void setRight(double right)
	{
		this.right = right;
	}

	public double getBottom()
	{
		return bottom;
	}

	public void setBottom(double bottom)
	{
		this.bottom = bottom;
	}

	public double getLeft()
	{
		return left;
	}

	public void setLeft(double left)
	{
		this.left = left;
	}

	/** The margins once all sides are set. */
	public PageMargins build()
	{
		return this;
	}
}
