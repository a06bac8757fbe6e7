/*
 * Shape container node of zero length that starts dirty. newInstance makes another blank one, and
 * copyStateTo copies the base state and then spanValid and cachedSpan to the target.
 */
package com.valroro.o2.formula;

public class ShapeTextRecord extends ShapeContainer2
{

	public ShapeTextRecord()
	{
		this.dirty = true;
		return;
	}
	
	@Override
	public void dispose() {}
	
	@Override
	public LayoutNode2 newInstance()
	{
		return new ShapeTextRecord();
	}
  
	@Override
	public void copyStateTo(LayoutNode2 target, FlagSet flags)
	{
		super.copyStateTo(target, flags);
		
		// target must be a ShapeTextRecord, as newInstance produces, or the cast throws.
		ShapeTextRecord dst = (ShapeTextRecord) target;
		dst.spanValid = this.spanValid;
		dst.cachedSpan = this.cachedSpan;
		return;
	}

	@Override
	public int computeLength()
	{
		return 0;
	}
}
