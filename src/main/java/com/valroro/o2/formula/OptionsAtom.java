/*
 * Holds a count, a RectRecord, six bit fields packed in one 16-bit word and a trailing value; read
 * takes them in that order, and validate writes them back in the same order with zero in place of
 * the trailing value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class OptionsAtom extends Cell
{
	public int count = 0;

	public RectRecord trailer = null;

	public byte bitsA = 0;
	public byte bitsB = 0;
	public byte bitsC = 0;
	public byte bitsD = 0;
	public boolean bit14Set = false;
	public boolean bit15Set = false;

	public OptionsAtom()
	{
		this.count = 0;
		this.trailer = new RectRecord();
		this.bitsA = 0;
		this.bitsB = 0;
		this.bitsC = 0;
		this.bitsD = 0;
		this.bit14Set = false;
		this.bit15Set = false;
	}

	public static char instanceCode()
	{
		return (char)0x001a;
	}

	@Override
	public boolean read(ByteArrayReader buffer)
	{
		this.count = ArchiveCodec.getRowCount(buffer);
		
		// Only the trailer's result decides the return value; the count and word reads are not
		// checked.
		boolean ok = this.trailer.read(buffer);
		
		char word = ArchiveCodec.readChar2(buffer);
		// Fields sit at bits 1-2, 3-4, 5-8, 9-12, 14 and 15, and bits 0 and 13 are dropped; word
		// 0x4006 gives bitsA 3 and bit14Set true.
		this.bitsA = (byte)((word & 6) >>> 1);
		this.bitsB = (byte)((word & 24) >>> 3);
		this.bitsC = (byte)((word & 480) >>> 5);
		this.bitsD = (byte)((word & 7680) >>> 9);
		this.bit14Set = ((word & 0x4000) != 0);
		this.bit15Set = ((word & 0x8000) != 0);
		ArchiveCodec.getRowCount(buffer);
		
		return ok;
	}

	@Override
	public boolean validate(BufferWriter output)
	{
		boolean ok = ArchiveCodec.groupSubstring(output, this.count);
		ok = ok && this.trailer.isValid(output);
		
		// Each field is masked to its width first, so bitsC of 17 packs as 1.
		int bWord = ((this.bitsA & 3) << 1) | ((this.bitsB & 3) << 3) | ((this.bitsC & 15) << 5) | ((this.bitsD & 15) << 9) | (this.bit14Set?0x4000:0)| (this.bit15Set?0x8000:0);
		
		ok = ok && ArchiveCodec.writeCharToStream(output, (char)bWord);
		ok = ok && ArchiveCodec.groupSubstring(output, 0);
		
		return ok;
	}

	@Override
	public void release()
	{
		if(this.trailer != null)
		{
			this.trailer.dispose();
			this.trailer = null;
		}
	}
}
