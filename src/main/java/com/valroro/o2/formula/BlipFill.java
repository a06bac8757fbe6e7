package com.valroro.o2.formula;

import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;

/**
 * The picture settings of a shape's picture fill: the recolouring (duotone, black and white at a
 * threshold, greyscale) and the brightness, contrast and transparency adjustments. The readers
 * fill it from a:blip (duotone, biLevel, grayscl, lum) or from the VML gain and blacklevel pair;
 * the renderer applies it to the decoded image.
 */
public class BlipFill extends BaseValue
{
	protected BaseValue owner;
	protected Constants.RecolorKind kind = Constants.RecolorKind._rt_no_recolor;
	protected ColorValue startColor;
	protected ColorValue endColor;
	protected boolean enabled;
	protected double brightness;
	protected double contrast;
	protected double transparency;

	public BlipFill()
	{
	}

	/** The settings of the given shape. */
	public BlipFill(BaseValue owner)
	{
		this.owner = owner;
	}

	public void setRecolorKind(Constants.RecolorKind kind)
	{
		this.kind = kind;
	}

	/** The recolouring as the renderer switches on it; _rt_no_recolor when the picture is not recoloured. */
	public Constants.ColorEffect getKind()
	{
		return kind == null ? Constants.ColorEffect._rt_no_recolor : Constants.ColorEffect.valueOf(kind.name());
	}

	/** The duotone colour for black; a copy is kept. */
	public void setStartColor(ColorValue color)
	{
		if (startColor != null)
			startColor.release();
		startColor = color != null ? color.duplicate() : null;
	}

	/** The duotone colour for white; a copy is kept. */
	public void setEndColor(ColorValue color)
	{
		if (endColor != null)
			endColor.release();
		endColor = color != null ? color.duplicate() : null;
	}

	public ColorValue getDuotoneFrom()
	{
		return startColor;
	}

	public ColorValue getDuotoneTo()
	{
		return endColor;
	}

	/** Turns the brightness and contrast adjustment on or off. */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setRecolorEnabled(boolean enabled)
	{
		setEnabled(enabled);
	}

	/** Whether the brightness and contrast adjustment applies. */
	public boolean hasContrast()
	{
		return enabled;
	}

	/** Brightness as a fraction, -1 to 1. */
	public double getBrightness()
	{
		return brightness;
	}

	public void setBrightness(double brightness)
	{
		this.brightness = brightness;
	}

	/** Contrast as a fraction, -1 to 1. */
	public double getContrast()
	{
		return contrast;
	}

	public void setContrast(double contrast)
	{
		this.contrast = contrast;
	}

	/** Transparency as a fraction, 0 (opaque) to 1. */
	public double getTransparency()
	{
		return transparency;
	}

	public void setTransparency(double transparency)
	{
		this.transparency = transparency;
	}

	@Override
	public void releaseMembers()
	{
		if (startColor != null)
			startColor.release();
		startColor = null;
		if (endColor != null)
			endColor.release();
		endColor = null;
	}
}
