/*
 * Holds one gradient stop, a colour int and a position, and reads and writes it as a 12-byte
 * record, colour first. getAlpha and getColor return the same stored value; only getColorValue
 * converts it with ColorMath.toPlatformOrder.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

public class GradientStop extends BaseValue
{
	public GradientStop()
	{
		this.color = 255;
		this.position = 0.0d;
	}

	public void setPosition(double v)
	{
		this.position = v;
	}

	public void setColor(int v)
	{
		this.color = v;
	}

	/**
	 * 12 bytes: 4 for the colour and 8 for the position; GradientFill.getSerializedSize multiplies
	 * this by the stop count.
	 */
	public static int stopSize()
	{
		return 12;
	}

	/**
	 * Returns true whatever the reads give.
	 */
	public boolean readFrom(RecordReader reader, OwnedDirtyFlag dirtyFlag)
	{
		int col = ArchiveCodec.getColumnCount(reader);
		this.color = col;
		this.position = ArchiveCodec.readDouble(reader);
		return true;
	}

	public boolean writeTo(BiffWriter writer, OwnedDirtyFlag dirtyFlag)
	{
		boolean flag = true;
		flag = flag && ArchiveCodec.isDigitAt(writer, this.color);
		flag = flag && ArchiveCodec.writeDouble(writer, this.position);
		return flag;
	}

	public int getAlpha()
	{
		return this.color;
	}

	/** The stop's colour as stored, unconverted. */
	public int getColor()
	{
		return this.color;
	}

	public int getColorValue()
	{
		int argb = getAlpha();
		return ColorMath.toPlatformOrder(argb);
	}

	public double getPosition()
	{
		return this.position;
	}

	@Override
	public void dispose()
	{
	}

	public int color = 255;
	public double position = 0.0d;
}
