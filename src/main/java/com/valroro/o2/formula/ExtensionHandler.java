package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/**
 * The gradient format of a shape, copied with the shape (copyTo, copyRawTo).
 * It holds no fields of its own yet, so it stores nothing: readFields and validate agree with
 * computeSize.
 */
public class ExtensionHandler extends BaseValue
{
	public BaseValue owner;

	public ExtensionHandler(BaseValue owner)
	{
		this.owner = owner;
	}

	/** Gives target this format's state; the target keeps its own owner. */
	public void copyTo(ExtensionHandler target)
	{
	}

	/** Copies the stored state only, as copyTo does for a format that holds no members. */
	public void copyRawTo(ExtensionHandler target)
	{
		copyTo(target);
	}

	public int computeSize()
	{
		return 0;
	}

	public boolean readFields(RecordReader reader, BaseValue dirty)
	{
		return true;
	}

	public boolean validate(BiffWriter writer, BaseValue dirty)
	{
		return true;
	}
}
