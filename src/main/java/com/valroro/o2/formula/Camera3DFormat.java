package com.valroro.o2.formula;

import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

/**
 * The 3-D camera of a shape as the views apply it: the rotation about each axis and the field of
 * view in degrees, and the centre the rotation turns about, in the units of the shape's position.
 * All are 0 until set. The reader (a:scene3d/a:camera) sets the preset, the field of view, the zoom
 * and the a:rot angles: the latitude turns about the x axis, the longitude about the y axis and
 * the revolution about the z axis.
 */
public class Camera3DFormat
{
	public double rotationX = 0.0;
	public double rotationY = 0.0;
	public double rotationZ = 0.0;
	public double fieldOfView = 0.0;
	public double centerX = 0.0;
	public double centerY = 0.0;
	public double zoom = 0.0;
	public MutableString preset = null;

	/** The camera preset name (prst); a copy is kept. */
	public void setPreset(MutableString preset)
	{
		this.preset = preset != null ? preset.copy() : null;
	}

	public void setFieldOfView(double fieldOfView)
	{
		this.fieldOfView = fieldOfView;
	}

	/** The zoom as a fraction (1 is 100%). */
	public void setZoom(double zoom)
	{
		this.zoom = zoom;
	}

	public void setLatitude(double degrees)
	{
		rotationX = degrees;
	}

	public void setLongitude(double degrees)
	{
		rotationY = degrees;
	}

	public void setRevolution(double degrees)
	{
		rotationZ = degrees;
	}

	public double getRotationX()
	{
		return rotationX;
	}

	public double getRotationY()
	{
		return rotationY;
	}

	public double getRotationZ()
	{
		return rotationZ;
	}

	public double getFieldOfView()
	{
		return fieldOfView;
	}

	/** Writes the centre into x and y. */
	public void getCenter(MutableDouble x, MutableDouble y)
	{
		x.set(centerX);
		y.set(centerY);
	}
}
