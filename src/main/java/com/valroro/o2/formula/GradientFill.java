package com.valroro.o2.formula;

import com.valroro.datetime.AngleUtils;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

public class GradientFill extends BaseValue2
{
	public GradientFill(Fill fill)
	{
		super(fill);
		reset();
	}

	public GradientFill()
	{
		super(null);
		reset();
	}

	public void reset()
	{
		this.ShadowSpread = TextEnums.GradientType._gs_linear;
		this.ShadowAngle = 0.0d;
		this.ShadowOrigin = TextEnums.GradientPosition._gdt_upper_left;
		this.ShadowStops = ArchiveCodec.getDefaultState();
		this.ShadowEnabled = true;
		this.ShadowMirrored = false;
		this.ShadowScaled = false;
	}

	public void setAngleDegrees(double v)
	{
		setAngle(v);
	}

	public void addStop(double b, int v)
	{
		// Keeps the stops ordered by position; a stop at the same position is updated in place.
		int n = ArchiveCodec.countItems((ArrayValue)this.ShadowStops);
		GradientStop stop = null;
		for (int i = 0; i < n; i++)
		{
			stop = (GradientStop)ArchiveCodec.itemAt2(this.ShadowStops, i);
			int cmp = ArchiveCodec.compareNumbers(stop.getPosition(), b);
			if (cmp == 0)
				break;
			if (cmp > 0)
			{
				stop = new GradientStop();
				ArchiveCodec.setOrInsertAt(this.ShadowStops, stop, i, false);
				break;
			}
			stop = null;
		}
		if (stop == null)
		{
			stop = new GradientStop();
			ArchiveCodec.appendItem(this.ShadowStops, stop, false);
		}
		stop.setPosition(b);
		stop.setAlpha(v);
	}

	public void copyTo(GradientFill target)
	{
		target.setSpreadMode(this.ShadowSpread);
		target.setAngleDegrees(this.ShadowAngle);
		target.ShadowOrigin = this.ShadowOrigin;
		int n = ArchiveCodec.countItems((ArrayValue)this.ShadowStops);
		for (int i = 0; i < n; i++)
		{
			GradientStop gs = (GradientStop)ArchiveCodec.itemAt2(this.ShadowStops, i);
			target.addStop(gs.getPosition(), gs.getAlpha());
		}
		target.ShadowEnabled = this.ShadowEnabled;
		target.ShadowMirrored = this.ShadowMirrored;
		target.ShadowScaled = this.ShadowScaled;
	}

	public void setSpreadMode(TextEnums.GradientType v)
	{
		setSpread(v);
	}

	public void setOrigin(TextEnums.GradientPosition v)
	{
		this.ShadowOrigin = v;
	}

	public void setEnabled(boolean v)
	{
		this.ShadowEnabled = v;
	}

	@Override
	public boolean readFrom(RecordReader reader, OwnedDirtyFlag dirtyFlag)
	{
		this.ShadowSpread = TextEnums.GradientType.fromCode(ArchiveCodec.shortOf(reader));
		this.ShadowAngle = ArchiveCodec.readDouble(reader);
		this.ShadowOrigin = TextEnums.GradientPosition.fromCode(ArchiveCodec.shortOf(reader));
		char c = ArchiveCodec.charOf(reader);
		boolean result = true;
		for (char i = 0; i < c; i = (char)(i + 1))
		{
			GradientStop gs = new GradientStop();
			result = gs.readFrom(reader, dirtyFlag) && result;
			ArchiveCodec.appendItem(this.ShadowStops, gs, false);
		}
		this.ShadowEnabled = ArchiveCodec.hasFlag(reader);
		return result;
	}

