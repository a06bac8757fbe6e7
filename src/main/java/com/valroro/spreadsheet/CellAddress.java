/*
 * Converts between zero-based column and row indices and their letter or 1-based text forms, and
 * hands parsing to the number-format helpers.
 */
package com.valroro.spreadsheet;

import com.valroro.o2.formula.BuiltinNumberFormats;
import com.valroro.text.MutableString;

public class CellAddress {
	public static int columnIndex( String column ) {
		return BuiltinNumberFormats.letterColumnToIndex(new MutableString(column));
	}
	
	public static String columnName( int col ) {
		col = Math.abs(col);
		if ( col < 26 ) {
			return String.valueOf((char) ('A' + col));
		}
		else {
			StringBuilder builder = new StringBuilder();
			// Bijective base-26, built right to left: for 27, 27%26=1 inserts 'B', then col
			// becomes 27/26-1=0, which inserts 'A', giving "AB".
			for ( ; col >= 0; col = (col / 26) - 1)
			{
				builder.insert(0, (char) ((col % 26) + 'A'));
			}
			return builder.toString();
		}
	}
	
	public static int rowIndex( String row ) {
		return BuiltinNumberFormats.zeroBasedIndex(new MutableString(row));
	}
	
	public static String rowName( int row ) {
		return Integer.toString(row + 1); // *always* 1-based numbering
	}
}
