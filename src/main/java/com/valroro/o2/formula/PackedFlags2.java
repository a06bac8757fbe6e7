/*
 * Maps one little-endian 32-bit border word to separate fields and back. decode splits the word
 * into its bit ranges, encode rebuilds it, and readFromStream and writeToStream wrap them with a
 * four-byte buffer. Bit 31 is not kept: it is ignored on decode and written as zero on encode.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.BorderEnums.BorderType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/*
 * 32 bits of packed border fields
 */
class PackedFlags2 extends BaseValue
{
	public byte lowByte;
	public BorderType borderType;
	public byte midByte;
	public byte highByte;
	public boolean flagBit29;
	public boolean flagBit30;

	public PackedFlags2()
	{
		lowByte = 0;
		borderType = BorderType._brc_type_none;
		midByte = 0;
		highByte = 0;
		flagBit29 = false;
		flagBit30 = false;
	}

	public static char getByteSize()
	{
		return (char)4;
	}

	/**
	 * Bits 0-7 give lowByte, 8-15 the border type, 16-23 midByte, 24-28 the five-bit highByte, and
	 * bits 29 and 30 the two flags. Bytes 01 03 00 25 give lowByte 1, BorderType.fromValue(3),
	 * midByte 0, highByte 5, flagBit29 true and flagBit30 false. Returns pos + 4.
	 */
	public int decode(byte[] bytes, int pos)
	{
		int dw = 0;

		dw += ((int)bytes[pos]     & 0xFF);
		dw += ((int)bytes[pos + 1] & 0xFF) << 8;
		dw += ((int)bytes[pos + 2] & 0xFF) << 16;
		dw += ((int)bytes[pos + 3] & 0xFF) << 24;

		pos += 4;

		this.lowByte = (byte)(dw & 0xFF);

		int nBorderType = ((dw & (0xFF << 8)) >>> 8);
		this.borderType = BorderType.fromValue(nBorderType);

		this.midByte = (byte)((dw & (0xFF << 16)) >>> 16);
		this.highByte = (byte)((dw & (0x1F << 24)) >>> 24);

		this.flagBit29 = (0 != (dw & (1 << 29)));
		this.flagBit30 = (0 != (dw & (1 << 30)));

		return pos;
	}

	public boolean readFromStream(ByteArrayReader reader)
	{
		boolean retval = true;
		
		char nSize = getByteSize();
		byte[] bytes = new byte[nSize];
		retval = ArchiveCodec.readBytesRange(reader, bytes, 0, nSize, true);
		// decode runs whatever the read returned; the return value only reports the read.
		decode(bytes, 0);
		
		return retval;
	}

	public boolean writeToStream(BufferWriter buffer)
	{
		boolean retval = true;
		
		char nSize = getByteSize();
		byte[] bytes = new byte[nSize];

		encode(bytes, 0);

		retval = ArchiveCodec.writeBytes(buffer, bytes, 0, nSize);
		
		return retval;
	}

	public int encode(byte[] bytes, int pos)
	{
		int dw = 0;
		
		dw |= (this.lowByte & 0xFF);
		dw |= (this.borderType.getValue() & 0xFF) << 8;
		dw |= (this.midByte & 0xFF) << 16;
		// Only the low five bits of highByte survive, so 0x25 is written as 0x05.
		dw |= (byte)(this.highByte & 0x1F) << 24;

		dw |= (this.flagBit29) ? (1 << 29) : 0;
		dw |= (this.flagBit30) ? (1 << 30) : 0;

		bytes[pos]     = (byte)(dw & 0xFF);
		bytes[pos + 1] = (byte)((dw & (0xFF << 8)) >>> 8);
		bytes[pos + 2] = (byte)((dw & (0xFF << 16)) >>> 16);
		bytes[pos + 3] = (byte)((dw & (0xFF << 24)) >>> 24);

		pos += 4;

		return pos;
	}
}
