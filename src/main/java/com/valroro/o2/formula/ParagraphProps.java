/*
 * Paragraph defaults: a flag word and, when hasExtend is set, a four-byte field whose low four
 * bits give the indent level.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class ParagraphProps extends BaseValue
{

	public FontStyleFlags flags = null;
	public int indentLevel = 0;

	public ParagraphProps()
	{
		this.flags = new FontStyleFlags();
		this.indentLevel = 0;
	}

	public int size()
	{
		int size = 0;

		size += this.flags.size();

		if (this.flags.hasExtend)
		{
			size += 4;
		}

		return size;
	}

	public boolean read(ByteArrayReader rIn, ShapeContext rContext)
	{
		boolean result = true;

		result = this.flags.readFrom(rIn, rContext);

		if (this.flags.hasExtend)
		{
			// Higher bits are discarded; for example, a stored 0x23 gives level 3.
			this.indentLevel = ArchiveCodec.getRowCount(rIn) & 0x000F;
		}

		return result;
	}

	public boolean write(BufferWriter rOut, ShapeContext rContext)
	{
		boolean result = true;

		result = this.flags.writeTo(rOut, rContext);

		if (this.flags.hasExtend)
		{
			// Masking again on write keeps a level above 15 from spilling into the other bits,
			// which are written as zero.
			result =  result && ArchiveCodec.groupSubstring(rOut, (this.indentLevel & 0x000F));
		}

		return result;
	}

	@Override
	public void dispose()
	{
		if (this.flags != null)
		{
			this.flags.release();
			this.flags = null;
		}
	}
	
}
