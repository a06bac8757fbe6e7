/*
 * Stores a string as a count, a width flag and raw character bytes, using one byte per character
 * when narrow and two when wide. It can be filled from a MutableString as UTF-16LE or read from a
 * record. It is written back in the same count, flag, bytes order, and can be compared byte for
 * byte with another node of the same type.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

/*
 * Countable, typed string
 */
class PackedStringValue extends Node
{
	public char charCount;
	public boolean isWide;
	public byte[] bytes;

	public PackedStringValue()
	{
		charCount = 0;
		isWide = false;
		bytes = null;
	}

	public void readFromStream(MutableString str)
	{
		this.bytes = null;
		
		this.charCount = (char)ArchiveCodec.lengthOf(str);
		this.isWide = true;

		this.bytes = ArchiveCodec.toUtf16LeBytes(str);
	}

	public boolean readFromBuffer(RecordReader reader)
	{
		boolean retval = true;
		
		this.charCount = ArchiveCodec.charOf(reader);
		byte flag = ArchiveCodec.readByte(reader);
		// Only bit 0 of the flag byte selects the width; a count of 4 with that bit set reads 8
		// bytes.
		this.isWide = ((flag & 0x1) != 0);

		int size = ((isWide) ? 2 : 1) * charCount;
		bytes = new byte[size];

		retval = ArchiveCodec.readBytesRange(reader, bytes, 0, size, true);
		
		return retval;
	}

	public boolean writeToBuffer(BiffWriter writer)
	{
		boolean retval = true;
		
		retval = ArchiveCodec.writeCharPair(writer, charCount);

		byte flags = 0;

		flags |= (byte)(isWide ? 1 : 0);

		retval = retval && ArchiveCodec.writeByte(writer, flags);

		int size = ((isWide) ? 2 : 1) * charCount;

		retval = retval && ArchiveCodec.writeFully(writer, bytes, 0, size);
		
		return retval;
	}

	/**
	 * @return True if both hold the same characters.
	 */
	@Override
	public boolean canAttach(Node node)
	{
		// node must be a PackedStringValue or the cast throws. The byte comparison uses this
		// string's size and only counts once count and width already agree.
		boolean retval = super.canAttach(node);
		PackedStringValue str = (PackedStringValue)node;
		
		retval = retval && charCount == str.charCount;
		
		int size = ((isWide) ? 2 : 1) * charCount;
		
		retval = retval && isWide == str.isWide;
		
		retval = retval &&
				0 == ByteArrays.compareBytes(bytes, str.bytes, size);
		
		return retval;
	}

	@Override
	public int getLength()
	{
		// Two bytes of count, one flag byte, then the data: five wide characters give 2 + 1 + 10 =
		// 13.
		return 2 + 1 + charCount * ((isWide) ? 2 : 1);
	}

	public void clearData()
	{
		this.bytes = null;
	}
}
