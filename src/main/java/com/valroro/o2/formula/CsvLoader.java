package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * Reads delimited text into a sheet: one line per row, fields split at the delimiter, a field in
 * double quotes may hold delimiters, line breaks and doubled quotes. Each non-empty field is put
 * into its cell as if typed there.
 */
public class CsvLoader
{
	/** False when there is no text, or when a quoted field is not closed. */
	public static boolean load(SheetModel sheet, MutableString text, char delimiter)
	{
		if (text == null)
			return false;
		String t = text.toString();
		ErrorState state = new ErrorState();
		StringBuilder field = new StringBuilder();
		int row = 0;
		int col = 0;
		boolean quoted = false;
		int i = 0;
		int n = t.length();
		while (i < n)
		{
			char c = t.charAt(i);
			if (quoted)
			{
				if (c == '"')
				{
					if (i + 1 < n && t.charAt(i + 1) == '"')
					{
						field.append('"');
						++i;
					}
					else
						quoted = false;
				}
				else
					field.append(c);
			}
			else if (c == '"' && field.length() == 0)
				quoted = true;
			else if (c == delimiter)
			{
				put(sheet, col++, row, field, state);
			}
			else if (c == '\r' || c == '\n')
			{
				put(sheet, col, row, field, state);
				if (c == '\r' && i + 1 < n && t.charAt(i + 1) == '\n')
					++i;
				col = 0;
				++row;
			}
			else
				field.append(c);
			++i;
		}
		put(sheet, col, row, field, state);
		state.release();
		return !quoted;
	}

	private static void put(SheetModel sheet, int col, int row, StringBuilder field, ErrorState state)
	{
		if (field.length() > 0)
		{
			sheet.setCellContent(col, row, new MutableString(field.toString()), state);
			state.clearError();
		}
		field.setLength(0);
	}
}
