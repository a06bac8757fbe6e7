/*
 * Extends the packed border word with a terminator case: a word of all one bits is read and
 * written as a marker instead of as field values.
 */
package com.valroro.o2.formula;

/*
 * Either packed border flags or the DWORD FFFFFFFFh
 */
class TerminatedFlags extends PackedFlags2
{
	public boolean isTerminator;

	public TerminatedFlags()
	{
		super();

		isTerminator = false;
	}

	@Override
	public int decode(byte[] bytes, int pos)
	{
		int dw = 0;

		dw += ((int)bytes[pos]     & 0xFF);
		dw += ((int)bytes[pos + 1] & 0xFF) << 8;
		dw += ((int)bytes[pos + 2] & 0xFF) << 16;
		dw += ((int)bytes[pos + 3] & 0xFF) << 24;

		// As an int, FF FF FF FF equals 0xFFFFFFFF (-1). It consumes four bytes and leaves the
		// inherited fields untouched.
		if(dw == 0xFFFFFFFF)
		{
			pos += 4;

			this.isTerminator = true;
		}
		else
		{
			pos = super.decode(bytes, pos);
		}

		return pos;
	}

	@Override
	public int encode(byte[] bytes, int pos)
	{
		if(isTerminator)
		{
			bytes[pos]     = (byte)0xFF;
			bytes[pos + 1] = (byte)0xFF;
			bytes[pos + 2] = (byte)0xFF;
			bytes[pos + 3] = (byte)0xFF;

			pos += 4;
		}
		else
		{
			pos = super.encode(bytes, pos);
		}

		return pos;
	}
}
