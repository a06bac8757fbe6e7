package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * A record read from and written to a byte stream; subclasses read and write their fields.
 */
class SimpleRecord extends BaseValue
{
	public boolean read(ByteArrayReader reader)
	{
		return false;
	}

	public boolean validate(BufferWriter writer)
	{
		return false;
	}
}
