package com.valroro.o2.formula;

/**
 * The 3-D rotation of a shape as the views test it: two angles in degrees, both 0 until set. 0 and
 * 360 both mean unrotated.
 */
public class ShapeRotation
{
	public double firstAngle = 0.0;
	public double secondAngle = 0.0;

	public double getFirstAngle()
	{
		return firstAngle;
	}

	public double getSecondAngle()
	{
		return secondAngle;
	}
}
