/*
 * Collects the enumerations used by the record classes. Twelve of them tie each constant to an int
 * code and offer fromValue, which scans values() in declaration order and returns the first
 * constant whose code matches, or that enum's DEFAULT_VALUE when none does. getValue returns the
 * code for writing. XlsActionType and CellType carry no codes, and SheetKind stores codes it never
 * exposes.
 */
package com.valroro.o2.formula;

/**
 * A holder for nested enums only; it has no fields or methods of its own.
 */
public class XlsEnums {

	/**
	 * Carries no numeric code and no fromValue.
	 */
	public enum XlsActionType {
		_xls_action_move_cells,
		_xls_action_new_sheet,
		_xls_action_delete_sheet,
		_xls_action_move_sheet,
		_xls_action_rename_sheet
	}



	/**
	 * The codes are sparse, so fromValue of an unlisted code such as 8 returns _boolerr_null,
	 * which cannot be told apart from a real 0.
	 */
	public enum BoolErrorValue {
		_boolerr_null(0),
		_boolerr_div0(7),
		_boolerr_value(15),
		_boolerr_ref(23),
		_boolerr_name(29),
		_boolerr_num(36),
		_boolerr_na(42),
		_boolerr_getting_data(43);

		/**
		 * The code that getValue returns and fromValue matches.
		 */
		private final int value;

		private BoolErrorValue(int value) {
			this.value = value;
		}

		private static BoolErrorValue DEFAULT_VALUE = _boolerr_null;

		/**
		 * @param value
		 * - value to find
		 * @return BoolErrorValue | DEFAULT_VALUE
		 */
		public static BoolErrorValue fromValue(int value) {
			BoolErrorValue result = DEFAULT_VALUE;
			// values() returns a new array on each call, so each lookup costs one array copy plus
			// a scan of eight constants.
			for (BoolErrorValue each : BoolErrorValue.values()) {
				// Codes are unique within this enum, so the first match is the only one, and
				// breaking out skips the remaining constants.
				if (each.getValue() == value) {
					result = each;
					break;
				}
			}
			return result;
		}

		/**
		 * @return int
		 */
		public int getValue() {
			return value;
		}
	}



	/**
	 * Stores a code for each constant but has no getValue or fromValue, so the code cannot be read
	 * outside the enum.
	 */
	public enum SheetKind {
		_xls_worksheet(0),
		_xls_dialogsheet(1),
		_xls_chartsheet(2),
		_xls_macrosheet(3);

		private final int value;

		private SheetKind(int value) {
			this.value = value;
		}
	}



	/**
	 * Codes 3 to 5 are unused, so fromValue maps them to _st_worksheet.
	 */
	public enum SheetType {
		_st_worksheet(0),
		_st_macro_sheet(1),
		_st_chart(2),
		_st_vb_module(6);

		private final int value;

		private SheetType(int value) {
			this.value = value;
		}

		private static SheetType DEFAULT_VALUE = _st_worksheet;

		/**
		 * @param value
		 * - value to find
		 * @return SheetType | DEFAULT_VALUE
		 */
		public static SheetType fromValue(int value) {
			SheetType result = DEFAULT_VALUE;
			for (SheetType each : SheetType.values()) {
				if (each.getValue() == value) {
					result = each;
					break;
				}
			}
			return result;
		}

		/**
		 * @return int
		 */
		public int getValue() {
			return value;
		}
	}



	/**
	 * Codes 0 to 2 are contiguous; anything else reads as _hs_visible.
	 */
	public enum HiddenState {
		_hs_visible(0),
		_hs_hidden(1),
		_hs_very_hidden(2);

		private final int value;

		private HiddenState(int value) {
			this.value = value;
		}

		private static HiddenState DEFAULT_VALUE = _hs_visible;

		/**
		 * @param value
		 * - value to find
		 * @return HiddenState | DEFAULT_VALUE
		 */
		public static HiddenState fromValue(int value) {
			HiddenState result = DEFAULT_VALUE;
			for (HiddenState each : HiddenState.values()) {
				if (each.getValue() == value) {
					result = each;
					break;
				}
			}
			return result;
		}

		/**
		 * @return int
		 */
		public int getValue() {
			return value;
		}
	}



	/**
	 * Codes 2, 3 and 12 are unused; fromValue(12) yields xfextRGBForeColor, whose getValue is 0,
	 * so a lookup followed by a write-back changes the code.
	 */
	public enum ExtendedFormatType {
		xfextRGBForeColor(0),
		xfextRGBBackColor(1),
		xfextForeColor(4),
		xfextBackColor(5),
		xfextGradientTint(6),
		xfextBorderColorTop(7),
		xfextBorderColorBottom(8),
		xfextBorderColorLeft(9),
		xfextBorderColorRight(10),
		xfextBorderColorDiag(11),
		xfextTextColor(13),
		xfextFontScheme(14),
		xfextIndent(15);

		private final int value;

		private ExtendedFormatType(int value) {
			this.value = value;
		}

