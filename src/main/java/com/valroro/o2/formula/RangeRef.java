/*
 * Parses, stores and writes spreadsheet references of the forms A1, A1:C4, A:C and 1:3, each part
 * optionally marked absolute with $ and the whole optionally prefixed by a sheet name and a bang.
 * parse and parseRange create an instance and run parseFormula. parseFormula splits off the sheet
 * name, reads parts with scanPart and converts them through parseColumn and parseRow into
 * zero-based inclusive bounds, leaving valid false on any mismatch. toFormula turns the bounds
 * back into text. The shift, insert, delete and offset methods adjust the bounds when columns or
 * rows move, and may clear valid. The dialect fixes maxColumn and maxRow, which parsing and those
 * editing methods check against, and the sheet name and source strings are released by reset and
 * dispose.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

public class RangeRef extends BaseValue
{
	/**
	 * Dialect 0 gives maxima of 16383 columns and 1048575 rows, and any other value gives 255 and
	 * 65535, all zero-based. The bounds start at -1 and valid at false until a parse or set
	 * succeeds.
	 */
	public RangeRef(int dialect)
	{
		if (dialect == 0)
		{
			maxColumn = 16383;
			maxRow    = 1048575;
		}
		else
		{
			maxColumn = 255;
			maxRow    = 65535;
		}

		left           = -1;
		top            = -1;
		right          = -1;
		bottom         = -1;
		leftAbsolute   = false;
		topAbsolute    = false;
		rightAbsolute  = false;
		bottomAbsolute = false;
		sheetName      = null;
		sheetQuoted    = false;
		source         = null;
		offset         = 0;
		length         = 0;
		valid          = false;
		rowRange       = false;
	}

	/**
	 * Parses the whole string into a new instance; on failure that instance is released and null
	 * is returned, so callers must check the result.
	 */
	public static RangeRef parse(int dialect, MutableString formula)
	{
		RangeRef range = new RangeRef(dialect);
		if (!range.parseAll(formula) && range != null)
		{
			range.release(); range = null;
		}
		return range;
	}

	/**
	 * Like parse, but reads only the len characters of s starting at off.
	 */
	public static RangeRef parseRange(int dialect, MutableString s, int off, int len)
	{
		RangeRef range = new RangeRef(dialect);
		if (!range.parseFormula(s, off, len) && range != null)
		{
			range.release(); range = null;
		}
		return range;
	}

	// Returns 1 for column letters, 2 for row digits, 3 for a colon, 0 otherwise; the end position goes to pos.
	public int scanPart(MutableString formula, int off, int len, ByteBuf pos, BoolHolder abs)
	{
		// len is an exclusive end index rather than a count, since parseFormula passes its limit
		// here.
		boolean go = true;
		int     result = 0;
		  char  ch = ArchiveCodec.charAt2(formula, off);

		// A colon is consumed on its own and ends the scan with result 3.
		if (ch == ':')
		{
			go = false; result = 3; off++;
		}

		if (go)
		{
			// A dollar sets abs and is skipped; a dollar as the last character leaves result 0
			// with pos at the end.
			if (ch == '$')
			{
				if (abs != null) abs.set(true);
				if (++off < len)
				{
					ch = ArchiveCodec.charAt2(formula, off);
				}
				else
				{
					go = false;
				}
			}
			else if (abs != null)
			{
				abs.set(false);
			}
		}

		// Letters run until a non-letter, and the break sets go false, so one call never reads
		// both letters and digits: "AB12" returns 1 with pos at the 1.
		if (go && (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z'))
		{
			result = 1; off++;
			for (; off < len; off++)
			{
				ch = ArchiveCodec.charAt2(formula, off);
				if (ch < 'a' || ch > 'z') if (ch < 'A' || ch > 'Z')
				{
					result = 1; go = false; break;
				}
			}
		}

		// A row must begin with 1 to 9, so in "A0" the second call returns 0 and the reference
		// fails.
		if (go && (ch >= '1' && ch <= '9'))
		{
			result = 2; off++;
			for (; off < len; off++)
			{
				ch = ArchiveCodec.charAt2(formula, off);
				if (ch < '0' || ch > '9') break;
			}
		}

		if (pos != null) pos.set(off);
		return result;
	}

	/**
	 * Picks one of four shapes: a single cell when rowRange is set, a row span such as 3:5 when
	 * the columns run from 0 to maxColumn, a column span such as B:D when the rows run from 0 to
	 * maxRow, otherwise a full corner-to-corner form. The sheet name, when present, comes before a
	 * bang. An invalid reference gives #REF! only when errorIfInvalid is set, and empty text
	 * otherwise.
	 */
	public MutableString toFormula(boolean errorIfInvalid)
	{
		TextBuilder    result = new TextBuilder();
		MutableString returnValue;
		MutableString  quote = new MutableString("'");
		MutableString  doubleQuote = new MutableString("''");
		MutableString  bang = new MutableString("!");
		MutableString  dollar = new MutableString("$");
		MutableString  colon = new MutableString(":");

		MutableString firstColumn;
		MutableString columnRef;
		MutableString  rowRef;
		MutableString firstRow;
		MutableString secondRow;
		

		if (valid)
		{
			if (sheetName != null)
			{
				ArchiveCodec.appendIfNotNull(result, sheetName);
				if (sheetQuoted)
				{
					ArchiveCodec.appendReplacement(result, quote, doubleQuote, false);
					ArchiveCodec.appendChar2(result, '\''); ArchiveCodec.appendChar(result, '\'');
				}
				result.append(bang);
			}

			// rowRange marks a single cell, as set by setRowRange and by parsing a lone cell, so
			// no colon is written.
			if (rowRange)
			{
				if (leftAbsolute) result.append(dollar);
				firstColumn = BuiltinNumberFormats.toColumnName(left);
				result.append(firstColumn);
				if (firstColumn != null) firstColumn.release();
				if (topAbsolute) result.append(dollar);
				rowRef = BuiltinNumberFormats.indexToText(top);
				result.append(rowRef);
				if (rowRef != null) rowRef.release();
			}
			else if (left == 0 && right == maxColumn)
			{
				if (topAbsolute) result.append(dollar);
				firstRow = BuiltinNumberFormats.indexToText(top);
				result.append(firstRow);
				if (firstRow  != null) firstRow.release();
				result.append(colon);
				if (bottomAbsolute) result.append(dollar);
				secondRow = BuiltinNumberFormats.indexToText(bottom);
				result.append(secondRow);
				if (secondRow != null) secondRow.release();
			}
			else if (top == 0 && bottom == maxRow)
			{
				if (leftAbsolute) result.append(dollar);
				firstColumn = BuiltinNumberFormats.toColumnName(left);
				result.append(firstColumn);
				if (firstColumn != null) firstColumn.release();
				result.append(colon);
				if (rightAbsolute) result.append(dollar);
				columnRef = BuiltinNumberFormats.toColumnName(right);
				result.append(columnRef);
				if (columnRef != null) columnRef.release();
			}
			else
			{
				if (leftAbsolute) result.append(dollar);
				firstColumn = BuiltinNumberFormats.toColumnName(left);
				result.append(firstColumn);
				if (firstColumn != null) firstColumn.release();
				if (topAbsolute) result.append(dollar);
				firstRow = BuiltinNumberFormats.indexToText(top);
				result.append(firstRow);
				if (firstRow  != null) firstRow.release();
				result.append(colon);
				if (rightAbsolute) result.append(dollar);
				secondRow = BuiltinNumberFormats.toColumnName(right);
				result.append(secondRow);
				if (secondRow  != null) secondRow.release();
				if (bottomAbsolute) result.append(dollar);
				secondRow = BuiltinNumberFormats.indexToText(bottom);
				result.append(secondRow);
				if (secondRow != null) secondRow.release();
			}
		}
		else if (errorIfInvalid)
		{
			ArchiveCodec.appendIfNotNull(result, new MutableString("#REF!"));
		}

		returnValue = result;
		return returnValue;
	}

	/**
	 * Returns the bounds and flags to the unparsed state and releases the sheet name and source;
	 * offset and length are kept.
	 */
	public void reset()
	{
		left = -1;
		top = -1;
		right = -1;
		bottom = -1;
		leftAbsolute = false;
		topAbsolute = false;
		rightAbsolute = false;
		bottomAbsolute = false;
		if (sheetName != null) { sheetName.release(); sheetName = null; }
		sheetQuoted = false;
		if (source != null) { source.release(); source = null; }
		valid = false;
		rowRange = false;
	}

	public int getFirstColumn()
	{
		return left;
	}

	public int getFirstRow()
	{
		return top;
	}

	public int getLastColumn()
	{
		return right;
	}

	public int getLastRow()
	{
		return bottom;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	/**
	 * Stores the given bounds and flags as they are, without checking them against maxColumn or
	 * maxRow, and marks the reference valid. The sheet name comes from formula through
	 * makeKeyOrNull.
	 */
	public void set(int left, int top, int right, int bottom, boolean leftAbsolute, boolean topAbsolute, boolean rightAbsolute, boolean bottomAbsolute, boolean rowRange, MutableString formula, boolean sheetQuoted)
	{
		reset();
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.leftAbsolute = leftAbsolute;
		this.topAbsolute = topAbsolute;
		this.rightAbsolute = rightAbsolute;
		this.bottomAbsolute = bottomAbsolute;
		this.rowRange = rowRange;
		sheetName = ArchiveCodec.makeKeyOrNull(formula, false);
		this.sheetQuoted = sheetQuoted;
		valid = true;
	}

	/**
	 * Releases the held source first, then retains formula; null just clears it.
	 */
	public void setSource(MutableString formula)
	{
		if (source != null) { source.release(); source = null; }
		source = (formula != null ? (MutableString)formula.retain() : null);
	}

	/** Stores a single cell; the same as setRowRange. */
	public boolean setCell(int column, int row)
	{
		return setRowRange(column, row);
	}

	/**
	 * Makes a one-cell reference at (column, row). Validity comes from clampAndValidate, which
	 * tests only the upper limits.
	 */
	public boolean setRowRange(int column, int row)
	{
		reset();
		left = column;
		top = row;
		right = column;
		bottom = row;
		this.rowRange = true;
		return clampAndValidate();
	}

	/**
	 * Inclusive rectangle intersection that fails only when the box lies wholly to one side.
	 * Example: bounds 1..3 by 1..3 and a box starting at column 3 overlap, because 3 > 3 is false.
	 * An invalid reference never overlaps.
	 */
	public boolean overlaps(int fromColumn, int fromRow, int toColumn, int toRow)
	{
		boolean returnValue;
		returnValue = valid ? (!(fromColumn > right || toColumn < left || fromRow > bottom || toRow < top)) : false;
		return returnValue;
	}

	/**
	 * Updates the reference after the cells in the box fromColumn..toColumn, fromRow..toRow move
	 * by the deltas. A box covering every row with a column delta is treated as a column deletion
	 * (negative) or insertion (positive), and a box covering every column with a row delta as the
	 * same for rows. Otherwise the reference moves whole when it lies inside the box, or a single
	 * edge is stretched when only that edge lies inside. Returns whether anything changed.
	 */
	public boolean shift(int fromColumn, int fromRow, int toColumn, int toRow, int columnDelta, int rowDelta)
	{
		boolean returnValue = false;
		boolean shifted = true;

		if (valid)
		{
			// Example: columnDelta -2 with a full-height box from column 5 calls deleteColumns(3,
			// 2), removing columns 3 and 4.
			boolean collapsedLeft   = columnDelta < 0 && fromRow == 0 && toRow >= maxRow;
			boolean collapsedTop    = rowDelta < 0 && fromColumn == 0 && toColumn >= maxColumn;
			boolean collapsedRight  = columnDelta > 0 && fromRow == 0 && toRow >= maxRow;
			boolean collapsedBottom = rowDelta > 0 && fromColumn == 0 && toColumn >= maxColumn;

			// True when a nonzero delta comes with a box that does not span the other axis; it can
			// hold alongside one of the flags above when both deltas are nonzero.
			boolean deltaOnly = columnDelta != 0 && (fromRow != 0 || toRow < maxRow) || rowDelta != 0 && (fromColumn != 0 || toColumn < maxColumn);

			if (collapsedLeft)
			{
				returnValue = deleteColumns(fromColumn + columnDelta, -columnDelta);
			}

			if (collapsedTop)
			{
				returnValue = deleteRows(fromRow + rowDelta, -rowDelta);
			}

			if (collapsedRight)
			{
				returnValue = insertColumns(fromColumn, columnDelta);
			}

			if (collapsedBottom)
			{
				returnValue = insertRows(fromRow, rowDelta);
			}

			if (deltaOnly)
			{
				// The whole reference is inside the box, so both corners move and true is returned
				// at once.
				if (fromColumn <= left && right <= toColumn && fromRow <= top && bottom <= toRow)
				{
					left   += columnDelta; top    += rowDelta;
					right  += columnDelta; bottom += rowDelta;
					return shifted;
				}

				// Only the top edge is inside and rows move up, so the range is stretched upward.
				if (columnDelta == 0 && rowDelta < 0 && fromColumn <= left && right <= toColumn && fromRow <= top && top <= toRow)
				{
					top += rowDelta;
					return shifted;
				}

				// Only the bottom edge is inside and rows move down, so the range is stretched
				// downward.
				if (columnDelta == 0 && rowDelta > 0 && fromColumn <= left && right <= toColumn && fromRow <= bottom && bottom <= toRow)
				{
					bottom += rowDelta;
					return shifted;
				}

				// Only the left edge is inside and columns move left, so the range is stretched
				// leftward.
				if (rowDelta == 0 && columnDelta < 0 && fromRow <= top && bottom <= toRow && fromColumn <= left && left <= toColumn)
				{
					left += columnDelta;
					return shifted;
				}

				// Only the right edge is inside and columns move right, so the range is stretched
				// rightward.
				if (rowDelta == 0 && columnDelta > 0 && fromRow <= top && bottom <= toRow && fromColumn <= right && right <= toColumn)
				{
					right += columnDelta;
					return shifted;
				}
			}
		}

		// Reached when no edge case returned; the result is whatever the insert or delete call
		// reported, or false if none ran.
		shifted = returnValue;
		return shifted;
	}

	/**
	 * Parses s from off for len characters. source stays retained and offset and length keep the
	 * given span, so callers can find the text later. After the optional sheet prefix only A1,
	 * A1:B2, A:B and 1:2 are accepted, and any trailing character leaves valid false.
	 */
	public boolean parseFormula(MutableString s, int off, int len)
	{
		reset();
		source = (s == null ? null : (MutableString)s.retain());
		offset = off;
		this.length = len;

		int limit = off + len; boolean go = true;
		ByteBuf pos = new ByteBuf();
		BoolHolder abs = new BoolHolder();
		int part = 0;

		// Empty text is never a reference.
		if (len == 0) go = false;

		if (go)
		{
			// The scan starts two places after the opening quote, so a quoted name needs at least
			// one character.
			if (ArchiveCodec.charAt2(s, off) == '\'')
			{
				// quoted sheet name, a doubled quote stands for one quote
				for (int index = off + 2; index < limit - 1; index++)
				{
					// A quote followed by another quote is skipped as a pair; a lone closing quote
					// must be followed by a bang, or parsing fails.
					if (ArchiveCodec.charAt2(s, index) == '\'')
					{
						int next = index + 1;
						if (ArchiveCodec.charAt(s, next) != '\'')
						{
							if (ArchiveCodec.charAt2(s, next) == '!')
							{
								int start = next + 1;
								// next steps back to the closing quote so the name excludes both
								// quotes, and off moves past the bang.
								next--;
								sheetName = ArchiveCodec.substringText(s, off + 1, next - (off + 1));
								ArchiveCodec.applyValues(sheetName, new MutableString("''"), new MutableString("'"), false);
								sheetQuoted = true;
								off = start;
								break;
							}
							go = false;
							break;
						}
						index = next;
					}
				}
			}
			else
			{
				int index;
				// An unquoted name is everything before the first bang; with no bang the whole
				// text is the reference. If a quoted name never closes, off still points at the
				// quote, so the first scanPart returns 0 and parsing fails.
				for (index = off; index < limit && ArchiveCodec.charAt2(s, index) != '!'; index++)
				{
				}

				if (index != limit)
				{
					// A bang as the first or the last character fails: the name or the
					// reference would be empty.
					if (index == off || index == limit - 1) go = false;
					else
					{
						sheetName = ArchiveCodec.substringText(s, off, index - off);
						off = index + 1;
					}
				}
			}
		}

		if (go)
		{
			// Letters start a cell, a cell range or a column span; digits start a row span.
			part = scanPart(s, off, limit, pos, abs);
			if (part == 1)
			{
				int stop1, start2, stop2, start3, stop3, start4, stop4;
				// stop1 and start2 are the same position: the end of the letters, where digits or
				// a colon begin.
				stop1 = pos.get(); leftAbsolute = abs.get();
				start2 = pos.get();
				if (start2 < limit)
				{
					part = scanPart(s, start2, limit, pos, abs);
					if (part == 3)
					{
						start3 = pos.get();
						if (start3 < limit)
						{
							part = scanPart(s, start3, limit, pos, abs);
							if (part == 1)
							{
								stop3 = pos.get(); rightAbsolute = abs.get();
								// A:B fixes the rows to 0..maxRow, so coversAllRows holds and
								// toFormula writes it back as a column span.
								if (pos.get() == limit)
								{
									left = parseColumn(s, off, stop1);
									top = 0;
									right = parseColumn(s, start3, stop3);
									bottom = maxRow;
									if (left == -1 || right == -1) go = false;
								}
								else go = false;
							}
							else go = false;
						}
						else go = false;
					}
					else if (part == 2)
					{
						stop2 = pos.get(); topAbsolute = abs.get();
						stop3 = pos.get();
						// A lone cell such as $B$3 ends here: right and bottom copy left and top
						// together with their flags.
						if (stop3 == limit)
						{
							left = parseColumn(s, off, stop1);
							top = parseRow(s, start2, stop2);
							right = left;
							bottom = top;
							rightAbsolute = leftAbsolute;
							bottomAbsolute = topAbsolute;
							rowRange = true;
							if (left == -1 || top == -1) go = false;
						}
						else
						{
							part = scanPart(s, stop3, limit, pos, abs);
							if (part == 3)
							{
								start3 = pos.get();
								if (start3 < limit)
								{
									part = scanPart(s, start3, limit, pos, abs);
									if (part == 1)
									{
										stop3 = pos.get(); rightAbsolute = abs.get();
										start4 = pos.get();
										if (start4 < limit)
										{
											part = scanPart(s, start4, limit, pos, abs);
											if (part == 2)
											{
												stop4 = pos.get(); bottomAbsolute = abs.get();
												// Every piece must end exactly at limit. Example:
												// A1:C4 gives left 0, top 0, right 2 and bottom 3.
												if (pos.get() == limit)
												{
													left = parseColumn(s, off, stop1);
													top = parseRow(s, start2, stop2);
													right = parseColumn(s, start3, stop3);
													bottom = parseRow(s, start4, stop4);
													if (left == -1 || top == -1 || right == -1 || bottom == -1) go = false;
												}
												else go = false;
											}
											else go = false;
										}
										else go = false;
									}
									else go = false;
								}
								else go = false;
							}
							else go = false;
						}
					}
					else go = false;
				}
				else go = false;
			}
			else if (part == 2)
			{
				int stop1, start2, start3, stop3;
				stop1 = pos.get(); topAbsolute = abs.get();
				start2 = pos.get();
				if (start2 < limit)
				{
					part = scanPart(s, start2, limit, pos, abs);
					if (part == 3)
					{
						start3 = pos.get();
						if (start3 < limit)
						{
							part = scanPart(s, start3, limit, pos, abs);
							if (part == 2)
							{
								stop3 = pos.get(); bottomAbsolute = abs.get();
								if (pos.get() == limit)
								{
									// Example: 2:5 gives top 1, bottom 4 and columns 0..maxColumn.
									left = 0;
									top = parseRow(s, off, stop1);
									right = maxColumn;
									bottom = parseRow(s, start3, stop3);
									if (top == -1 || bottom == -1) go = false;
								}
								else go = false;
							}
							else go = false;
						}
						else go = false;
					}
					else go = false;
				}
				else go = false;
			}
			else go = false;
		}

		valid = go;
		return go;
	}

	/**
	 * Reads letters in off..len, skipping a leading dollar, in base 26 with A as 1, then subtracts
	 * one. Example: "AB" gives 1*26+2 = 28, minus one is 27. Case is ignored. Above 16383 the
	 * result is -1. Otherwise a value above maxColumn is clamped: "IW" in dialect 1 gives 256,
	 * which becomes 255.
	 */
	public int parseColumn(MutableString formula, int off, int len)
	{
		int  returnValue;
		int idx = 0;

		if (ArchiveCodec.charAt2(formula, off) == '$') off++;

		for (; off < len; off++)
		{
			idx = idx * 26 + (Character.toUpperCase(ArchiveCodec.charAt2(formula, off)) - 65 + 1);
		}

		idx--;
		if (idx > 16383)
		{
			idx = -1;
		}
		else if (idx > maxColumn)
		{
			idx = maxColumn;
		}

		returnValue = idx;
		return returnValue;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	/**
	 * Sets valid when all four bounds are at or below their maxima; it changes no bound and does
	 * not check lower limits.
	 */
	public boolean clampAndValidate()
	{
		valid = true;
		valid = valid && left <= maxColumn;
		valid = valid && top <= maxRow;
		valid = valid && right <= maxColumn;
		valid = valid && bottom <= maxRow;
		return valid;
	}

	/**
	 * Inserts count columns before column. The right edge grows when column is at or before it,
	 * clamped at maxColumn. The left edge moves when column is at or before it, and the reference
	 * becomes invalid if that pushes it past maxColumn. A multi-cell reference spanning
	 * 0..maxColumn is left alone. Example: 1..3 with 2 columns inserted at 0 becomes 3..5.
	 */
	public boolean insertColumns(int column, int count)
	{
		boolean returnValue;
		returnValue = false;
		if (valid && count > 0)
		{
			if (rowRange || right < maxColumn)
			{
				if (column <= right)
				{
					right += count;
					if (right > maxColumn) right = maxColumn;
					returnValue = true;
				}
			}

			if (column <= left && (left > 0 || right < maxColumn))
			{
				left += count;
				if (left > maxColumn) valid = false;
				returnValue = true;
			}
		}

		return returnValue;
	}

	/**
	 * True when the reference lies wholly inside the given box, bounds inclusive; an invalid
	 * reference is never included.
	 */
	public boolean includes(int fromColumn, int fromRow, int toColumn, int toRow)
	{
		boolean returnValue;
		returnValue = valid && fromColumn <= left && toColumn >= right && fromRow <= top && toRow >= bottom;
		return returnValue;
	}

	public boolean parseAll(MutableString formula)
	{
		boolean returnValue;
		returnValue = parseFormula(formula, 0, ArchiveCodec.lengthOf2(formula));
		return returnValue;
	}

	/**
	 * Reads decimal digits in off..len, skipping a leading dollar, and subtracts one: "10" gives
	 * 9. Above 1048575 the result is -1. Otherwise a value above maxRow is clamped: "70000" in
	 * dialect 1 becomes 65535.
	 */
	public int parseRow(MutableString formula, int off, int len)
	{
		int  returnValue;
		int row = 0;

		if (ArchiveCodec.charAt2(formula, off) == '$') off++;

		for (; off < len; off++)
		{
			row = row * 10 + (ArchiveCodec.charAt2(formula, off) - 48);
		}

		row--;
		if (row > 1048575)
		{
			row = -1;
		}
		else if (row > maxRow)
		{
			row = maxRow;
		}

		returnValue = row;
		return returnValue;
	}

	/**
	 * Moves the row edges that are not absolute by delta. A bottom pushed below 0, or a top pushed
	 * past maxRow, makes the reference invalid. A bottom past maxRow is clamped to maxRow and a
	 * top below 0 is clamped to 0. Example: top 4 absolute and bottom 7 with delta -5 gives bottom
	 * 2, and the swap below then yields 2..4.
	 */
	public boolean offsetRows(int delta)
	{
		boolean returnValue = false;
		if (valid && delta != 0)
		{
			if (!bottomAbsolute)
			{
				if (bottom + delta < 0)
				{
					valid = false; returnValue = true;
				}
				else if (bottom + delta > maxRow)
				{
					bottom = maxRow; returnValue = true;
				}
				else
				{
					bottom += delta; returnValue = true;
				}
			}

			if (!topAbsolute)
			{
				if (top + delta < 0)
				{
					top = 0; returnValue = true;
				}
				else if (top + delta > maxRow)
				{
					valid = false; returnValue = true;
				}
				else
				{
					top += delta; returnValue = true;
				}
			}

			// When only one edge moved it can cross the other, so the edges are swapped to keep
			// top <= bottom.
			if (returnValue && valid)
			{
				if (top > bottom)
				{
					int tmp = top;
					top = bottom;
					bottom = tmp;
				}
			}
		}
		return returnValue;
	}

	/**
	 * The row counterpart of insertColumns: bottom grows and is clamped, while a top pushed past
	 * maxRow invalidates the reference.
	 */
	public boolean insertRows(int row, int count)
	{
		boolean returnValue;
		returnValue = false;
		if (valid && count > 0)
		{
			if (rowRange || bottom < maxRow)
			{
				if (row <= bottom)
				{
					bottom += count;
					if (bottom > maxRow) bottom = maxRow;
					returnValue = true;
				}
			}

			if (row <= top && (top > 0 || bottom < maxRow))
			{
				top += count;
				if (top > maxRow) valid = false;
				returnValue = true;

			}

		}

		return returnValue;
	}

	/**
	 * The text form, with #REF! for an invalid reference.
	 */
	public MutableString format()
	{
		MutableString returnValue;
		returnValue = this.toFormula(true);
		return returnValue;
	}

	/**
	 * The column counterpart of offsetRows: a right edge below 0 or a left edge past maxColumn
	 * invalidates, other overruns are clamped, and crossed edges are swapped.
	 */
	public boolean offsetColumns(int delta)
	{
		boolean returnValue = false;
		if (valid && delta != 0)
		{
			if (!rightAbsolute)
			{
				if (right + delta < 0)
				{
					valid = false; returnValue = true;
				}
				else if (right + delta > maxColumn)
				{
					right = maxColumn; returnValue = true;
				}
				else
				{
					right += delta; returnValue = true;
				}
			}

			if (!leftAbsolute)
			{
				if (left + delta < 0)
				{
					left = 0; returnValue = true;
				}
				else if (left + delta > maxColumn)
				{
					valid = false; returnValue = true;
				}
				else
				{
					left += delta; returnValue = true;
				}
			}

			if (returnValue && valid)
			{
				if (left > right)
				{
					int tmp = left;
					left = right;
					right = tmp;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Removes count columns starting at column. If they cover the whole reference, it becomes
	 * invalid. Otherwise the right edge is cut back to column - 1 or moved left by count, and the
	 * left edge moves to column or left by count. Example: 2..5 with 2 columns deleted at 1
	 * becomes 1..3.
	 */
	public boolean deleteColumns(int column, int count)
	{
		boolean shifted = false;
		// Starts true so that invalidation and a left-edge move report a change; otherwise the
		// result is whether right moved.
		boolean returnValue = true;

		if (valid && count > 0)
		{
			if (column <= left && column + count > right)
			{
				valid = false;
			}
			else
			{
				if (rowRange || right < maxColumn)
				{
					if (column <= right)
					{
						if (column + count > right)
						{
							right = column - 1; shifted = true;
						}
						else
						{
							right -= count; shifted = true;
						}
					}
				}

				if (column < left)
				{
					if (column + count > left)
					{
						left = column;
					}
					else
					{
						left -= count;
					}
				}
				else
				{
					returnValue = shifted;
				}
			}
		}
		else
		{
			returnValue = shifted;
		}
		return returnValue;
	}

	/**
	 * The row counterpart of deleteColumns, returning results in the same way.
	 */
	public boolean deleteRows(int row, int count)
	{
		boolean shifted = false;
		boolean returnValue = true;

		if (valid && count > 0)
		{
			if (row <= top && row + count > bottom)
			{
				valid = false;
			}
			else
			{
				if (rowRange || bottom < maxRow)
				{
					if (row <= bottom)
					{
						if (row + count > bottom)
						{
							bottom = row - 1; shifted = true;
						}
						else
						{
							bottom -= count; shifted = true;
						}
					}
				}

				if (row < top)
				{
					if (row + count > top)
					{
						top = row;
					}
					else
					{
						top -= count;
					}
				}
				else
				{
					returnValue = shifted;
				}
			}
		}
		else
		{
			returnValue = shifted;
		}
		return returnValue;
	}

	public boolean isValid()
	{
		return valid;
	}

	public boolean isRowRange()
	{
		return rowRange;
	}

	/**
	 * The opposite of rowRange: false for a single cell and true for any span.
	 */
	public boolean isCellRange()
	{
		boolean returnValue;
		returnValue = !rowRange;
		return returnValue;
	}

	/**
	 * Ignores valid; it holds for row spans, which are parsed with columns 0..maxColumn.
	 */
	public boolean coversAllColumns()
	{
		boolean returnValue;
		returnValue = left == 0 && right == maxColumn;
		return returnValue;
	}

	public boolean coversAllRows()
	{
		boolean returnValue;
		returnValue = top == 0 && bottom == maxRow;
		return returnValue;
	}

	public MutableString getSheetName()
	{
		return sheetName;
	}

	public int getLeft()
	{
		return left;
	}

	/**
	 * Releases the same strings reset does, but leaves the bounds and flags untouched.
	 */
	@Override
	public void dispose()
	{
		if (sheetName != null)
		{
			sheetName.release();
			sheetName = null;
		}
		if (source != null)
		{
			source.release();
			source = null;
		}
	}

	public int getTop()
	{
		return top;
	}

	public int getRight()
	{
		return right;
	}

	public int getBottom()
	{
		return bottom;
	}

	public boolean isLeftAbsolute()
	{
		return leftAbsolute;
	}

	public boolean isTopAbsolute()
	{
		return topAbsolute;
	}

	public boolean isRightAbsolute()
	{
		return rightAbsolute;
	}

	public boolean isBottomAbsolute()
	{
		return bottomAbsolute;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getLength()
	{
		return length;
	}

	/**
	 * Builds with dialect 0 and then overwrites maxColumn and maxRow, so the copy keeps this
	 * instance's limits. The sheet name and source come from ArchiveCodec helpers rather than
	 * being assigned directly.
	 */
	public RangeRef copy()
	{
		RangeRef result = new RangeRef(0);
		result.maxColumn = maxColumn;
		result.maxRow = maxRow;
		result.left = left;
		result.leftAbsolute = leftAbsolute;
		result.top = top;
		result.topAbsolute = topAbsolute;
		result.right = right;
		result.rightAbsolute = rightAbsolute;
		result.bottom = bottom;
		result.bottomAbsolute = bottomAbsolute;
		result.sheetQuoted = sheetQuoted;
		result.offset = offset;
		result.length = length;
		result.valid = valid;
		result.rowRange = rowRange;
		result.sheetName = ArchiveCodec.makeKeyOrNull(sheetName, false);
		result.source = ArchiveCodec.copyOrDefault(source, false, Constants.TriState._invalid_bool);
		return result;
	}

	/**
	 * The largest zero-based column and row index, fixed by the dialect.
	 */
	public int maxColumn = 0;
	public int maxRow = 0;
	/**
	 * Zero-based inclusive bounds, -1 until set or parsed.
	 */
	public int left = -1;
	/**
	 * Each absolute flag records a $ before that edge and keeps the edge fixed in offsetRows and
	 * offsetColumns.
	 */
	public boolean leftAbsolute = false;
	public int top = -1;
	public boolean topAbsolute = false;
	public int right = -1;
	public boolean rightAbsolute = false;
	public int bottom = -1;
	public boolean bottomAbsolute = false;
	/**
	 * The sheet prefix without its quotes or bang, or null.
	 */
	public MutableString sheetName = null;
	public boolean sheetQuoted = false;
	/**
	 * The retained text that was parsed; offset and length locate the reference within it.
	 */
	public MutableString source = null;
	public int offset = 0;
	public int length = 0;
	public boolean valid = false;
	/**
	 * Set for a single-cell reference, not for a row span.
	 */
	public boolean rowRange = false;
}
