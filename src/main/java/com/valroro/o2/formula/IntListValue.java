/*
 * Keeps a growing list of 32-bit values and writes them out as consecutive little-endian DWORDs.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.BaseValue;

/*
 * n DWORDs
 */
class IntListValue extends BaseValue
{
	public int count;
	public int[] values;

	public IntListValue()
	{
		count = 0;
		values = null;
	}

	/**
	 * Four bytes per value, so three values give 12.
	 */
	public char getByteSize()
	{
		return (char)(4 * count);
	}

	/**
	 * Each append allocates an array one larger and copies the old values into it, so every call
	 * costs a full copy.
	 */
	public void append(int dw)
	{
		count += 1;
		
		int[] next = new int[count];
		
		if(count > 1)
		{
			// Copy old elements to new array
			ByteArrays.copyIntArray(
				next, 0, values, 0, count - 1);
			
			// Delete old elements
			values = null;
		}

		values = next;

		values[count - 1] = dw;
	}

	/**
	 * The target array must hold at least getByteSize() bytes; 0x12345678 is written as 78 56 34
	 * 12.
	 */
	public void writeBytes(byte[] bytes)
	{
		int index = 0;
		
		for(int i = 0; i < count; ++i)
		{
			int dw = values[i];

			bytes[index        ] = (byte)(dw & 0xFF);
			bytes[index + 1    ] = (byte)((dw & (0xFF << 8)) >>> 8);
			bytes[index + 2    ] = (byte)((dw & (0xFF << 16)) >>> 16);
			bytes[index + 3    ] = (byte)((dw & (0xFF << 24)) >>> 24);

			index += 4;
		}
	}

	@Override
	public BaseValue clear()
	{
		count = 0;
		values = null;
		return this;
	}
}
