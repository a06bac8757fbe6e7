package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * Two 16-bit flag words: style switches with a 4-bit font scheme, then flags saying which font
 * attributes are set.
 */
class FontStyleFlags extends BaseValue {
	// flag fields
	public boolean bold;
	public boolean italic;
	public boolean strikethrough;
	public boolean outline;
	public boolean shadow;
	public boolean condensed;
	public boolean extended;
	public byte fontScheme;
	
	public boolean hasFamily;
	public boolean hasCharset;
	public boolean hasScheme;
	public boolean hasSize;
	public boolean hasUnderline;
	public boolean hasStrike;
	public boolean hasItalic;
	public boolean hasOutline;
	public boolean hasShadow;
	public boolean hasCondense;
	public boolean hasExtend;

	// constructor
	public FontStyleFlags() {
		// switches
		bold = italic = strikethrough = outline = shadow = condensed = extended = false;
		
		// override fields
		fontScheme = 0;
		hasFamily = hasCharset = hasScheme = hasSize = false;
		hasUnderline = hasStrike = hasItalic = hasOutline = hasShadow =  hasCondense = hasExtend = false;
	}

	// file processing
	public int size() {
		// Two chars of 16 bits each, 4 bytes.
		return 2 * (Character.SIZE / Byte.SIZE);
	}

	public boolean readFrom(ByteArrayReader source, final ShapeContext context) {
		// In the first word, bits 0x0008, 0x0040 and 0x0100 are not read and are written as zero.
		char flags = ArchiveCodec.readCharValue(source);
		
		// set the flags of the first word
		bold = (0 != (flags & 0x0001));
		italic = (0 != (flags & 0x0002));
		strikethrough = (0 != (flags & 0x0004));
		outline = (0 != (flags & 0x0010));
		shadow = (0 != (flags & 0x0020));
		condensed = (0 != (flags & 0x0080));
		extended = (0 != (flags & 0x0200));
		
		// the font scheme in bits 10 to 13
		fontScheme = (byte)((flags & 0x3c00) >>> 10);
		
		// and the second entry
		flags = ArchiveCodec.readCharValue(source);
		// The second word uses bits 0x0001 to 0x0400, one per has flag; higher bits are ignored.
		hasFamily = (0 != (flags & 0x0001));
		hasCharset = (0 != (flags & 0x0002));
		hasScheme = (0 != (flags & 0x0004));
		hasSize = (0 != (flags & 0x0008));
		hasUnderline = (0 != (flags & 0x0010));
		hasStrike = (0 != (flags & 0x0020));
		hasItalic = (0 != (flags & 0x0040));
		hasOutline = (0 != (flags & 0x0080));
		hasShadow = (0 != (flags & 0x0100));
		hasCondense = (0 != (flags & 0x0200));
		hasExtend = (0 != (flags & 0x0400));
		
		// Always returns true.
		return true;
	}

	/**
	 * Returns false if either word fails to write; the second is not written when the first fails.
	 */
	public boolean writeTo(BufferWriter target, final ShapeContext context) {
		char flags = 0;
		
		// encode the flags of the first word and the scheme index
		if (bold) flags |= 0x0001;
		if (italic) flags |= 0x0002;
		if (strikethrough) flags |= 0x0004;
		if (outline) flags |= 0x0010;
		if (shadow) flags |= 0x0020;
		if (condensed) flags |= 0x0080;
		if (extended) flags |= 0x0200;

		// Only the low 4 bits of fontScheme are kept, in bits 10 to 13: scheme 3 gives 0x0C00, and
		// 17 is stored as 1.
		flags |= (fontScheme & 0x000f) << 10;
		
		// write the first entry followed by the rest of the flags.
		// return the result of writing the second as it indicates the 
		// outcome of this entire function.
		return (ArchiveCodec.writeCharToBuffer(target, flags) &&
			ArchiveCodec.writeCharToBuffer(target, (char)
				(
				(hasFamily ? 0x0001 : 0) |
				(hasCharset ? 0x0002 : 0) |
				(hasScheme ? 0x0004 : 0) |
				(hasSize ? 0x0008 : 0) |
				(hasUnderline ? 0x0010 : 0) |
				(hasStrike ? 0x0020 : 0) |
				(hasItalic ? 0x0040 : 0) |
				(hasOutline ? 0x0080 : 0) |
				(hasShadow ? 0x0100 : 0) |
				(hasCondense ? 0x0200 : 0) |
				(hasExtend ? 0x0400 : 0)
				))
			);
	}

	@Override
	public void release() {
	}
}