	@Override
	public boolean writeTo(BiffWriter writer, OwnedDirtyFlag dirtyFlag)
	{
		boolean result = true;
		boolean flag = true;
		int num1 = (short)this.ShadowSpread.getCode();
		flag = flag && ArchiveCodec.writeShort(writer, (short)num1);
		flag = flag && ArchiveCodec.writeDouble(writer, this.ShadowAngle);
		num1 = (short)this.ShadowOrigin.getCode();
		flag = flag && ArchiveCodec.writeShort(writer, (short)num1);
		char c = (char)ArchiveCodec.countItems2((ArrayValue)this.ShadowStops);
		flag = flag && ArchiveCodec.writeCharPair(writer, (char)c);
		int n = ArchiveCodec.countItems((ArrayValue)this.ShadowStops);
		for (int i = 0; i < n; i++)
		{
			GradientStop gs = (GradientStop)ArchiveCodec.itemAt2(this.ShadowStops, i);
			flag = flag && gs.writeTo(writer, dirtyFlag);
		}
		flag = flag && ArchiveCodec.writeBool(writer, this.ShadowEnabled);
		return flag ? result : false;
	}

	public TextEnums.GradientType getSpread()
	{
		return this.ShadowSpread;
	}

	public void setType(TextEnums.GradientType val)
	{
		setSpread(val);
	}

	public void setSpread(TextEnums.GradientType val)
	{
		this.ShadowSpread = val;
	}

	public void setAngle(double v)
	{
		double a = AngleUtils.normalizeDegrees(v, false);
		this.ShadowAngle = a;
	}

	public void setMirrored(boolean v)
	{
		this.ShadowMirrored = v;
	}

	/** The a:lin scaled flag: the angle scales with the shape's aspect ratio. */
	public void setScaled(boolean v)
	{
		this.ShadowScaled = v;
	}

	public boolean isSameAs(GradientFill other)
	{
		boolean flag = other != null;
		if (flag)
		{
			flag = (flag) && (this.ShadowSpread == other.ShadowSpread);
			flag = (flag) && (this.ShadowAngle == other.ShadowAngle);
			flag = (flag) && (this.ShadowOrigin == other.ShadowOrigin);
			flag = (flag) && (ArchiveCodec.countItems((ArrayValue)this.ShadowStops) == ArchiveCodec.countItems((ArrayValue)other.ShadowStops));
			flag = (flag) && (this.ShadowEnabled == other.ShadowEnabled);
			if (flag)
			{
				int n = ArchiveCodec.countItems((ArrayValue)this.ShadowStops);
				for (int i = 0; i < n; i++)
				{
					GradientStop gs1 = (GradientStop)ArchiveCodec.itemAt2(this.ShadowStops, i);
					GradientStop gs2 = (GradientStop)ArchiveCodec.itemAt((ArrayValue)other.ShadowStops, i);
					flag = (flag) && (gs1.getAlpha() == gs2.getAlpha());
					flag = (flag) && (gs1.getPosition() == gs2.getPosition());
					if (!(flag))
						break;
				}
			}
		}
		return flag;
	}

	public double getAngle()
	{
		return this.ShadowAngle;
	}

	@Override
	public BaseValue2 clone()
	{
		GradientFill local = new GradientFill();
		copyTo(local);
		return local;
	}

	public ArrayValue getStops()
	{
		return this.ShadowStops;
	}

	@Override
	public int getSerializedSize()
	{
		int size = 14;
		int num2 = GradientStop.stopSize();
		int num3 = (char)ArchiveCodec.countItems2((ArrayValue)this.ShadowStops);
		size += num2 * num3;
		size++;
		return size;
	}

	public TextEnums.GradientPosition getOrigin()
	{
		return this.ShadowOrigin;
	}

	@Override
	public void dispose()
	{
		ArchiveCodec.releaseChildren(this.ShadowStops);
		if (this.ShadowStops != null)
		{
			this.ShadowStops.release();
			this.ShadowStops = null;
		}
	}

	public boolean isEnabled()
	{
		return this.ShadowEnabled;
	}

	public boolean isMirrored()
	{
		return this.ShadowMirrored;
	}

	public void clearStops()
	{
		ArchiveCodec.releaseChildren(this.ShadowStops);
	}

	public TextEnums.GradientType ShadowSpread = TextEnums.GradientType._gs_linear;
	public double ShadowAngle = 0.0d;
	public TextEnums.GradientPosition ShadowOrigin = TextEnums.GradientPosition._gdt_upper_left;
	public NodeList ShadowStops = null;
	public boolean ShadowEnabled = false;
	public boolean ShadowMirrored = false;
	public boolean ShadowScaled = false;
}
