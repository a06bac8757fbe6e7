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
		this.ShadowAlpha = 255;
		this.ShadowPosition = 0.0d;
	}

	public void setPosition(double v)
	{
		this.ShadowPosition = v;
	}

	public void setAlpha(int v)
	{
		this.ShadowAlpha = v;
	}

	public static int stopSize()
	{
		return 12;
	}

	public boolean readFrom(RecordReader reader, OwnedDirtyFlag dirtyFlag)
	{
		int col = ArchiveCodec.getColumnCount(reader);
		this.ShadowAlpha = col;
		this.ShadowPosition = ArchiveCodec.readDouble(reader);
		return true;
	}

	public boolean writeTo(BiffWriter writer, OwnedDirtyFlag dirtyFlag)
	{
		boolean flag = true;
		flag = flag && ArchiveCodec.isDigitAt(writer, this.ShadowAlpha);
		flag = flag && ArchiveCodec.writeDouble(writer, this.ShadowPosition);
		return flag;
	}

	public int getAlpha()
	{
		return this.ShadowAlpha;
	}

	/** The stop's colour as stored (it is kept in ShadowAlpha), unconverted. */
	public int getColor()
	{
		return this.ShadowAlpha;
	}

	public int getColorValue()
	{
		int argb = getAlpha();
		return ColorMath.toPlatformOrder(argb);
	}

	public double getPosition()
	{
		return this.ShadowPosition;
	}

	@Override
	public void dispose()
	{
	}

	public int ShadowAlpha = 255;
	public double ShadowPosition = 0.0d;
}
