/*
 * Describes a gradient: a spread type, an angle, an origin, a list of colour stops, and enabled,
 * mirrored and scaled flags. addStop keeps the list sorted by position, while readFrom appends
 * stops in the order they are read. readFrom, writeTo and getSerializedSize share one layout:
 * spread, angle, origin, stop count, the stops and the enabled flag; mirrored and scaled are not
 * part of it. A Fill owns its gradient and clones it through copyTo.
 */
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

	/**
	 * Used by clone; this gradient has no owner.
	 */
	public GradientFill()
	{
		super(null);
		reset();
	}

	/**
	 * Replaces the stop list with ArchiveCodec.getDefaultState() and sets enabled, which starts as
	 * false in its field, to true.
	 */
	public void reset()
	{
		this.spread = TextEnums.GradientType._gs_linear;
		this.angle = 0.0d;
		this.origin = TextEnums.GradientPosition._gdt_upper_left;
		this.stops = ArchiveCodec.getDefaultState();
		this.enabled = true;
		this.mirrored = false;
		this.scaled = false;
	}

	public void setAngleDegrees(double v)
	{
		setAngle(v);
	}

	public void addStop(double position, int color)
	{
		// Keeps the stops ordered by position; a stop at the same position is updated in place.
		int n = ArchiveCodec.countItems((ArrayValue)this.stops);
		GradientStop stop = null;
		// Example: with stops at 0.0 and 1.0, adding 0.5 meets 1.0 at i = 1 and a new stop goes in
		// at index 1; adding 1.0 reuses that stop; adding 2.0 ends the loop with stop null, so it
		// is appended.
		for (int i = 0; i < n; i++)
		{
			stop = (GradientStop)ArchiveCodec.itemAt2(this.stops, i);
			int cmp = ArchiveCodec.compareNumbers(stop.getPosition(), position);
			if (cmp == 0)
				break;
			if (cmp > 0)
			{
				stop = new GradientStop();
				ArchiveCodec.setOrInsertAt(this.stops, stop, i, false);
				break;
			}
			stop = null;
		}
		if (stop == null)
		{
			stop = new GradientStop();
			ArchiveCodec.appendItem(this.stops, stop, false);
		}
		stop.setPosition(position);
		stop.setColor(color);
	}

	/**
	 * Angle and stops go through setAngleDegrees and addStop, so the angle is normalised again,
	 * and stops already in target stay, with any at an equal position overwritten.
	 */
	public void copyTo(GradientFill target)
	{
		target.setSpreadMode(this.spread);
		target.setAngleDegrees(this.angle);
		target.origin = this.origin;
		int n = ArchiveCodec.countItems((ArrayValue)this.stops);
		for (int i = 0; i < n; i++)
		{
			GradientStop gs = (GradientStop)ArchiveCodec.itemAt2(this.stops, i);
			target.addStop(gs.getPosition(), gs.getAlpha());
		}
		target.enabled = this.enabled;
		target.mirrored = this.mirrored;
		target.scaled = this.scaled;
	}

	public void setSpreadMode(TextEnums.GradientType v)
	{
		setSpread(v);
	}

	public void setOrigin(TextEnums.GradientPosition v)
	{
		this.origin = v;
	}

	public void setEnabled(boolean v)
	{
		this.enabled = v;
	}

	/**
	 * Stops are appended in file order to the existing list rather than sorted through addStop,
	 * and the angle is stored without normalising; a failed stop marks the result false but
	 * reading goes on.
	 */
	@Override
	public boolean readFrom(RecordReader reader, OwnedDirtyFlag dirtyFlag)
	{
		this.spread = TextEnums.GradientType.fromCode(ArchiveCodec.shortOf(reader));
		this.angle = ArchiveCodec.readDouble(reader);
		this.origin = TextEnums.GradientPosition.fromCode(ArchiveCodec.shortOf(reader));
		char c = ArchiveCodec.charOf(reader);
		boolean result = true;
		// The count is a char, so at most 65535 stops are read.
		for (char i = 0; i < c; i = (char)(i + 1))
		{
			GradientStop gs = new GradientStop();
			result = gs.readFrom(reader, dirtyFlag) && result;
			ArchiveCodec.appendItem(this.stops, gs, false);
		}
		this.enabled = ArchiveCodec.hasFlag(reader);
		return result;
	}

	/**
	 * Writes in the order readFrom reads; once one write fails, the remaining ones are skipped by
	 * the && chain.
	 */
	@Override
	public boolean writeTo(BiffWriter writer, OwnedDirtyFlag dirtyFlag)
	{
		boolean result = true;
		boolean flag = true;
		int num1 = (short)this.spread.getCode();
		flag = flag && ArchiveCodec.writeShort(writer, (short)num1);
		flag = flag && ArchiveCodec.writeDouble(writer, this.angle);
		num1 = (short)this.origin.getCode();
		flag = flag && ArchiveCodec.writeShort(writer, (short)num1);
		char c = (char)ArchiveCodec.countItems2((ArrayValue)this.stops);
		flag = flag && ArchiveCodec.writeCharPair(writer, c);
		int n = ArchiveCodec.countItems((ArrayValue)this.stops);
		for (int i = 0; i < n; i++)
		{
			GradientStop gs = (GradientStop)ArchiveCodec.itemAt2(this.stops, i);
			flag = flag && gs.writeTo(writer, dirtyFlag);
		}
		flag = flag && ArchiveCodec.writeBool(writer, this.enabled);
		return flag ? result : false;
	}

	public TextEnums.GradientType getSpread()
	{
		return this.spread;
	}

	public void setType(TextEnums.GradientType val)
	{
		setSpread(val);
	}

	public void setSpread(TextEnums.GradientType val)
	{
		this.spread = val;
	}

	/**
	 * AngleUtils.normalizeDegrees applies to every angle set here, including through
	 * setAngleDegrees and copyTo.
	 */
	public void setAngle(double v)
	{
		double a = AngleUtils.normalizeDegrees(v, false);
		this.angle = a;
	}

	public void setMirrored(boolean v)
	{
		this.mirrored = v;
	}

	/** The a:lin scaled flag: the angle scales with the shape's aspect ratio. */
	public void setScaled(boolean v)
	{
		this.scaled = v;
	}

	/**
	 * Null gives false. Spread, angle, origin, enabled and each stop's colour and position must
	 * match exactly with ==, in the same order; mirrored and scaled are ignored.
	 */
	public boolean isSameAs(GradientFill other)
	{
		boolean flag = other != null;
		if (flag)
		{
			flag = (flag) && (this.spread == other.spread);
			flag = (flag) && (this.angle == other.angle);
			flag = (flag) && (this.origin == other.origin);
			flag = (flag) && (ArchiveCodec.countItems((ArrayValue)this.stops) == ArchiveCodec.countItems((ArrayValue)other.stops));
			flag = (flag) && (this.enabled == other.enabled);
			if (flag)
			{
				int n = ArchiveCodec.countItems((ArrayValue)this.stops);
				for (int i = 0; i < n; i++)
				{
					GradientStop gs1 = (GradientStop)ArchiveCodec.itemAt2(this.stops, i);
					GradientStop gs2 = (GradientStop)ArchiveCodec.itemAt((ArrayValue)other.stops, i);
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
		return this.angle;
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
		return this.stops;
	}

	/**
	 * 14 bytes are the 2-byte spread, 8-byte angle, 2-byte origin and 2-byte stop count; each stop
	 * adds stopSize(), and 1 byte is added for the enabled flag. Example: 3 stops give 14 + 36 + 1
	 * = 51.
	 */
	@Override
	public int getSerializedSize()
	{
		int size = 14;
		int num2 = GradientStop.stopSize();
		int num3 = (char)ArchiveCodec.countItems2((ArrayValue)this.stops);
		size += num2 * num3;
		size++;
		return size;
	}

	public TextEnums.GradientPosition getOrigin()
	{
		return this.origin;
	}

	/**
	 * Each stop is released before the list itself.
	 */
	@Override
	public void dispose()
	{
		ArchiveCodec.releaseChildren(this.stops);
		if (this.stops != null)
		{
			this.stops.release();
			this.stops = null;
		}
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public boolean isMirrored()
	{
		return this.mirrored;
	}

	/**
	 * Releases the stop objects but keeps the list field.
	 */
	public void clearStops()
	{
		ArchiveCodec.releaseChildren(this.stops);
	}

	public TextEnums.GradientType spread = TextEnums.GradientType._gs_linear;
	public double angle = 0.0d;
	public TextEnums.GradientPosition origin = TextEnums.GradientPosition._gdt_upper_left;
	public NodeList stops = null;
	/**
	 * reset sets this to true in both constructors.
	 */
	public boolean enabled = false;
	public boolean mirrored = false;
	public boolean scaled = false;
}
