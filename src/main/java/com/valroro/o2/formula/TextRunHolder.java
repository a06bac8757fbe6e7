/*
 * Holds one text run record: a FieldHeader style, two chars and two optional strings. readAndMatch
 * reads the style, then both chars, then the prefix and suffix strings, passing each string read
 * the char read for it. matchText writes the same parts in the same order, and measure sizes that
 * layout. The CharValue decides the Unicode string form, so read, write and measure must get the
 * same one.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class TextRunHolder extends Node
{
	protected FieldHeader textStyle = new FieldHeader();
	protected char startChar = '\0';
	protected char endChar = '\0';
	protected MutableString prefixText = new MutableString("");
	protected MutableString suffixText = new MutableString("");

	public TextRunHolder()
	{
	}

	@Override
	public int measure(CharValue cv)
	{
		int result = 4;
		result += getTextStyle().getLength();

		// Values from U+0600 on select the Unicode string form.
		boolean isUnicode = cv.getValue() >= '\u0600';

		result += ShapeUtils.stringRecordSizeNullable(isUnicode,
			getPrefixText(), false);

		result += ShapeUtils.stringRecordSizeNullable(isUnicode,
			getSuffixText(), false);

		return result;
	}

	public FieldHeader getTextStyle()
	{
		return textStyle;
	}

	public void setStartChar(char startChar)
	{
		this.startChar = startChar;
	}

	public void setPrefixText(MutableString prefixText)
	{
		if (this.prefixText != null)
		{
			this.prefixText.release();
			this.prefixText = null;
		}

		// The old prefix is released first, so a string got earlier from getPrefixText must not be
		// used after this call.
		this.prefixText = ArchiveCodec.copyOrDefault(prefixText,
			true, Constants.TriState._invalid_bool);
	}

	@Override
	public boolean readAndMatch(CharValue cv, RecordReader reader,
		int numBytes)
	{
		boolean result = true;
		result = result && getTextStyle().read(reader);

		// Both chars must be read before the strings, since each is passed to the read of its
		// string.
		setStartChar(ArchiveCodec.charOf(reader));
		setEndChar(ArchiveCodec.charOf(reader));

		boolean isUnicode = cv.getValue() >= '\u0600';

		MutableString readStr = ShapeUtils.readStringOptional(isUnicode,
			getStartChar(), reader);

		setPrefixText(readStr);
		if (readStr != null)
		{
			readStr.release();
		}

		readStr = ShapeUtils.readStringOptional(isUnicode,
			getEndChar(), reader);

		setSuffixText(readStr);
		if (readStr != null)
		{
			readStr.release();
		}

		return result;
	}

	@Override
	public boolean matchText(CharValue cv, BiffWriter writer)
	{
		boolean result = true;

		// Every part is written even after an earlier part failed.
		result = result && getTextStyle().write(writer);
		result = ArchiveCodec.writeCharPair(writer,
			getStartChar()) && result;
		result = ArchiveCodec.writeCharPair(writer,
			getEndChar()) && result;

		// Uses the same U+0600 test as measure and readAndMatch, so a CharValue below it writes
		// both strings in the non-Unicode form.
		boolean isUnicode = cv.getValue() >= '\u0600';

		result = ShapeUtils.matchesStringConditional(isUnicode,
			getPrefixText(), false, writer) && result;

		result = ShapeUtils.matchesStringConditional(isUnicode,
			getSuffixText(), false, writer) && result;

		return result;
	}

	public void releaseTextStyle()
	{
		// Drops the reference without releasing the style. getTextStyle then returns null, so
		// measure, readAndMatch and matchText must not run after this.
		this.textStyle = null;
	}

	public void setSuffixText(MutableString suffixText)
	{
		if (this.suffixText != null)
		{
			this.suffixText.release();
			this.suffixText = null;
		}

		this.suffixText = ArchiveCodec.copyOrDefault(suffixText,
			true, Constants.TriState._invalid_bool);
	}

	public void setEndChar(char endChar)
	{
		this.endChar = endChar;
	}

	public char getStartChar()
	{
		return startChar;
	}

	public char getEndChar()
	{
		return endChar;
	}

	public MutableString getPrefixText()
	{
		return prefixText;
	}

	public MutableString getSuffixText()
	{
		return suffixText;
	}

	@Override
	public void release()
	{
		releaseTextStyle();

		if (prefixText != null)
		{
			prefixText.release();
			prefixText = null;
		}

		if (suffixText != null)
		{
			suffixText.release();
			suffixText = null;
		}
	}
}
