package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/**
 * The reflection effect of a shape (a:reflection): the mirrored copy starts at startAlpha opacity
 * and fades out at endAlpha of its height, sits distance points below the shape, is blurred by
 * blur points and turns with the shape when rotateWithShape is set. Stored through readFields and
 * validate, which must agree with computeSize.
 */
public class ReflectionSink extends BaseValue
{
	public BaseValue owner;
	public boolean enabled = false;
	public double startAlpha = 1.0d;
	public double endAlpha = 1.0d;
	public double distance = 0.0d;
	public double blur = 0.0d;
	public boolean rotateWithShape = true;

	public ReflectionSink(BaseValue owner)
	{
		this.owner = owner;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean value)
	{
		this.enabled = value;
	}

	/** The opacity at the start of the reflection. */
	public double getOpacity()
	{
		return this.startAlpha;
	}

	public void setStartAlpha(double value)
	{
		this.startAlpha = value;
	}

	/** The part of the reflection's height over which it fades out. */
	public double getFadeFraction()
	{
		return this.endAlpha;
	}

	public void setEndAlpha(double value)
	{
		this.endAlpha = value;
	}

	public double getDistance()
	{
		return this.distance;
	}

	public void setDistance(double value)
	{
		this.distance = value;
	}

	public double getBlur()
	{
		return this.blur;
	}

	public void setBlur(double value)
	{
		this.blur = value;
	}

	public boolean rotatesWithShape()
	{
		return this.rotateWithShape;
	}

	public void setRotateWithShape(boolean value)
	{
		this.rotateWithShape = value;
	}

	/** Two flags and four doubles. */
	public int computeSize()
	{
		return 1 + 1 + 8 + 8 + 8 + 8;
	}

	public boolean readFields(RecordReader reader, BaseValue dirty)
	{
		// The field order must match validate.
		this.enabled = ArchiveCodec.readBoolean(reader);
		this.rotateWithShape = ArchiveCodec.readBoolean(reader);
		this.startAlpha = ArchiveCodec.readDouble(reader);
		this.endAlpha = ArchiveCodec.readDouble(reader);
		this.distance = ArchiveCodec.readDouble(reader);
		this.blur = ArchiveCodec.readDouble(reader);
		return true;
	}

	public boolean validate(BiffWriter writer, BaseValue dirty)
	{
		boolean result = ArchiveCodec.writeBoolean(writer, this.enabled);
		result = result && ArchiveCodec.writeBoolean(writer, this.rotateWithShape);
		result = result && ArchiveCodec.writeDouble(writer, this.startAlpha);
		result = result && ArchiveCodec.writeDouble(writer, this.endAlpha);
		result = result && ArchiveCodec.writeDouble(writer, this.distance);
		result = result && ArchiveCodec.writeDouble(writer, this.blur);
		return result;
	}
}
