package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.o2.formula.datetime.CharAccumulator;
import com.valroro.datetime.DefaultTimePattern;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class BuiltinNumberFormats extends BaseValue {

	// Splits a format into its ';'-separated sections, skipping escaped characters and quoted text
	public static void splitSections(MutableString lpszFormat, NodeList groups) {
		CharAccumulator ssSection = new CharAccumulator();

		int nLen = ArchiveCodec.lengthOf2(lpszFormat);

		boolean bInTextSection = false;
		// A backslash outside quotes copies itself and the next character, so an escaped ';' or
		// '"' never splits or toggles quoting. A trailing backslash is kept as a plain character.
		for (int i = 0; i < nLen; ++i) {
			char ch = ArchiveCodec.charAt2(lpszFormat, i);
			if (!bInTextSection && ch == '\\' && (i < (nLen - 1))) {
				ssSection.append(ch);
				i++;
				ch = ArchiveCodec.charAt2(lpszFormat, i);
				ssSection.append(ch);
			} else {
				if (ch == '"') {
					ssSection.append(ch);
					bInTextSection = !bInTextSection;
				} else if (!bInTextSection && ch == ';') {
					TextBuilder ssSectionStr = ArchiveCodec.createBuilder();
					ArchiveCodec.appendAll(ssSectionStr, ssSection.toText(false));
					ArchiveCodec.addItem(groups, ssSectionStr, false);

					if (ssSection != null) ssSection.release();
					ssSection = new CharAccumulator();
				} else {
					ssSection.append(ch);
				}
			}
		}

		{
			TextBuilder ssSectionStr = ArchiveCodec.createBuilder();
			ArchiveCodec.appendAll(ssSectionStr, ssSection.toText(false));
			ArchiveCodec.addItem(groups, ssSectionStr, false);
		}
		// The last section is always added, so "" gives one empty section and "a;" gives "a" and
		// "".
		if (ssSection != null) ssSection.release();
	}
	
	public static void appendText(CellFormat2 fmt, MutableString lpszText) {
		fmt.getOutput().append(lpszText);
	}

	/**
	 * True only when "#,##" starts at nOffset.
	 */
	public static boolean isDigitGroupingPattern(MutableString str, int nOffset) {
		boolean bRet = false;

		int nPos = nOffset;
		if (ArchiveCodec.charAt2(str, nPos) == '#') {
			nPos++;
			if (ArchiveCodec.charAt2(str, nPos) == ',') {
				nPos++;
				if (ArchiveCodec.charAt2(str, nPos) == '#'
						&& ArchiveCodec.charAt2(str, nPos + 1) == '#') {
					bRet = true;
				}
			}
		}

		return bRet;
	}

	/**
	 * The operator is read at index 1 and 2, after one opening character. Only >, >=, <, <=, ==
	 * and != are recognized, and fCondition is set only when one matches.
	 */
	public static boolean parseCondition(MutableString str, MutableDouble fCondition, ValueTypes.ConditionListener optListener) {
		int nOffsetCond = 2;
		boolean bFound = false;
		if (ArchiveCodec.charAt2(str, 1) == '>') {
			if (ArchiveCodec.charAt2(str, 2) == '=') {
				if (optListener != null)
					optListener.onOperator(ValueTypes.ConditionOp._nfo_greater_than_or_equal);
				bFound = true;
			} else {
				if (optListener != null)
					optListener.onOperator(ValueTypes.ConditionOp._nfo_greater_than);
				bFound = true;
				// A one-character operator moves the value start back by one.
				nOffsetCond--;
			}
		} else if (ArchiveCodec.charAt2(str, 1) == '<') {
			if (ArchiveCodec.charAt2(str, 2) == '=') {
				if (optListener != null)
					optListener.onOperator(ValueTypes.ConditionOp._nfo_less_than_or_equal);
				bFound = true;
			} else {
				if (optListener != null)
					optListener.onOperator(ValueTypes.ConditionOp._nfo_less_than);
				bFound = true;
				nOffsetCond--;
			}
		} else if (ArchiveCodec.charAt2(str, 1) == '=' && ArchiveCodec.charAt2(str, 2) == '=') {
			if (optListener != null)
				optListener.onOperator(ValueTypes.ConditionOp._nfo_equal);
			bFound = true;
		} else if (ArchiveCodec.charAt2(str, 1) == '!' && ArchiveCodec.charAt2(str, 2) == '=') {
			if (optListener != null)
				optListener.onOperator(ValueTypes.ConditionOp._nfo_not_equal);
			bFound = true;
		} else
			bFound = false;

		if (bFound) {
			// The value starts right after the operator and loses its last character, e.g.
			// "[>=100]" gives 100 and "[>5]" gives 5.
			nOffsetCond++;

			TextBuilder sTmp = ArchiveCodec.substringFrom(str, nOffsetCond);
			// Drop the last character before reading the value
			ArchiveCodec.removeRange(sTmp, ArchiveCodec.lengthOf2((MutableString) sTmp) - 1, 1);
			if (fCondition != null)
				fCondition.set(sTmp.toDouble());
			if (sTmp != null) sTmp.release();
		}

		return bFound;
	}

	/**
	 * Matches by prefix and returns false for an unknown color, leaving eColor unchanged.
	 */
	public static boolean parseColor(MutableString str, ByteBuf eColor) {
		boolean bRet = true;
		if (ArchiveCodec.startsWithText(str, "[Red]")) {
			if (eColor != null)
				eColor.set(0xFF0000FF);
		} else if (ArchiveCodec.startsWithText(str, "[Blue]")) {
			if (eColor != null)
				eColor.set(0x0000FFFF);
		} else if (ArchiveCodec.startsWithText(str, "[Green]")) {
			if (eColor != null)
				eColor.set(0x00FF00FF);
		} else if (ArchiveCodec.startsWithText(str, "[Magenta]")) {
			if (eColor != null)
				eColor.set(0xFF00FFFF);
		} else if (ArchiveCodec.startsWithText(str, "[Cyan]")) {
			if (eColor != null)
				eColor.set(0x00FFFFFF);
		} else if (ArchiveCodec.startsWithText(str, "[Yellow]")) {
			if (eColor != null)
				eColor.set(0xFFFF00FF);
		} else if (ArchiveCodec.startsWithText(str, "[Black]")) {
			if (eColor != null)
				eColor.set(0x000000FF);
		} else if (ArchiveCodec.startsWithText(str, "[White]")) {
			if (eColor != null)
				eColor.set(0xFFFFFFFF);
		} else
			bRet = false;

		return bRet;
	}

	public static boolean parseColumnLetters(MutableString str, ByteBuf nColumn, BoolHolder bAbsolute) {
		boolean bRet = false;

		int nLen = ArchiveCodec.lengthOf2(str);
		if (nLen > 0) {
			if (bAbsolute != null)
				bAbsolute.set(false);

			int nNum = 0;

			// '$' is accepted only at index 0, so "$" alone or "A$B" fails.
			for (int i = 0; i < nLen; ++i) {
				char ch = ArchiveCodec.charAt2(str, i);
				if (i == 0 && ch == '$') {
					if (bAbsolute != null)
						bAbsolute.set(true);
				} else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
					nNum *= 26;
					if (ch >= 'a' && ch <= 'z') {
						nNum += (ch - 'a') + 1;
						bRet = true;
					} else if (ch >= 'A' && ch <= 'Z') {
						nNum += (ch - 'A') + 1;
						bRet = true;
					} else
						bRet = true;
				} else {
					bRet = false;
					break;
				}
			}

			if (bRet) {
				// Letters count from 1 ('A' = 1), so "AB" gives 28 and then 27 after this step.
				nNum--;
				if (nColumn != null)
					nColumn.set(nNum);
			}
		}

		return bRet;
	}

	public static boolean parseCellReference(MutableString str, ByteBuf nCol, ByteBuf nRow) {
		// The absolute flags are discarded.
		return parseCellReferenceFlags(str, nCol, nRow, new BoolHolder(false), new BoolHolder(false));
	}

	public static boolean parseCellReferenceFlags(MutableString str, ByteBuf nCol, ByteBuf nRow, BoolHolder bAbsCol, BoolHolder bAbsRow) {
		boolean bRet = false;

		int nLen = ArchiveCodec.lengthOf2(str);
		if (nLen > 0) {
			if (bAbsCol != null)
				bAbsCol.set(false);
			if (bAbsRow != null)
				bAbsRow.set(false);

			int nNum = 0;
			int nRowNum = 0;

			boolean bAlpha = true;
			bRet = true;
			for (int i = 0; i < nLen && bRet; ++i) {
				int ch = ArchiveCodec.charAt2(str, i);
				if (ch == '$') {
					// A '$' before any letter marks the column absolute. Once letters are read it
					// marks the row.
					if (nNum == 0) {
						if (bAbsCol != null)
							bAbsCol.set(true);
					} else {
						if (bAbsRow != null)
							bAbsRow.set(true);
					}
				} else if (bAlpha) {
					if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
						nNum *= 26;
						if (ch >= 'a' && ch <= 'z') {
							nNum += (ch - 'a') + 1;
						} else if (ch >= 'A' && ch <= 'Z') {
							nNum += (ch - 'A') + 1;
						}
					} else if (Character.isDigit((char) ch) && ch != '0') {
						bAlpha = false;
						nRowNum = ch - '0';
					} else
						bRet = false;
				} else {
					if (Character.isDigit((char) ch)) {
						nRowNum *= 10;
						nRowNum += (ch - '0');
					} else
						bRet = false;
				}
			}

			// "$B$12" gives column 1 and row 11, both absolute.
			if (bRet) {
				if (nNum > 0 && nRowNum > 0) {
					nNum--;
					nRowNum--;
				} else
					bRet = false;
			}

			// Both outputs are written even when parsing failed, holding partial values.
			if (nCol != null)
				nCol.set(nNum);
			if (nRow != null)
				nRow.set(nRowNum);
		}

		return bRet;
	}

	public static boolean parseCellRange(MutableString str, ByteBuf nColFirst, ByteBuf nRowFirst, ByteBuf nColLast, ByteBuf nRowLast) {
		BoolHolder bTmp = new BoolHolder(false);
		// One holder takes all four flags, since their values are discarded.
		return parseCellRangeFlags(str, nColFirst, nRowFirst, nColLast, nRowLast, bTmp, bTmp, bTmp, bTmp);
	}

	public static boolean parseCellRangeFlags(MutableString str, ByteBuf nColFirst, ByteBuf nRowFirst, ByteBuf nColLast, ByteBuf nRowLast, BoolHolder bAbsColFirst, BoolHolder bAbsRowFirst, BoolHolder bAbsColLast, BoolHolder bAbsRowLast) {
		boolean bRet = true;

		CellHolder sFirst = new CellHolder();
		CellHolder sLast = new CellHolder();
		if (ArchiveCodec.splitAt(str, ':', sFirst, sLast)) {
			MutableString sFirstStr = sFirst.detachString();
			MutableString sLastStr = sLast.detachString();

			if (!parseCellReferenceFlags(sFirstStr, nColFirst, nRowFirst, bAbsColFirst, bAbsRowFirst)
			|| !parseCellReferenceFlags(sLastStr, nColLast, nRowLast, bAbsColLast, bAbsRowLast))
				bRet = false;

			if (sFirstStr != null) sFirstStr.release();
			if (sLastStr != null) sLastStr.release();
		} else if (parseCellReferenceFlags(str, nColFirst, nRowFirst, bAbsColFirst, bAbsRowFirst)) {
			if (nColLast != null)
				nColLast.set(nColFirst.get());
			if (nRowLast != null)
				nRowLast.set(nRowFirst.get());

			if (bAbsColLast != null)
				bAbsColLast.set(bAbsColFirst.get());
			if (bAbsRowLast != null)
				bAbsRowLast.set(bAbsRowFirst.get());
		} else
			bRet = false;

		sFirst.clear();
		if (sFirst != null) sFirst.release();
		sLast.clear();
		if (sLast != null) sLast.release();

		return bRet;
	}

	/**
	 * Precision 2 returns 11 and leaves rValue unset. Any other precision returns -1 and sets
	 * rValue, e.g. 3 gives "0.000E+00". Zero or a negative value gives "0.E+00".
	 */
	public static int buildScientificFormat(int precision, CellHolder rValue) {
		// Precision 2 has its own built-in index
		if( precision == 2 )
			return 11;
		
		// Otherwise build "0." followed by one '0' per digit and "E+00"
		TextBuilder s;

		s = ArchiveCodec.builderOf("0.", false);
		for (int i = 0; i < precision; i++) {
			if (s == null)
				s = new TextBuilder();

			ArchiveCodec.appendChar(s, '0');
		}
		if (s == null)
			s = new TextBuilder();
		ArchiveCodec.appendString(s, new MutableString("E+00"));

		rValue.setValue(s);

		return -1;
	}

	public static int mapTimeFormatCode(MutableString sInputFormat, CellHolder rOutputFormat) {
		int nIndex = -1;
		
		DefaultTimePattern eTimePattern = ArchiveCodec.detectTimePattern(sInputFormat, false);
		switch (eTimePattern) {
		case _tft_h_mm_am_pm_:
			nIndex = 18;
			break;
		case _tft_h_mm_ss_am_pm_:
			nIndex = 19;
			break;
		case _tft_hh_mm_:
			nIndex = 20;
			break;
		case _tft_h_mm_ss_:
			nIndex = 21;
			break;
		case _tft_hhhh_mm_ss_:
			nIndex = 46;
			break;
		default:
			nIndex = -1;
			break;
		}

		// rOutputFormat is written only when no built-in index matched. Empty input uses the
		// default text.
		if (nIndex == -1) {
			rOutputFormat.setValue(BuiltinNumberFormats.dateFormatTokens(ArchiveCodec.isEmpty((MutableString)sInputFormat) ? ArchiveCodec.defaultText() : (MutableString)sInputFormat));
		}
		
		return nIndex;
	}

	public static MutableString toColumnName(int nCell) {
		CellHolder col = new CellHolder();
		
		// Expects a zero-based, non-negative index. 0 gives "A", 25 "Z", 26 "AA" and 701 "ZZ".
		ArchiveCodec.prependChar((CellHolder) col, (char)((nCell % 26) + 'A'));

		nCell /= 26;
		while (nCell > 0) {
			ArchiveCodec.prependChar((CellHolder) col, (char)(((nCell - 1) % 26) + 'A'));
			// Letters have no zero digit, so each higher place is shifted by one before dividing.
			nCell--;
			nCell /= 26;
		}

		MutableString str = col.toMutableString();
		
		if (col != null) col.release();
		
		return str;
	}

	public static MutableString buildDigitPlaceholders(int nSize, boolean bShowAsDate) {
		CellHolder dp = new CellHolder();
		
		// Stores nSize + 1, e.g. 4 gives "5", or "$5" when bShowAsDate is set.
		ArchiveCodec.appendInt((CellHolder) dp, nSize + 1, 0);

		if (bShowAsDate)
			ArchiveCodec.prependChar((CellHolder) dp, '$');
		
		return (MutableString) dp.getValue();
	}

}
