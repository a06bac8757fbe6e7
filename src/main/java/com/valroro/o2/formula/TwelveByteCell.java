package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TwelveByteCell extends Cell
{
	//SIZE
	public static int getSize()
	{
		// Fixed size 12. read and validate touch no bytes and always succeed.
		return 12;
	}

	//READ
	@Override
	public boolean read(ByteArrayReader inflater)
	{
		boolean success = true;
		return success;
	}

	//VALIDATE
	@Override
	public boolean validate(BufferWriter deflater)
	{
		boolean success = true;
		return success;
	}

	@Override
	public void release()
	{
	}
}
