package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * One colour of the workbook palette (PaletteRecord): red, green and blue bytes and a reserved
 * byte, 4 bytes in that order. WorkbookBuilder reads it as 0xRRGGBBFF for palette index i + 8.
 */
class ColorStub extends Node
{
	public byte red;
	public byte green;
	public byte blue;
	public byte reserved;

	public ColorStub()
	{
		red = 0;
		green = 0;
		blue = 0;
		reserved = 0;
	}

	/**
	 * Fixed at 4 for every colour.
	 */
	public int getLength()
	{
		return 4;
	}

	public Node newInstance()
	{
		return new ColorStub();
	}

	/**
	 * Base state is copied first, then the colour.
	 */
	public void onAttached(Node rhs)
	{
		super.onAttached(rhs);
		ColorStub color = (ColorStub) rhs;
		red = color.red;
		green = color.green;
		blue = color.blue;
		reserved = color.reserved;
	}

	public boolean readFrom(RecordReader stream)
	{
		red = ArchiveCodec.readByte(stream);
		green = ArchiveCodec.readByte(stream);
		blue = ArchiveCodec.readByte(stream);
		reserved = ArchiveCodec.readByte(stream);
		return true;
	}

	/**
	 * Same order as readFrom; stops at the first failed write.
	 */
	public boolean write(BiffWriter stream)
	{
		return ArchiveCodec.writeByte(stream, red) && ArchiveCodec.writeByte(stream, green)
			&& ArchiveCodec.writeByte(stream, blue) && ArchiveCodec.writeByte(stream, reserved);
	}

	public boolean canAttach(Node rhsBase)
	{
		boolean fSameType = super.canAttach(rhsBase);
		ColorStub color = (ColorStub) rhsBase;
		return fSameType && red == color.red && green == color.green && blue == color.blue;
	}
}