		private static ExtendedFormatType DEFAULT_VALUE = xfextRGBForeColor;

		/**
		 * @param value
		 * - value to find
		 * @return ExtendedFormatType | DEFAULT_VALUE
		 */
		public static ExtendedFormatType fromValue(int value) {
			ExtendedFormatType result = DEFAULT_VALUE;
			for (ExtendedFormatType each : ExtendedFormatType.values()) {
				if (each.getValue() == value) {
					result = each;
					break;
				}
			}
			return result;
		}

		/**
		 * @return int
		 */
		public int getValue() {
			return this.value;
		}
	}



	/**
	 * The default _ss_globals has code 5, so fromValue(0) returns it and getValue then gives 5,
	 * not 0.
	 */
	public enum SheetStreamType {
		_ss_globals(5),
		_ss_vb_module(6),
		_ss_worksheet(16),
		_ss_chart(32),
		_ss_macro_sheet(64),
		_ss_workspace_file(256);

		private final int value;

		private SheetStreamType(int value) {
			this.value = value;
		}

		private static SheetStreamType DEFAULT_VALUE = _ss_globals;

		/**
		 * @param value
		 * - value to find
		 * @return SheetStreamType | DEFAULT_VALUE
		 */
		public static SheetStreamType fromValue(int value) {
			SheetStreamType result = DEFAULT_VALUE;
			for (SheetStreamType each : SheetStreamType.values()) {
				if (each.getValue() == value) {
					result = each;
					break;
				}
			}
			return result;
		}

		/**
		 * @return int
		 */
		public int getValue() {
			return value;
		}
	}



	/**
	 * ALCNIL's code is a char 0xFF widened to the int 255. A signed byte 0xFF passed as -1 matches
	 * nothing and still falls back to ALCNIL, as does an unlisted code such as 8.
	 */
	public enum CellHorizontalAlignment {
		ALCNIL((char) 0xFF),
		ALCGEN(0),
		ALCLEFT(1),
		ALCCTR(2),
		ALCRIGHT(3),
		ALCFILL(4),
		ALCJUST(5),
		ALCCONTCTR(6),
		ALCDIST(7);

		private final int value;

		private CellHorizontalAlignment(int value) {
			this.value = value;
		}

		/**
		 * Unlike most enums here, the fallback is not the zero code: fromValue(0) gives ALCGEN,
		 * but an unmatched value gives ALCNIL.
		 */
		private static CellHorizontalAlignment DEFAULT_VALUE = ALCNIL;

		/**
		 * @param value
		 * - value to find
		 * @return CellHorizontalAlignment | DEFAULT_VALUE
		 */
		public static CellHorizontalAlignment fromValue(int value) {
			CellHorizontalAlignment result = DEFAULT_VALUE;
			for (CellHorizontalAlignment each : CellHorizontalAlignment.values()) {
				if (each.getValue() == value) {
					result = each;
					break;
				}
			}
			return result;
		}

		/**
		 * @return int
		 */
		public int getValue() {
			return this.value;
		}
	}



	/**
	 * Codes 0 to 4 are contiguous; unlisted codes read as ALCVTOP.
	 */
	public enum CellVerticalAlignment {
		ALCVTOP(0),
		ALCVCTR(1),
		ALCVBOT(2),
		ALCVJUST(3),
		ALCVDIST(4);

		private final int value;


		private CellVerticalAlignment(int value) {
			this.value = value;
		}

		private static CellVerticalAlignment DEFAULT_VALUE = ALCVTOP;

		/**
		 * @param value
		 * - value to find
		 * @return CellVerticalAlignment | DEFAULT_VALUE
		 */
		public static CellVerticalAlignment fromValue(int value) {
			CellVerticalAlignment result = DEFAULT_VALUE;
			for (CellVerticalAlignment each : CellVerticalAlignment.values()) {
				if (each.getValue() == value) {
					result = each;
					break;
				}
			}
			return result;
		}

		/**
		 * @return int
		 */
		public int getValue() {
			return this.value;
		}
	}



	/**
	 * Codes 0 to 2; anything else reads as READING_ORDER_CONTEXT.
	 */
	public enum ReadingOrder {
		READING_ORDER_CONTEXT(0),
		READING_ORDER_LTR(1),
		READING_ORDER_RTL(2);

		private final int value;

		private ReadingOrder(int value) {
			this.value = value;
		}

		private static ReadingOrder DEFAULT_VALUE = READING_ORDER_CONTEXT;

		/**
		 * @param value
		 * - value to find
		 * @return ReadingOrder | DEFAULT_VALUE
		 */
		public static ReadingOrder fromValue(int value) {
			ReadingOrder result = DEFAULT_VALUE;
			for (ReadingOrder each : ReadingOrder.values()) {
				if (each.getValue() == value) {
					result = each;
					break;
				}
			}
			return result;
		}

		/**
		 * @return int
		 */
		public int getValue() {
			return this.value;
		}
	}



