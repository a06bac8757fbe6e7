/*
 * Cell that consumes and emits nothing, with both calls reporting success; fixedSize reports 4.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class PaddingAtom extends Cell
{

	@Override
	public boolean read(ByteArrayReader rIn)
	{
		return true;
	}

	@Override
	public boolean validate(BufferWriter rOut)
	{
		return true;
	}

	@Override
	public void dispose()
	{
	}

	public static int fixedSize()
	{
		return 4;
	}
	
}
