package com.valroro.datetime;

import com.valroro.text.BaseValue;

/**
 * Static angle operations covering radian/degree conversion, offsets and
 * normalization within declared bounds.
 */
public class AngleUtils extends BaseValue
{

	/**
	 * Divides by a truncated 2*pi, so 3.14159265358979 radians gives roughly 180.0.
	 */
	public static double toDegrees(double radians)
	{
		return 1.0 * radians / 6.28318530717958 * 360.0;
	}

	/**
	 * Adds target when increase is set, otherwise subtracts it, then wraps into [0, 360). For
	 * example, 350 plus 20 gives 10.
	 */
	public static double offsetDegrees(double degrees, double target, boolean increase)
	{
		double angle = increase ? target : -target;
		angle = degrees + angle;
		angle = normalizeDegrees(angle, true);
		return angle;
	}

	// positive selects [0, 2*pi), otherwise [-pi, pi)
	public static double normalizeRadians(double radians, boolean positive)
	{
		double lower = positive ? 0.0 : -3.14159265358979;
		double upper = positive ? 6.28318530717958 : 3.14159265358979;
		// Steps one full turn per pass, so the loop count grows with the distance from the range.
		// NaN fails both tests and is returned unchanged.
		for (; radians < lower; radians += 6.28318530717958) { }
		for (; radians >= upper; radians -= 6.28318530717958) { }
		return radians;
	}

	public static double toRadians(double degrees)
	{
		return 1.0 * degrees / 360.0 * 6.28318530717958;
	}

	// positive selects [0, 360), otherwise [-180, 180)
	public static double normalizeDegrees(double degrees, boolean positive)
	{
		double lower = positive ? 0 : -180;
		double upper = positive ? 360 : 180;
		// Example: -190 with positive false becomes 170, and 360 with positive true becomes 0.
		for (; degrees < lower; degrees += 360D) { }
		for (; degrees >= upper; degrees -= 360D) { }
		return degrees;
	}

	/** An angle in degrees brought into range as normalizeDegrees does. */
	public static double normalize(double degrees, boolean positive)
	{
		return normalizeDegrees(degrees, positive);
	}
}
