/*
 * Converts formatting values between paired vocabularies: font vertical alignment, fill pattern,
 * underline, border style, and horizontal and vertical cell alignment. Each converter is a switch
 * that starts from a default and overwrites it only on a matching case. Any input without a case
 * keeps that default, so several pairs do not round-trip. All methods are static and share no
 * state, and applyStyle only passes the format list to the builder's initialize.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

public class StyleConverter extends BaseValue {
	/**
	 * Superscript gives 1 and subscript gives 2. Baseline and any other value keep 0. A null value
	 * makes the enum switch throw NullPointerException, as it does in every enum-switching method
	 * here.
	 */
	public static char toFontVertAlignCode(ValueTypes.FontVertAlign value) {
		int code = 0;
		switch (value) {
			case _fvt_subscript:
				code = 2;
				break;
			case _fvt_superscript:
				code = 1;
				break;

		}
		return (char) code;
	}

	/**
	 * Inverse of toFontVertAlignCode. Codes other than 0, 1 and 2, for example 5, fall back to
	 * baseline.
	 */
	public static ValueTypes.FontVertAlign fromFontVertAlignCode(char code) {
		ValueTypes.FontVertAlign value = ValueTypes.FontVertAlign._fvt_baseline;
		switch (code) {
			case 0:
				value = ValueTypes.FontVertAlign._fvt_baseline;
				break;
			case 1:
				value = ValueTypes.FontVertAlign._fvt_superscript;
				break;
			case 2:
				value = ValueTypes.FontVertAlign._fvt_subscript;
				break;

		}
		return value;
	}

	/**
	 * Each fill style maps to the pattern with the same shade and direction. FLSNULL and any style
	 * without a case give _spt_none.
	 */
	public static ValueTypes.FillPattern toFillPatternCode(XlsEnums.FillStyle value) {
		ValueTypes.FillPattern code = ValueTypes.FillPattern._spt_none;
		switch (value) {
			case FLSNULL:
				code = ValueTypes.FillPattern._spt_none;
				break;
			case FLSSOLID:
				code = ValueTypes.FillPattern._spt_solid;
				break;
			case FLSMEDGRAY:
				code = ValueTypes.FillPattern._spt_mediumGray;
				break;
			case FLSDKGRAY:
				code = ValueTypes.FillPattern._spt_darkGray;
				break;
			case FLSLTGRAY:
				code = ValueTypes.FillPattern._spt_lightGray;
				break;
			case FLSDKHOR:
				code = ValueTypes.FillPattern._spt_darkHorizontal;
				break;
			case FLSDKVER:
				code = ValueTypes.FillPattern._spt_darkVertical;
				break;
			case FLSDKDOWN:
				code = ValueTypes.FillPattern._spt_darkDown;
				break;
			case FLSDKUP:
				code = ValueTypes.FillPattern._spt_darkUp;
				break;
			case FLSDKGRID:
				code = ValueTypes.FillPattern._spt_darkGrid;
				break;
			case FLSDKTRELLIS:
				code = ValueTypes.FillPattern._spt_darkTrellis;
				break;
			case FLSLTHOR:
				code = ValueTypes.FillPattern._spt_lightHorizontal;
				break;
			case FLSLTVER:
				code = ValueTypes.FillPattern._spt_lightVertical;
				break;
			case FLSLTDOWN:
				code = ValueTypes.FillPattern._spt_lightDown;
				break;
			case FLSLTUP:
				code = ValueTypes.FillPattern._spt_lightUp;
				break;
			case FLSLTGRID:
				code = ValueTypes.FillPattern._spt_lightGrid;
				break;
			case FLSLTTRELLIS:
				code = ValueTypes.FillPattern._spt_lightTrellis;
				break;
			case FLSGRAY125:
				code = ValueTypes.FillPattern._spt_gray125;
				break;
			case FLSGRAY0625:
				code = ValueTypes.FillPattern._spt_gray0625;
				break;
		}
		return code;
	}

	/**
	 * The accounting variants use 33 and 34, which are 32 plus the single (1) or double (2) code.
	 * Every other value gives 0, and all results fit in a byte.
	 */
	public static byte toUnderlineCode(ValueTypes.UnderlineType value) {
		int code = 0;
		switch (value) {
			case _ut_single:
				code = 1;
				break;
			case _ut_single_accounting:
				code = 33;
				break;
			case _ut_double:
				code = 2;
				break;
			case _ut_double_accounting:
				code = 34;
				break;
		}
		return (byte) code;
	}

	/**
	 * Inverse of toUnderlineCode for 0, 1, 2, 33 and 34. Any other byte, negatives included, reads
	 * as none.
	 */
	public static ValueTypes.UnderlineType fromUnderlineCode(byte code) {
		ValueTypes.UnderlineType value = ValueTypes.UnderlineType._ut_none;
		switch (code) {
			case 0:
				value = ValueTypes.UnderlineType._ut_none;
				break;
			case 1:
				value = ValueTypes.UnderlineType._ut_single;
				break;
			case 33:
				value = ValueTypes.UnderlineType._ut_single_accounting;
				break;
			case 2:
				value = ValueTypes.UnderlineType._ut_double;
				break;
			case 34:
				value = ValueTypes.UnderlineType._ut_double_accounting;
				break;
		}
		return value;
	}

	/**
	 * Thin through slant-dash-dot map to 1 through 13 in the order listed. _BS_NONE and any style
	 * without a case give 0.
	 */
	public static int toBorderStyleCode(XlsEnums.BorderStyle value) {
		int code = 0;
		switch (value) {
			case _BS_THIN:
				code = 1;
				break;
			case _BS_MEDIUM:
				code = 2;
				break;
			case _BS_DASHED:
				code = 3;
				break;
			case _BS_DOTTED:
				code = 4;
				break;
			case _BS_THICK:
				code = 5;
				break;
			case _BS_DOUBLE:
				code = 6;
				break;
			case _BS_HAIR:
				code = 7;
				break;
			case _BS_MEDIUMDASHED:
				code = 8;
				break;
			case _BS_DASHDOT:
				code = 9;
				break;
			case _BS_MEDIUMDASHDOT:
				code = 10;
				break;
			case _BS_DASHDOTDOT:
				code = 11;
				break;
			case _BS_MEDIUMDASHDOTDOT:
				code = 12;
				break;
			case _BS_SLANTDASHDOT:
				code = 13;
				break;
		}
		return code;
	}

	/**
	 * Exact inverse of toBorderStyleCode for codes 0 to 13. Any other int, for example 14 or -1,
	 * gives _BS_NONE.
	 */
	public static XlsEnums.BorderStyle fromBorderStyleCode(int code) {
		XlsEnums.BorderStyle value = XlsEnums.BorderStyle._BS_NONE;
		switch (code) {
			case 0:
				value = XlsEnums.BorderStyle._BS_NONE;
				break;
			case 1:
				value = XlsEnums.BorderStyle._BS_THIN;
				break;
			case 2:
				value = XlsEnums.BorderStyle._BS_MEDIUM;
				break;
			case 3:
				value = XlsEnums.BorderStyle._BS_DASHED;
				break;
			case 4:
				value = XlsEnums.BorderStyle._BS_DOTTED;
				break;
			case 5:
				value = XlsEnums.BorderStyle._BS_THICK;
				break;
			case 6:
				value = XlsEnums.BorderStyle._BS_DOUBLE;
				break;
			case 7:
				value = XlsEnums.BorderStyle._BS_HAIR;
				break;
			case 8:
				value = XlsEnums.BorderStyle._BS_MEDIUMDASHED;
				break;
			case 9:
				value = XlsEnums.BorderStyle._BS_DASHDOT;
				break;
			case 10:
				value = XlsEnums.BorderStyle._BS_MEDIUMDASHDOT;
				break;
			case 11:
				value = XlsEnums.BorderStyle._BS_DASHDOTDOT;
				break;
			case 12:
				value = XlsEnums.BorderStyle._BS_MEDIUMDASHDOTDOT;
				break;
			case 13:
				value = XlsEnums.BorderStyle._BS_SLANTDASHDOT;
				break;
		}
		return value;
	}

	/**
	 * Any styling work happens inside builder.initialize. builder must be non-null or the call
	 * throws NullPointerException.
	 */
	public static void applyStyle(WorkbookBuilder builder, NodeList format, boolean book) {
		builder.initialize(format);
	}

	/**
	 * Both ALCNIL and ALCGEN become general. Every other listed alignment has its own kind, so
	 * only values without a case fall back to general.
	 */
	public static FunctionEnums.HorizAlignKind toCellHorizAlign(XlsEnums.CellHorizontalAlignment value) {
		FunctionEnums.HorizAlignKind code = FunctionEnums.HorizAlignKind._cf_ha_general;
		switch (value) {
			case ALCNIL:
				code = FunctionEnums.HorizAlignKind._cf_ha_general;
				break;
			case ALCGEN:
				code = FunctionEnums.HorizAlignKind._cf_ha_general;
				break;
			case ALCLEFT:
				code = FunctionEnums.HorizAlignKind._cf_ha_left;
				break;
			case ALCCTR:
				code = FunctionEnums.HorizAlignKind._cf_ha_center;
				break;
			case ALCRIGHT:
				code = FunctionEnums.HorizAlignKind._cf_ha_right;
				break;
			case ALCFILL:
				code = FunctionEnums.HorizAlignKind._cf_ha_fill;
				break;
			case ALCJUST:
				code = FunctionEnums.HorizAlignKind._cf_ha_justify;
				break;
			case ALCCONTCTR:
				code = FunctionEnums.HorizAlignKind._cf_ha_center_continuous;
				break;
			case ALCDIST:
				code = FunctionEnums.HorizAlignKind._cf_ha_distributed;
				break;
		}
		return code;
	}

	/**
	 * Only general, left, center and right have cases. Fill, justify, center-continuous and
	 * distributed all become ALCGEN, so ALCFILL goes to _cf_ha_fill and then back to ALCGEN.
	 */
	public static XlsEnums.CellHorizontalAlignment fromHorizAlignKind(FunctionEnums.HorizAlignKind value) {
		XlsEnums.CellHorizontalAlignment code = XlsEnums.CellHorizontalAlignment.ALCGEN;
		switch (value) {
			case _cf_ha_general:
				code = XlsEnums.CellHorizontalAlignment.ALCGEN;
				break;
			case _cf_ha_left:
				code = XlsEnums.CellHorizontalAlignment.ALCLEFT;
				break;
			case _cf_ha_center:
				code = XlsEnums.CellHorizontalAlignment.ALCCTR;
				break;
			case _cf_ha_right:
				code = XlsEnums.CellHorizontalAlignment.ALCRIGHT;
				break;
		}
		return code;
	}

	/**
	 * ALCVJUST and ALCVDIST have no kind of their own and become bottom, as does any value without
	 * a case.
	 */
	public static FunctionEnums.VertAlignKind toCellVertAlignKind(XlsEnums.CellVerticalAlignment value) {
		FunctionEnums.VertAlignKind code = FunctionEnums.VertAlignKind._cf_va_bottom;
		switch (value) {
			case ALCVTOP:
				code = FunctionEnums.VertAlignKind._cf_va_top;
				break;
			case ALCVCTR:
				code = FunctionEnums.VertAlignKind._cf_va_center;
				break;
			case ALCVBOT:
				code = FunctionEnums.VertAlignKind._cf_va_bottom;
				break;
			case ALCVJUST:
				code = FunctionEnums.VertAlignKind._cf_va_bottom;
				break;
			case ALCVDIST:
				code = FunctionEnums.VertAlignKind._cf_va_bottom;
				break;
		}
		return code;
	}

	/**
	 * Top, center and bottom convert back to the alignment they came from. Justify or distributed
	 * were turned into bottom on the way in, so they return as ALCVBOT.
	 */
	public static XlsEnums.CellVerticalAlignment fromVertAlignKind(FunctionEnums.VertAlignKind value) {
		XlsEnums.CellVerticalAlignment code = XlsEnums.CellVerticalAlignment.ALCVBOT;
		switch (value) {
			case _cf_va_top:
				code = XlsEnums.CellVerticalAlignment.ALCVTOP;
				break;
			case _cf_va_center:
				code = XlsEnums.CellVerticalAlignment.ALCVCTR;
				break;
			case _cf_va_bottom:
				code = XlsEnums.CellVerticalAlignment.ALCVBOT;
				break;
		}
		return code;
	}
}
