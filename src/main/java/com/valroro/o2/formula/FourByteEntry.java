/*
 * A 4-byte Cell whose read and validate touch no stream and always report success.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FourByteEntry extends Cell
{
	//SIZE
	public static int getSize()
	{
		return 4;
	}

	//READ
	@Override
	public boolean read(ByteArrayReader inflater)
	{
		return true;
	}

	//VALIDATE
	@Override
	public boolean validate(BufferWriter deflater)
	{
		return true;
	}

	@Override
	public void release()
	{
	}
}
