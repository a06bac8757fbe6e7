package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/**
 * The frame of a shape's picture, in inches: its offset (left, top) and extent (width, height)
 * from a:off and a:ext, and the shift (offsetX, offsetY) of the picture inside the frame that a
 * source crop (a:srcRect) leaves. Stored through readFields and validate, which must agree with
 * computeSize.
 */
public class ShapeBounds extends BaseValue
{
	public BaseValue owner;
	public double left = 0.0d;
	public double top = 0.0d;
	public double width = 0.0d;
	public double height = 0.0d;
	public double offsetX = 0.0d;
	public double offsetY = 0.0d;

	public ShapeBounds(BaseValue owner)
	{
		this.owner = owner;
	}

	public double getLeft()
	{
		return this.left;
	}

	public void setLeft(double value)
	{
		this.left = value;
	}

	public double getTop()
	{
		return this.top;
	}

	public void setTop(double value)
	{
		this.top = value;
	}

	/** The extent is the frame's size. */
	public void setExtentX(double value)
	{
		this.width = value;
	}

	public void setExtentY(double value)
	{
		this.height = value;
	}

	public double getWidth()
	{
		return this.width;
	}

	public void setWidth(double value)
	{
		this.width = value;
	}

	public double getHeight()
	{
		return this.height;
	}

	public void setHeight(double value)
	{
		this.height = value;
	}

	public double getOffsetX()
	{
		return this.offsetX;
	}

	public void setOffsetX(double value)
	{
		this.offsetX = value;
	}

	public double getOffsetY()
	{
		return this.offsetY;
	}

	public void setOffsetY(double value)
	{
		this.offsetY = value;
	}

	/** Six doubles. */
	public int computeSize()
	{
		return 6 * 8;
	}

	public boolean readFields(RecordReader reader, BaseValue dirty)
	{
		// The field order must match validate.
		this.left = ArchiveCodec.readDouble(reader);
		this.top = ArchiveCodec.readDouble(reader);
		this.width = ArchiveCodec.readDouble(reader);
		this.height = ArchiveCodec.readDouble(reader);
		this.offsetX = ArchiveCodec.readDouble(reader);
		this.offsetY = ArchiveCodec.readDouble(reader);
		return true;
	}

	public boolean validate(BiffWriter writer, BaseValue dirty)
	{
		boolean result = ArchiveCodec.writeDouble(writer, this.left);
		result = result && ArchiveCodec.writeDouble(writer, this.top);
		result = result && ArchiveCodec.writeDouble(writer, this.width);
		result = result && ArchiveCodec.writeDouble(writer, this.height);
		result = result && ArchiveCodec.writeDouble(writer, this.offsetX);
		result = result && ArchiveCodec.writeDouble(writer, this.offsetY);
		return result;
	}
}
