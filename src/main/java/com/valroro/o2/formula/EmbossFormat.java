package com.valroro.o2.formula;

import com.valroro.datetime.Constants;

/**
 * The bevel (emboss) of a shape as the views draw it: the top and bottom bevel with their width
 * and height in points, and the light angle in degrees. Both bevels are _bs_none and the sizes 0
 * until set.
 */
public class EmbossFormat
{
	public Constants.FillOption bevelTop = Constants.FillOption._bs_none;
	public Constants.FillOption bevelBottom = Constants.FillOption._bs_none;
	public double topWidth = 0.0;
	public double topHeight = 0.0;
	public double bottomWidth = 0.0;
	public double bottomHeight = 0.0;
	public double lightAngle = 0.0;

	public Constants.FillOption getBevelTop()
	{
		return bevelTop;
	}

	public Constants.FillOption getBevelBottom()
	{
		return bevelBottom;
	}

	public double getTopWidth()
	{
		return topWidth;
	}

	public double getTopHeight()
	{
		return topHeight;
	}

	public double getBottomWidth()
	{
		return bottomWidth;
	}

	public double getBottomHeight()
	{
		return bottomHeight;
	}

	public double getLightAngle()
	{
		return lightAngle;
	}
}
