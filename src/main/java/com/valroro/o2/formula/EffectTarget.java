package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/**
 * The shadow effect of a shape or of a run (a:outerShdw, a:innerShdw, a:prstShdw): an outer or
 * inner shadow distance points away in direction degrees, blurred by blur points, scaled by sx/sy,
 * skewed by kx/ky and drawn in color at alpha opacity. Stored through readFields and validate,
 * which must agree with computeSize.
 */
public class EffectTarget extends BaseValue
{
	public BaseValue owner;
	public boolean enabled = false;
	public Constants.ShadowKind kind = Constants.ShadowKind._ss_outer;
	public double distance = 0.0d;
	public double direction = 0.0d;
	public double blur = 0.0d;
	public double sx = 1.0d;
	public double sy = 1.0d;
	public double kx = 0.0d;
	public double ky = 0.0d;
	public double alpha = 1.0d;
	public ColorValue color = null;

	public EffectTarget(BaseValue owner)
	{
		this.owner = owner;
	}

	/** A copy of this shadow for another owner; the colour is shared. */
	public EffectTarget copy(BaseValue newOwner)
	{
		EffectTarget result = new EffectTarget(newOwner);
		result.enabled = this.enabled;
		result.kind = this.kind;
		result.distance = this.distance;
		result.direction = this.direction;
		result.blur = this.blur;
		result.sx = this.sx;
		result.sy = this.sy;
		result.kx = this.kx;
		result.ky = this.ky;
		result.alpha = this.alpha;
		result.setOffset(this.color);
		return result;
	}

	@Override
	public void releaseMembers()
	{
		if (this.color != null)
		{
			this.color.release();
			this.color = null;
		}
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean value)
	{
		this.enabled = value;
	}

	public Constants.ShadowKind getStyle()
	{
		return this.kind;
	}

	public Constants.ShadowKind getType()
	{
		return this.kind;
	}

	public void setShadowKind(Constants.ShadowKind value)
	{
		this.kind = value;
	}

	public double getDistance()
	{
		return this.distance;
	}

	public void setDistance(double value)
	{
		this.distance = value;
	}

	/** The direction in degrees, counter-clockwise from the x axis. */
	public double getDirection()
	{
		return this.direction;
	}

	public void setDirection(double value)
	{
		this.direction = value;
	}

	public double getBlurRadius()
	{
		return this.blur;
	}

	public void setBlur(double value)
	{
		this.blur = value;
	}

	/** How far the shadow reaches beyond the shape: its distance plus its blur. */
	public double getSize()
	{
		return this.distance + this.blur;
	}

	public void setSx(double value)
	{
		this.sx = value;
	}

	public void setSy(double value)
	{
		this.sy = value;
	}

	public void setKx(double value)
	{
		this.kx = value;
	}

	public void setKy(double value)
	{
		this.ky = value;
	}

	public void setAlpha(double value)
	{
		this.alpha = value;
	}

	public double getTransparency()
	{
		return 1.0d - this.alpha;
	}

	public ColorValue getColor()
	{
		return this.color;
	}

	/** The shadow colour; it is retained, so the caller still releases its own reference. */
	public void setOffset(ColorValue value)
	{
		if (this.color != null)
		{
			this.color.release();
		}
		this.color = value != null ? (ColorValue) value.retain() : null;
	}

	/** Two flags, the kind, eight doubles and the colour. */
	public int computeSize()
	{
		return 1 + 4 + 8 * 8 + 1 + 4;
	}

	public boolean readFields(RecordReader reader, BaseValue dirty)
	{
		// The field order must match validate.
		this.enabled = ArchiveCodec.readBoolean(reader);
		this.kind = Constants.ShadowKind.values()[ArchiveCodec.readInt(reader)];
		this.distance = ArchiveCodec.readDouble(reader);
		this.direction = ArchiveCodec.readDouble(reader);
		this.blur = ArchiveCodec.readDouble(reader);
		this.sx = ArchiveCodec.readDouble(reader);
		this.sy = ArchiveCodec.readDouble(reader);
		this.kx = ArchiveCodec.readDouble(reader);
		this.ky = ArchiveCodec.readDouble(reader);
		this.alpha = ArchiveCodec.readDouble(reader);
		int rgb = ArchiveCodec.readInt(reader);
		if (ArchiveCodec.readBoolean(reader))
		{
			ColorValue value = new ColorValue(rgb);
			setOffset(value);
			value.release();
		}
		return true;
	}

	public boolean validate(BiffWriter writer, BaseValue dirty)
	{
		boolean result = ArchiveCodec.writeBoolean(writer, this.enabled);
		result = result && ArchiveCodec.writeInt(writer, this.kind.ordinal());
		result = result && ArchiveCodec.writeDouble(writer, this.distance);
		result = result && ArchiveCodec.writeDouble(writer, this.direction);
		result = result && ArchiveCodec.writeDouble(writer, this.blur);
		result = result && ArchiveCodec.writeDouble(writer, this.sx);
		result = result && ArchiveCodec.writeDouble(writer, this.sy);
		result = result && ArchiveCodec.writeDouble(writer, this.kx);
		result = result && ArchiveCodec.writeDouble(writer, this.ky);
		result = result && ArchiveCodec.writeDouble(writer, this.alpha);
		result = result && ArchiveCodec.writeInt(writer, this.color != null ? this.color.getValue() : 0);
		result = result && ArchiveCodec.writeBoolean(writer, this.color != null);
		return result;
	}
}
