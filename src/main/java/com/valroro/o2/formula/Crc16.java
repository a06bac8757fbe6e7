/*
 * Computes a table-driven checksum over bytes. update folds each byte into the running value
 * through a 256-entry static table, which initTable builds on the first call and every later call
 * reuses.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class Crc16
extends BaseValue
{
	public static int[] crcTable = null;

	public static int update
		(int crc, byte[] data, int len)
		/*----------------------------*/
	{
		// initTable checks to see if the table exists
		// before initializing.
		//
		Crc16.initTable();
		// Only the first len bytes of data are read, so len must not exceed data.length.
		int crcv = crc;  int i, idx;
		for (i=0; i < len; ++i)
		{
			// The top byte of the running value is XORed with the data byte. The & 0xFF below
			// keeps the index in 0..255 even when the byte is negative or the shift carries sign
			// bits.
			idx = (crcv >> 24) ^ data[i];
			crcv = crcv << 8 ^ crcTable[idx&0xFF];
		}
		return crcv;
	}

	public static void initTable()
		/*------------------------*/
	{
		if (crcTable == null)
		{
			int[] table = new int[256];
			int i, j, cval, poly;
			poly = 0x00AF;
			for (i=0; i<256; ++i)
			{
				cval = i;
				cval = cval << 24;
				for (j=0; j<8; ++j)
				{
					if ((cval & 0x80000000) == 0)
					{
						cval = cval << 1;
					}
					else
					{
						cval = cval << 1 ^ poly;
					}
				}
				// Each entry is its index shifted into the top byte and run through eight
				// shift-and-XOR steps, keeping only the low 16 bits.
				table[i] = (cval & 0xFFFF);
			}
			crcTable = table;
		}
	}
}
