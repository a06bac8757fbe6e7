/*
 * Holds a character string with its own count. It reads and writes the string as a count followed
 * by that many characters through ArchiveCodec, and compares it to a MutableString with or without
 * case. The constructors and clear leave chars null whenever the count is zero.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/*
 * Counted character string
 */
class CharStringValue extends BaseValue
{
	/**
	 * Unsigned 16-bit count, so it holds 0 to 65535 characters.
	 */
	public char  charCount;
	public char[] chars;

	public CharStringValue()
	{
		charCount = 0;
		chars = null;
	}

	public CharStringValue(MutableString str)
	{
		this.charCount = (char)ArchiveCodec.lengthOf2(str);
		this.chars = (charCount > 0) ? new char[charCount] : null;
		
		if(charCount > 0)
			str.getChars(this.chars);
	}

	/**
	 * Lengths are compared first, so chars is only indexed when both sides have the same nonzero
	 * count, and two empty strings match. With ignoreCase, "abc" and "ABC" match because both
	 * sides pass through Character.toUpperCase.
	 */
	public boolean matchesChars(MutableString str, boolean ignoreCase)
	{
		boolean retval = false;

		int nCharCount = ArchiveCodec.lengthOf2(str);
		
		if(nCharCount == charCount)
		{
			retval = true;

			for(int i = 0; i < nCharCount; ++i)
			{
				char m1 = this.chars[i];
				char s1 = ArchiveCodec.charAt2(str, i);
				if(ignoreCase)
				{
					m1 = Character.toUpperCase(m1);
					s1 = Character.toUpperCase(s1);
				}

				if(m1 != s1)
				{
					retval = false;
					break;
				}
			}
		}

		return retval;		
	}

	public boolean readChars(ByteArrayReader reader)
	{
		boolean retval = true;
		
		charCount = ArchiveCodec.readChar(reader);
		if(charCount > 0)
		{
			chars = new char[charCount];
			retval =
			 ArchiveCodec.readChars(
				reader, chars, charCount, true);
		}

		return retval;
	}

	public boolean writeChars(BufferWriter writer)
	{
		boolean retval = true;
		
		// Through &&, a failed count write skips the character write and keeps the false result.
		retval = ArchiveCodec.writeChar(writer, charCount);

		if(charCount > 0)
		{
			retval = retval && ArchiveCodec.matchesCharRange(
				writer, chars, 0, charCount);
		}

		return retval;
	}

	@Override
	public BaseValue clear()
	{
		charCount = 0;
		chars = null;
		return this;
	}
}
