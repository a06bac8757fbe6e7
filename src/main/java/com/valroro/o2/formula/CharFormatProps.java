/*
 * Encodes a character-format block as a flag word followed by optional fields, each present only
 * when its flag is set. Reading lets the flags decide which fields to parse. Writing instead
 * recomputes the presence flags from which fields are non-null, so both the setters and plain
 * field assignment work. Fields always appear in the same order: the optional style block, four
 * single characters, the font index, the color, then a trailing short.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class CharFormatProps extends BaseValue
{

	public FontStyleFlags flags = null;
	public StyleFlags extras = null;
	public char[] fontSymbol = null;
	public char[] bulletChar = null;
	public char[] bulletSymbol = null;
	public char[] endChar = null;
	public short[] fontIndex = null;
	public ByteQuadRecord colorRef = null;
	public short[] extraShorts = null;

	public CharFormatProps()
	{
		this.flags = new FontStyleFlags();
		this.extras = null;
		this.fontSymbol = null;
		this.bulletChar = null;
		this.bulletSymbol = null;
		this.endChar = null;
		this.fontIndex = null;
		this.colorRef = null;
		this.extraShorts = null;
	}

	/**
	 * Computes the byte length from the flags as they stand, so it matches write only once the
	 * flags agree with the fields. For example, with only hasFamily and hasCharset set and no
	 * style block, the result is flags.size() plus 4.
	 */
	public int size()
	{
		int size = 0;

		size += this.flags.size();
		if (this.extras != null)
		{
			// The style block contributes whatever its getType returns.
			size += this.extras.getType();
		}

		if (this.flags.hasFamily)
		{
			size += 2;
		}

		if (this.flags.hasStrike)
		{
			size += 2;
		}

		if (this.flags.hasItalic)
		{
			size += 2;
		}

		if (this.flags.hasOutline)
		{
			size += 2;
		}

		if (this.flags.hasCharset)
		{
			size += 2;
		}

		if (this.flags.hasScheme)
		{
			// colorRef must be set whenever hasScheme is, as setColor ensures, or this dereference
			// fails.
			size += this.colorRef.getSize();
		}

		if (this.flags.hasSize)
		{
			size += 2;
		}

		return size;
	}

	public void setColor(byte byte1, byte byte2, byte byte3, byte byte4)
	{
		this.flags.hasScheme = true;
		this.colorRef = new ByteQuadRecord();
		this.colorRef.byte1 = byte1;
		this.colorRef.byte2 = byte2;
		this.colorRef.byte3 = byte3;
		this.colorRef.byte4 = byte4;
	}

	public void setSymbol(char symbol)
	{
		// Each setter fills a one-element array and raises the matching presence flag, so size()
		// counts the field even before write recomputes the flags.
		this.flags.hasFamily = true;
		this.fontSymbol = new char[ 1 ];
		this.fontSymbol[ 0 ] = symbol;
	}

	public void apply(ShapeContainer rShapeHandler)
	{
	}

	public void setFontIndex(short index)
	{
		this.flags.hasCharset = true;
		// Unlike the other setters, this one reuses an existing array rather than replacing it.
		if (this.fontIndex == null)
		{
			this.fontIndex = new short[ 1 ];
		}
		this.fontIndex[ 0 ] = index;
	}

	public boolean read(ByteArrayReader rIn, ShapeContext rContext)
	{
		boolean result = false;
	
		result = this.flags.readFrom(rIn, rContext);

		// any style bit set means the extra style block follows
		if (this.flags.bold || this.flags.italic || this.flags.strikethrough || this.flags.outline || this.flags.shadow || this.flags.condensed || this.flags.extended || this.flags.fontScheme != 0)
		{
			// The style block is created only on read, while write emits it whenever extras is
			// non-null, so callers must keep it in step with the style bits.
			this.extras = new StyleFlags();
			// Each && stops calling a part reader once a step has failed, but the plain char and
			// short reads below still run.
			result = result && this.extras.readFlags(rIn, rContext);
		}

		if (this.flags.hasFamily)
		{
			this.fontSymbol = new char[1];
			this.fontSymbol[0] = ArchiveCodec.readChar2(rIn);
		}

		if (this.flags.hasStrike)
		{
			this.bulletChar = new char[1];
			this.bulletChar[0] = ArchiveCodec.readChar2(rIn);
		}

		if (this.flags.hasItalic)
		{
			this.bulletSymbol = new char[1];
			this.bulletSymbol[0] = ArchiveCodec.readChar2(rIn);
		}

		if (this.flags.hasOutline)
		{
			this.endChar = new char[1];
			this.endChar[0] = ArchiveCodec.readChar2(rIn);
		}

		if (this.flags.hasCharset)
		{
			 this.fontIndex = new short[1];
			 this.fontIndex[0] = ArchiveCodec.shortOf(rIn);
		}

		if (this.flags.hasScheme)
		{
			this.colorRef = new ByteQuadRecord();
			result = result && this.colorRef.read(rIn, rContext);
		}

		if (this.flags.hasSize)
		{
			this.extraShorts = new short[1];
			this.extraShorts[0] = ArchiveCodec.shortOf(rIn);
		}

		return result;
	}

	public boolean write(BufferWriter rOut, ShapeContext rContext)
	{
		boolean result = true;

		// presence flags follow the optional fields
		this.flags.hasFamily = ( this.fontSymbol != null );
		this.flags.hasStrike = ( this.bulletChar != null );
		this.flags.hasItalic = ( this.bulletSymbol != null );
		this.flags.hasOutline = ( this.endChar != null );
		this.flags.hasCharset = ( this.fontIndex != null );
		this.flags.hasScheme = ( this.colorRef != null );
		this.flags.hasSize = ( this.extraShorts != null );

		// Only the presence bits are derived; style bits such as bold are written as the caller
		// left them.
		result = this.flags.writeTo(rOut, rContext);

		if (this.extras != null)
		{
			result = result && this.extras.writeFlags(rOut, rContext);
		}

		if (this.flags.hasFamily)
		{
			result = result && ArchiveCodec.writeChar(rOut, this.fontSymbol[0]);
		}

		if (this.flags.hasStrike)
		{
			result = result && ArchiveCodec.writeChar(rOut, this.bulletChar[0]);
		}

		if (this.flags.hasItalic)
		{
			result = result && ArchiveCodec.writeChar(rOut, this.bulletSymbol[0]);
		}

		if (this.flags.hasOutline)
		{
			result = result && ArchiveCodec.writeChar(rOut, this.endChar[0]);
		}

		if (this.flags.hasCharset)
		{
			 result = result && ArchiveCodec.writeShort(rOut, this.fontIndex[0]);
		}

		if (this.flags.hasScheme)
		{
			result = result && this.colorRef.write(rOut, rContext);
		}

		if (this.flags.hasSize)
		{
			result =  result && ArchiveCodec.writeShort(rOut, this.extraShorts[0]);
		}

		return result;
	}

	public void setBulletChar(char chr)
	{
		this.flags.hasStrike = true;
		this.bulletChar = new char[ 1 ];
		this.bulletChar[ 0 ] = chr;
	}

	/**
	 * The symbol font reference (symbolTypeface, the last of the four font refs on the wire).
	 */
	public void setFlagChar(char fontRef)
	{
		// Sets the fourth single-character field, which is written after bulletSymbol and before
		// the font index.
		this.flags.hasOutline = true;
		this.endChar = new char[ 1 ];
		this.endChar[ 0 ] = fontRef;
	}

	public void setBulletSymbol(char chr)
	{
		this.flags.hasItalic = true;
		this.bulletSymbol = new char[ 1 ];
		this.bulletSymbol[ 0 ] = chr;
	}

	@Override
	public void dispose()
	{
		// Owned parts are released; the small arrays are just dropped.
		if (this.flags != null)
		{
			this.flags.release();
			this.flags = null;
		}

		if (this.extras != null)
		{
			this.extras.release();
			this.extras = null;
		}

		this.fontSymbol = null;
		this.bulletChar = null;
		this.bulletSymbol = null;
		this.endChar = null;
		this.fontIndex = null;

		if (this.colorRef != null)
		{
			this.colorRef.release();
			this.colorRef = null;
		}

		this.extraShorts = null;
	}
	
}
