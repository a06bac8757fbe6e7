package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * What number formatting reports beside the text: the fill characters of "*x" codes, each with
 * its position in the formatted text (so a view can repeat it to the column width), and the
 * position of the currency symbol of an accounting format (-1 for none).
 */
class ColumnWidthSink extends BaseValue
{
	protected int[] positions = new int[0];
	protected char[] chars = new char[0];
	protected int positionCount = 0;
	protected int charCount = 0;
	protected int symbolIndex = -1;

	public ColumnWidthSink()
	{
	}

	/** Makes room for count entries. */
	public void reserve(int count)
	{
		if (positions.length < count)
			positions = java.util.Arrays.copyOf(positions, count);
		if (chars.length < count)
			chars = java.util.Arrays.copyOf(chars, count);
	}

	public void addPosition(int position)
	{
		reserve(positionCount + 1);
		positions[positionCount++] = position;
	}

	public void addChar(char ch)
	{
		reserve(charCount + 1);
		chars[charCount++] = ch;
	}

	/** Replaces the positions; a null array leaves none. */
	public void setPositions(int[] value)
	{
		positions = value != null ? value : new int[0];
		positionCount = positions.length;
	}

	/** Replaces the fill characters; a null array leaves none. */
	public void setChars(char[] value)
	{
		chars = value != null ? value : new char[0];
		charCount = chars.length;
	}

	/** The number of fill characters recorded. */
	public int size()
	{
		return positionCount;
	}

	public int getLength()
	{
		return size();
	}

	/** True when no fill character is recorded. */
	public boolean isEmpty()
	{
		return size() == 0;
	}

	/** The positions of the fill characters in the formatted text. */
	public int[] getPositions()
	{
		return positions;
	}

	public char[] getChars()
	{
		return chars;
	}

	public char getFirstChar()
	{
		return charCount > 0 ? chars[0] : '\0';
	}

	public void setSymbolIndex(int index)
	{
		symbolIndex = index;
	}
}
