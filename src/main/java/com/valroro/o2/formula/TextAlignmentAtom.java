/*
 * Stores a numbering scheme and a level as two shorts, the scheme as its code, so size is always
 * 4.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class TextAlignmentAtom extends BaseValue
{

	public PptConstants.AutoNumberScheme alignment = PptConstants.AutoNumberScheme.ANM_AlphaLcPeriod;
	public short level = 0;

	public TextAlignmentAtom()
	{
		this.alignment = PptConstants.AutoNumberScheme.ANM_AlphaLcPeriod;
		// The level defaults to 1 here, overriding the field initializer's 0.
		this.level = 1;
	}

	public int size()
	{
		return 4;
	}

	public boolean read(ByteArrayReader rIn, ShapeContext rContext)
	{
		this.alignment = PptConstants.AutoNumberScheme.fromCode(ArchiveCodec.shortOf(rIn));
		this.level = ArchiveCodec.shortOf(rIn);
		return true;
	}

	public boolean write(BufferWriter rOut, ShapeContext rContext)
	{
		// The scheme is written as its code narrowed to a short, matching the short that read
		// passes to fromCode.
		return ArchiveCodec.writeShort(rOut, (short)this.alignment.getCode()) &&
			ArchiveCodec.writeShort(rOut, this.level);
	}

	@Override
	public void dispose()
	{
	}
	
}
