/*
 * Gives an engine object an optional fill of its own, with a fallback to the nearest ancestor's.
 * ensureFill creates the own fill lazily, getFill returns only that fill, and getInheritedFill,
 * also reached as getFillStyle, walks up the parents when it is missing. copyInto and copyOut
 * carry the fill to another FilledShape, through Fill.copyInto and Fill.copyStyle respectively,
 * and release the target's fill when this shape has none.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableDouble;
import com.valroro.text.BaseValue;

public class FilledShape extends EngineObject
{
	public FilledShape(BaseValue owner)
	{
		super(owner);
		this.BackingFill = null;
	}

	public Fill getInheritedFill()
	{
		if (this.BackingFill == null)
		{
			// Walks up the parent chain and returns the first fill found.
			BaseValue node = this.parent;
			while (node != null)
			{
				if (node instanceof FilledShape)
				{
					// Only an ancestor's own fill counts, not its inherited one, but the loop goes
					// on to further ancestors anyway.
					Fill fill = ((FilledShape)node).getFill();
					if (fill != null)
						return fill;
				}
				// The walk ends at the first node that is not an EngineObject; if no ancestor had
				// a fill, null is returned.
				if (!(node instanceof EngineObject))
					break;
				node = ((EngineObject)node).parent;
			}
			return null;
		}
		return this.BackingFill;
	}

	public Fill ensureFill()
	{
		if (this.BackingFill == null)
			this.BackingFill = new Fill(this);
		return this.BackingFill;
	}

	public Fill getFill()
	{
		return this.BackingFill;
	}

	/** The fill the shape paints with: its own, or the nearest parent's. */
	public Fill getFillStyle()
	{
		return getInheritedFill();
	}

	public Fill getFillStyleOrCreate()
	{
		return ensureFill();
	}

	@Override
	public void getSize(MutableDouble width, MutableDouble height)
	{
	}

	@Override
	public void getSize(MutableDouble width, MutableDouble height, boolean flag)
	{
	}

	@Override
	public void copyInto(EngineObject other)
	{
		// Refresh is locked around the copy, since Fill.copyInto pushes each property to the
		// target's holder.
		boolean flag = lockRefresh(true);
		FilledShape local1 = (FilledShape)other;
		super.copyInto(other);
		Fill fill = getFill();
		if (fill != null)
			fill.copyInto(local1.ensureFill());
		else if (local1.BackingFill != null)
		{
			local1.BackingFill.release();
			local1.BackingFill = null;
		}
		lockRefresh(flag);
	}

	@Override
	public void copyOut(EngineObject other)
	{
		FilledShape local1 = (FilledShape)other;
		super.copyOut(other);
		Fill fill = getFill();
		if (fill != null)
			fill.copyStyle(local1.ensureFill());
		else if (local1.BackingFill != null)
		{
			local1.BackingFill.release();
			local1.BackingFill = null;
		}
	}

	public void setFillColor(int rgb)
	{
		// Example: 0x11223380 stores colour 0x112233FF and opacity 128 / 255, about 0.502; setting
		// the kind to solid releases any other held fill object.
		Fill local = ensureFill();
		local.setColor(rgb);
		local.setType(TextEnums.FillKind._ft_solid);
		// The lowest byte of the value gives the opacity.
		char a = (char)(rgb & 255);
		double alpha = 1.0 * a / 255.0d;
		local.setOpacity(alpha);
	}

	public void setFillOpacity(double alpha)
	{
		ensureFill().setOpacity(alpha);
	}

	@Override
	public void dispose()
	{
		if (this.BackingFill != null)
		{
			this.BackingFill.release();
			this.BackingFill = null;
		}
	}

	protected Fill BackingFill = null;
}
