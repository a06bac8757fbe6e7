package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/**
 * Base of the fill parts of a shape (Fill, GradientFill). holder is the shape, slide or fill that
 * owns the part; edits go back to it. A part stores itself through readFrom and writeTo, which
 * must agree with getSerializedSize.
 */
public class BaseValue2 extends BaseValue
{
	public BaseValue holder;

	public BaseValue2(BaseValue holder)
	{
		this.holder = holder;
	}

	/**
	 * Suspends refreshes of the holding shape while a part changes several values, and returns
	 * the previous state so the caller can restore it. A holder that is not a shape has none.
	 */
	public boolean lockUpdates(boolean lock)
	{
		if (holder instanceof EngineObject)
			return ((EngineObject) holder).lockRefresh(lock);
		return false;
	}

	public boolean readFrom(RecordReader reader, OwnedDirtyFlag dirtyFlag)
	{
		return true;
	}

	public boolean writeTo(BiffWriter writer, OwnedDirtyFlag dirtyFlag)
	{
		return true;
	}

	public int getSerializedSize()
	{
		return 0;
	}

	@Override
	public BaseValue2 clone()
	{
		return (BaseValue2) copy();
	}
}
