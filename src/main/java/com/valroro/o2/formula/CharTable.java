/*
 * Keeps a growable byte table: a 2-byte little-endian entry count followed by 6-byte entries, each
 * holding a 16-bit char and two 16-bit halves, all little-endian. The array starts null, so reset
 * or readAndMatch must fill it before any lookup, getCount or add, and release drops it again. The
 * two find-or-add methods scan entries through getEntry and, on a miss, replace the array with a
 * copy grown by 6 bytes. matchText writes the first length bytes out, and measure reports that
 * same length.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ByteSink;
import com.valroro.text.ShortValue;

class CharTable extends Node
{
	public byte[] data = null;
	/**
	 * Bytes in use and the offset where the find-or-add methods append, so it must equal 2 +
	 * count*6 for a new entry to land right after the last one.
	 */
	public int length = 0;

	public CharTable()
	{
		data = null;
		length = 0;
	}

	//FIND OR ADD CHAR
	public char findOrAddChar(char target, boolean add)
	{
		char count = getCount();
		boolean found = false;
		// 0xFFFF is returned when no entry matches and add is false.
		char index = 0xFFFF;
		for (char i = 0;!(found) && i < count;i++)
		{
			ByteSink val = new ByteSink('\0');
			ShortValue startPos = new ShortValue((short)0);
			ShortValue length = new ShortValue((short)0);
			getEntry(i,val,startPos,length);
			// An entry matches only when both halves hold the 0xFFFE marker, read back as -2;
			// slots cleared by clearEntry hold -1 and so never match here.
			if (val.getValue() == target && startPos.getValue() == ((short)'\uFFFE')
			 && length.getValue() == ((short)'\uFFFE'))
			{
				found = true;
				index = i;
			}
		}
		//ADD ENTRY
		if (!(found) && add)
		{
			// The loop's local named length shadowed the field only inside the loop; here length
			// is the field's byte count. Example: count 2 and length 14 give a 20-byte array,
			// count bytes 3 and 0, 12 entry bytes copied from offset 2, the new entry at bytes 14
			// to 19, and returned index 2.
			byte[] newData = new byte[length + 6];	//[3*2]
			newData[0] = ((byte)(((short)(count+1)) & 0xFF));
			newData[1] = ((byte)((((short)(count+1)) & 0xFF00)>>>8));
			if (count > 0)
			{
				ByteArrays.copyRange(newData,2,data,2,count*6);
			}
			newData[length] = ((byte)(((short)target) & 0xFF));
			newData[length+1] = ((byte)((((short)target) & 0xFF00)>>>8));
			newData[length+2] = ((byte)'\uFFFE');
			newData[length+2+1] = (byte)0xFF;
			newData[length+4] = ((byte)'\uFFFE');
			newData[length+4+1] = (byte)0xFF;
			data = null;
			data = newData;
			length = length + 6;
			// The new entry's index is the old count.
			index = count;
		}
		return index;
	}

	//FIND OR ADD CHAR WITH FLAG
	public char findOrAddCharWithFlag(int flag, char target, boolean add)
	{
		char count = getCount();
		boolean found = false;
		char index = 0xFFFF;
		for (char i = 0;!(found) && i < count;i++)
		{
			ByteSink val = new ByteSink('\0');
			ShortValue startPos = new ShortValue((short)0);
			ShortValue length = new ShortValue((short)0);
			getEntry(i,val,startPos,length);
			// Stored halves are read back as signed shorts, so flag is compared as a short too.
			if (val.getValue() == target && startPos.getValue() == ((short)flag)
			 && length.getValue() == ((short)flag))
			{

				found = true;
				index = i;
			}
		}
		//ADD ENTRY
		if (!(found) && add)
		{
			// Same append as findOrAddChar, but both halves get the low 16 bits of flag instead of
			// the 0xFFFE marker.
			byte[] newData = new byte[length + 6];	//[3*2]
			newData[0] = ((byte)(((short)(count+1)) & 0xFF));
			newData[1] = ((byte)((((short)(count+1)) & 0xFF00)>>>8));
			if (count > 0)
			{
				ByteArrays.copyRange(newData,2,data,2,count*6);
			}
			newData[length] = ((byte)(((short)target) & 0xFF));
			newData[length+1] = ((byte)((((short)target) & 0xFF00)>>>8));
			newData[length+2] = ((byte)(((short)flag) & 0xFF));
			newData[length+2+1] = ((byte)((((short)flag) & 0xFF00)>>>8));
			newData[length+4] = ((byte)(((short)flag) & 0xFF));
			newData[length+4+1] = ((byte)((((short)flag) & 0xFF00)>>>8));
			data = null;
			data = newData;
			length = length + 6;
			index = count;
		}
		return index;
	}

	//MEASURE
	@Override
	public int measure(CharValue indexRef)
	{
		return length;
	}

	//RESET
	public void reset()
	{
		// Empty table: count 0 in two bytes and no entries, so the next add writes at offset 2.
		data = new byte[2];	//[1*2]
		length = 2;
		data[0] = 0;
		data[1] = 0;
	}

	//CLEAR ENTRY
	public void clearEntry(char i)
	{
		// The count is not lowered; the slot stays in place with char 0 and both halves -1.
		setEntry(i,'\0',(short)(-1),(short)(-1));
	}

	//SET ENTRY
	//16bit,16bit,16bit
	public void setEntry(char i, char c, short startPos, short length)
	{
		// Entry i starts at byte i*6+2, so i=1 uses bytes 8 to 13; there is no check against the
		// count, and an index past the array end throws ArrayIndexOutOfBoundsException.
		data[i*6+2] = ((byte)(((short)c) & 0xFF));
		data[i*6+2+1] = ((byte)((((short)c) & 0xFF00)>>>8));
		data[i*6+2+2] = ((byte)(startPos & 0xFF));
		data[i*6+2+2+1] = ((byte)((startPos & 0xFF00)>>>8));
		data[i*6+2+4] = ((byte)(length & 0xFF));
		data[i*6+2+4+1] = ((byte)((length & 0xFF00)>>>8));
	}

	//GET ENTRY
	//16bit,16bit,16bit
	public boolean getEntry(char i, ByteSink c, ShortValue startPos, ShortValue length)
	{
		boolean success = false;
		// Indexes at or past the count return false and leave the holders untouched; null holders
		// are skipped.
		if (i < getCount())
		{
			char ch = (char)((data[i*6+2] & 0xFF) + ((data[i*6+2+1] & 0xFF) << 8));
			short start = (short)((data[i*6+2+2] & 0xFF) + ((data[i*6+2+2+1] & 0xFF) << 8));
			short len = (short)((data[i*6+2+4] & 0xFF) + ((data[i*6+2+4+1] & 0xFF) << 8));
			if (c != null)
			{
				c.setValue(ch);
			}
			if (startPos != null)
			{
				startPos.setValue(start);
			}
			if (length != null)
			{
				length.setValue(len);
			}
			success = true;
		}
		return success;
	}

	//READ AND MATCH
	@Override
	public boolean readAndMatch(CharValue indexRef, RecordReader xlsInput, int charTableLen)
	{
		// Fewer than 2 bytes cannot hold a count, so the table is emptied and false returned.
		if (charTableLen < 2)
		{
			reset();
			return false;
		}
		data = new byte[charTableLen];
		length = charTableLen;
		boolean success = ArchiveCodec.readBytesRange(xlsInput,data,0,charTableLen,true);
		// The count comes from the first two bytes whatever the read returned.
		char len = (char)((data[0] & 0xFF) + ((data[1] & 0xFF) << 8));
		// A count the bytes cannot hold is cut to the whole entries that fit: 20 bytes with a
		// stated count of 5 would need 32, so the count becomes 3 and is written back.
		if (len*3*2+2 > charTableLen)
		{
			len = (char)((charTableLen-2)/6);
			data[0] = ((byte)(((short)len) & 0xFF));
			data[1] = ((byte)((((short)len) & 0xFF00)>>>8));
		}
		return success;
	}

	//MATCH TEXT
	@Override
	public boolean matchText(CharValue indexRef, BiffWriter xlsOutput)
	{
		return ArchiveCodec.writeFully(xlsOutput,data,0,length);
	}

	//GET COUNT
	public char getCount()
	{
		// Throws NullPointerException while data is null, before reset or readAndMatch or after
		// release.
		return (char)((data[0] & 0xFF) + ((data[1] & 0xFF) << 8));
	}

	@Override
	public void release()
	{
		data = null;
	}
}
