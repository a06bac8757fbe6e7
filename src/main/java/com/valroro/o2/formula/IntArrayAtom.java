/*
 * Holds a count followed by that many int values, read and written in that order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class IntArrayAtom extends BaseValue
{
	public int count = 0;

	public int[] values = null;

	public IntArrayAtom()
	{
		this.count = 0;
		this.values = null;
	}

	public int size()
	{
		// Four bytes for the count plus four per value: 3 values give 4 + 12 = 16.
		return 4 + this.count * 4;
	}

	public boolean read(ByteArrayReader buffer, ShapeContext context)
	{
		this.count = ArchiveCodec.getRowCount(buffer);
		
		// The upper bound keeps size() from overflowing, since at 536870910 values it returns
		// 2147483644; a rejected count leaves an empty array and fails the read.
		if(this.count < 0 || this.count > (Integer.MAX_VALUE - 4) / 4)
		{
			this.count = 0;
			this.values = new int[0];
			return false;
		}
		
		this.values = new int[this.count];
		
		for(int i = 0; i < this.count; i++)
		{
			int value = ArchiveCodec.getRowCount(buffer);
			this.values[i] = value;
		}
		
		return true;
	}

	public boolean write(BufferWriter output, ShapeContext context)
	{
		boolean ok = ArchiveCodec.groupSubstring(output, this.count);
		
		// Stops after the first failed write; values must hold at least count entries.
		for(int i = 0; i < this.count && ok; i++)
		{
			int value = this.values[i];
			ok = Boolean.logicalAnd(ok, ArchiveCodec.groupSubstring(output, value));
		}
		
		return ok;
	}

	@Override
	public void release()
	{
		this.values = null;
	}

}