	/**
	 * RevisionPositionRecord reads its position byte through this enum's fromValue; codes run 0 to
	 * 3, with REVTPNNBOTRIGHT as the fallback.
	 */
	public enum RevisionPosition {
		REVTPNNBOTRIGHT(0),
		REVTPNNTOPRIGHT(1),
		REVTPNNBOTLEFT(2),
		REVTPNNTOPLEFT(3);

		private final int value;

		private RevisionPosition(int value) {
			this.value = value;
		}

		private static RevisionPosition DEFAULT_VALUE = REVTPNNBOTRIGHT;

		/**
		 * @param value
		 * - value to find
		 * @return RevisionPosition | DEFAULT_VALUE
		 */
		public static RevisionPosition fromValue(int value) {
			RevisionPosition result = DEFAULT_VALUE;
			for (RevisionPosition each : RevisionPosition.values()) {
				if (each.getValue() == value) {
					result = each;
					break;
				}
			}
			return result;
		}

		/**
		 * @return int
		 */
		public int getValue() {
			return this.value;
		}
	}



	/**
	 * Like XlsActionType, it has no codes and no lookup.
	 */
	public enum CellType {
		_xls_cell_blank,
		_xls_cell_boolerr,
		_xls_cell_label,
		_xls_cell_number,
		_xls_cell_rk,
		_xls_cell_formula
	}



	/**
	 * Nineteen contiguous codes from 0x00 to 0x12; anything above, such as 0x13, reads as FLSNULL.
	 */
	public enum FillStyle {
		FLSNULL(0x00),
		FLSSOLID(0x01),
		FLSMEDGRAY(0x02),
		FLSDKGRAY(0x03),
		FLSLTGRAY(0x04),
		FLSDKHOR(0x05),
		FLSDKVER(0x06),
		FLSDKDOWN(0x07),
		FLSDKUP(0x08),
		FLSDKGRID(0x09),
		FLSDKTRELLIS(0x0A),
		FLSLTHOR(0x0B),
		FLSLTVER(0x0C),
		FLSLTDOWN(0x0D),
		FLSLTUP(0x0E),
		FLSLTGRID(0x0F),
		FLSLTTRELLIS(0x10),
		FLSGRAY125(0x11),
		FLSGRAY0625(0x12);

		private final int value;

		private FillStyle(int value) {
			this.value = value;
		}

		private static FillStyle DEFAULT_VALUE = FLSNULL;

		/**
		 * @param value
		 * - value to find
		 * @return FillStyle | DEFAULT_VALUE
		 */
		public static FillStyle fromValue(int value) {
			FillStyle result = DEFAULT_VALUE;
			for (FillStyle each : FillStyle.values()) {
				if (each.getValue() == value) {
					result = each;
					break;
				}
			}
			return result;
		}

		/**
		 * @return int
		 */
		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Codes 0 to 3; unlisted codes read as xclrAuto.
	 */
	public enum ColorIndexType {
		xclrAuto(0),
		xclrIndexed(1),
		xclrRGB(2),
		xclrThemed(3);

		private final int value;

		private ColorIndexType(int value) {
			this.value = value;
		}

		private static ColorIndexType DEFAULT_VALUE = ColorIndexType.xclrAuto;

		/**
		 * @param value
		 * - value to find
		 * @return ColorIndexType | DEFAULT_VALUE
		 */
		public static ColorIndexType fromValue(int value) {
			ColorIndexType result = DEFAULT_VALUE;
			for (ColorIndexType each : ColorIndexType.values()) {
				if (each.getValue() == value) {
					result = each;
					break;
				}
			}
			return result;
		}

		/**
		 * @return int
		 */
		public int getValue() {
			return this.value;
		}
	}


	/**
	 * Fourteen contiguous codes from 0x0000 to 0x000D; anything else reads as _BS_NONE.
	 */
	public enum BorderStyle {
		_BS_NONE(0x0000),
		_BS_THIN(0x0001),
		_BS_MEDIUM(0x0002),
		_BS_DASHED(0x0003),
		_BS_DOTTED(0x0004),
		_BS_THICK(0x0005),
		_BS_DOUBLE(0x0006),
		_BS_HAIR(0x0007),
		_BS_MEDIUMDASHED(0x0008),
		_BS_DASHDOT(0x0009),
		_BS_MEDIUMDASHDOT(0x000A),
		_BS_DASHDOTDOT(0x000B),
		_BS_MEDIUMDASHDOTDOT(0x000C),
		_BS_SLANTDASHDOT(0x000D);

		private final int value;

		private BorderStyle(int value) {
			this.value = value;
		}

		private static BorderStyle DEFAULT_VALUE = _BS_NONE;

		/**
		 * @param value
		 * - value to find
		 * @return BorderStyle | DEFAULT_VALUE
		 */
		public static BorderStyle fromValue(int value) {
			BorderStyle result = DEFAULT_VALUE;
			for (BorderStyle each : BorderStyle.values()) {
				if (each.getValue() == value) {
					result = each;
					break;
				}
			}
			return result;
		}

		/**
		 * @return int
		 */
		public int getValue() {
			return this.value;
		}
	}
}
