/*
 * A flag word followed by up to three optional fields in order: a character when hasShadow is set,
 * another when hasCondense is set, and a four-byte value when hasExtend is set. Read keeps the two
 * characters and skips the four-byte value; write emits zero in its place.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class TextDefaults10Props extends BaseValue
{

	public FontStyleFlags flags = null;
	public char[] fontSymbol = null;
	public char[] bulletChar = null;

	public TextDefaults10Props()
	{
		this.flags = new FontStyleFlags();
		this.fontSymbol = null;
		this.bulletChar = null;
	}

	public int size()
	{
		int size = 0;

		size += this.flags.size();

		if (this.flags.hasShadow)
		{
			size += 2;
		}

		if (this.flags.hasCondense)
		{
			size += 2;
		}

		// For example, hasShadow and hasExtend alone give flags.size() plus 6.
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

		if (this.flags.hasShadow)
		{
			this.fontSymbol = new char[1];
			this.fontSymbol[0] = ArchiveCodec.readChar2(rIn);
		}

		if (this.flags.hasCondense)
		{
			this.bulletChar = new char[ 1 ];
			this.bulletChar[ 0 ] = ArchiveCodec.readChar2(rIn);
		}

		if (this.flags.hasExtend)
		{
			// The value is not kept, so nothing of it survives a round trip.
			rIn.skip(4);
		}

		return result;
	}

	public boolean write(BufferWriter rOut, ShapeContext rContext)
	{
		boolean result = true;

		// Only these two bits are derived from the fields. hasExtend keeps whatever read or the
		// caller left, so an extended block is written back carrying zero.
		this.flags.hasShadow = ( this.fontSymbol != null );
		this.flags.hasCondense = ( this.bulletChar != null );

		result = this.flags.writeTo(rOut, rContext);

		if (this.flags.hasShadow)
		{
			result = result && ArchiveCodec.writeChar(rOut, this.fontSymbol[0]);
		}

		if (this.flags.hasCondense)
		{
			result = result && ArchiveCodec.writeChar(rOut, this.bulletChar[0]);
		}

		if (this.flags.hasExtend)
		{
			result =  result && ArchiveCodec.groupSubstring(rOut, 0);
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

		this.fontSymbol = null;
		this.bulletChar = null;
	}
	
}
