package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * One border line of a cell format: line style, automatic colour flag and colour index.
 * CellBorderStyle is its editable form.
 */
class CellSignature extends BaseValue
{
	protected int style = 0;
	protected boolean automatic = true;
	protected int colorIndex = 0;

	public CellSignature()
	{
	}

	public CellSignature(int style, boolean automatic, int colorIndex)
	{
		this.style = style;
		this.automatic = automatic;
		this.colorIndex = colorIndex;
	}

	public CellSignature(CellSignature other)
	{
		style = other.style;
		automatic = other.automatic;
		colorIndex = other.colorIndex;
	}

	public int getStyle()
	{
		return style;
	}

	public boolean isAuto()
	{
		return automatic;
	}

	public int getColor()
	{
		return colorIndex;
	}

	/** The line style as a flag word: 0 when no line is drawn. */
	public int getFlags()
	{
		return style;
	}

	/** The colour index the line is drawn with. */
	public int getStyleValue()
	{
		return colorIndex;
	}

	public boolean sameAs(CellSignature other)
	{
		return other != null && style == other.style && automatic == other.automatic && colorIndex == other.colorIndex;
	}

	/**
	 * The line two neighbouring cells share: the first when it is drawn (style 0 is none),
	 * otherwise the second.
	 */
	public static CellSignature merge(CellSignature first, CellSignature second)
	{
		if (first != null && first.style != 0)
			return first;
		return second != null ? second : first;
	}
}
