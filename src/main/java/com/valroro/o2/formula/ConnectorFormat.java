package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/**
 * The connector format of a shape: the part of the shape's stored state that its connector
 * settings occupy.
 * It holds no fields of its own yet, so it stores nothing: readFields and validate agree with
 * computeSize.
 */
public class ConnectorFormat extends BaseValue
{
	public BaseValue owner;

	public ConnectorFormat(BaseValue owner)
	{
		this.owner = owner;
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
