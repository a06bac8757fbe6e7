/*
 * Converts between CSV bytes and spreadsheet models. Export writes the selected sheet, or sheet 0
 * when none is found, as quoted cells separated by the list separator, then encodes the text with
 * the locale's encoding and falls back to ISO-8859-1. Import decodes the bytes with the locale and
 * picks a delimiter by counting candidates in the first 500 characters. A leading "sep=" line can
 * override that choice before the text is handed to CsvLoader.
 */
package com.valroro.o2.document;

import android.content.Context;

import com.valroro.o2.api.O2Log;
import com.valroro.o2.formula.CsvLoader;
import com.valroro.o2.formula.ExportOptions;
import com.valroro.o2.formula.AnchorPlacer;
import com.valroro.o2.formula.SheetModel;
import com.valroro.o2.formula.SheetHandle;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.utils.TextCodec;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class CsvReaderWriter {

	private static char detectDelimiter(String text, char delim1, char delim2) {
		char separator = delim1;

		// Detection is done by scanning the first 500 symbols in the text, look
		// at each position and update delimiter character counts.

		int len = Math.min(text.length(), 500);
		int delim1Count = 0;
		int delim2Count = 0;
		int tabCount = 0;
		for (int pos = 0; pos < len; pos++) {
			char ch = text.charAt(pos);
			if (ch == delim1) {
				delim1Count++;
			}

			if (ch == delim2) {
				delim2Count++;
			}

			if (ch == '\t') {
				tabCount++;
			}

			// skip over quoted sections
			if (ch == '"') {
				pos++;
				for (; pos < len; pos++) {
					ch = text.charAt(pos);
					if (ch != '"') {
						continue;
					}

					if (pos + 1 < len && text.charAt(pos + 1) == '"') {
						pos++;
						continue;
					}

					break;
				}
			}
		}

		// Tabs win only when strictly more frequent than both candidates, and the second candidate
		// needs more than twice the first's count. With ',' seen 3 times and ';' 7 times, 6 < 7
		// picks ';', while 4 ',' and 7 ';' keeps ','.
		if (tabCount > delim1Count && tabCount > delim2Count) {
			separator = '\t';
		} else if (delim1Count * 2 < delim2Count) {
			separator = delim2;
		}
		return separator;
	}

	public static BytesValue exportCsv(Context context, SheetHandle workBook,
			ExportOptions options) {
		BytesValue data = null;
		SheetModel sheet = workBook.getStyleAt(workBook.getSelected());
		if (sheet == null) {
			sheet = workBook.getStyleAt(0);
		}

		char listSeparator = ArchiveCodec.getListSeparator();
		StringBuilder buffer = new StringBuilder();
		writeRows(sheet, listSeparator, buffer);
		String text = buffer.toString();

		try {
			Locale locale = context.getResources().getConfiguration().locale;
			String encName = TextCodec.getEncodingName(locale);
			O2Log.d("CSVReaderWriter", "Writing CSV file with encoding: "
					+ encName);
			byte[] dataBuf = TextCodec.encode(text, encName);
			data = new BytesValue().setData(dataBuf);
		} catch (UnsupportedEncodingException ex) {
			// fallback only if it fails
			try {
				O2Log.d("CSVReaderWriter", "Falling back to encoding: "
						+ "ISO-8859-1");
				byte[] dataBuf = TextCodec.encode(text, "ISO-8859-1");
				data = new BytesValue().setData(dataBuf);
			} catch (UnsupportedEncodingException ex2) {
				// should never happen
			}
		}

		if (options.markChanged) {
			workBook.setChanged(true);
		}
		// Stays null if neither encoding succeeds.
		return data;
	}

	public static SheetHandle importCsv(Context context, BytesValue data,
			String documentName) {
		Locale locale = context.getResources().getConfiguration().locale;
		// An empty value decodes from a fresh empty array instead of whatever getData holds.
		byte[] buf = data.size() == 0 ? new byte[0] : data.getData();
		String text = TextCodec.decode(buf, 0, buf.length, locale);

		if (locale.getLanguage().equalsIgnoreCase("zh")) {
			// show yen signs as fullwidth yen signs in Chinese locales
			text = text.replace((char) 165, (char) 65509);
		}

		char listSeparator = ArchiveCodec.getListSeparator();
		char delim1 = listSeparator;
		// The second candidate is ';' when the list separator is ',' and ',' otherwise.
		char delim2 = listSeparator == ',' ? ';' : ',';
		char delimiter = detectDelimiter(text, delim1, delim2);

		// A leading "sep=" line overrides the detected delimiter.
		String prefix = "sep=";
		// Needs a delimiter at index 4 and a line break at index 5. For example, "sep=;\r\n1;2"
		// sets ';', cuts six characters to leave "\n1;2", and then drops the "\n".
		if (text.length() >= prefix.length()
				+ 2
				&& text.substring(0, prefix.length()).equalsIgnoreCase(
						prefix)
				&& (text.charAt(prefix.length() + 1) == '\r' || text
						.charAt(prefix.length() + 1) == '\n')) {
			delimiter = text.charAt(prefix.length() + 0);
			text = text.substring(prefix.length() + 2);

			// skip the second half of a "\r\n" line break
			if (text.startsWith("\n")) {
				text = text.substring(1);
			}
		}

		SheetHandle workBook = new SheetHandle();
		SheetModel sheet = workBook.createNewStyle(new MutableString(documentName));
		if (CsvLoader.load(sheet, new MutableString(text), delimiter)) {
			workBook.setChanged(true);
			return workBook;
		}

		// Null when CsvLoader rejects the text; on success the workbook is marked changed.
		return null;
	}

	public static SheetHandle parseCsv(String text) {
		// No delimiter detection or decoding happens here; the text goes straight to AnchorPlacer.
		return AnchorPlacer.createWorkbook(new MutableString(text));
	}

	public static void writeRows(SheetModel sheet, char delimiter,
			StringBuilder buffer) {
		int endRow = sheet.getUsedRowCount();
		int endCol = sheet.getMaxColumn();

		for (int rowNum = 0; rowNum < endRow; rowNum++) {
			for (int colNum = 0; colNum < endCol; colNum++) {
				// Each non-empty cell is quoted with its inner quotes doubled, missing or empty
				// cells write nothing, and the delimiter goes only between columns. So a row of a,
				// an empty cell and b"c with ',' becomes "a",,"b""c" followed by CRLF, and every
				// row, the last included, ends that way.
				if (sheet.getCell2(colNum, rowNum) != null) {
					MutableString value = sheet.getCellValue2(colNum, rowNum);
					if (ArchiveCodec.lengthOf2(value) > 0) {
						MutableString s2 = ArchiveCodec.replaceToken(value,
								"\"", "\"\"", true);
						buffer.append('"');
						buffer.append(s2.toString());
						buffer.append('"');
					}
				}

				if (colNum < endCol - 1) {
					buffer.append(delimiter);
				}
			}

			buffer.append("\r\n");
		}
	}

}
