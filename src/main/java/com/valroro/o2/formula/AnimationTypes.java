/*
 * Declares enums for the text and drawing model, two of which (ShapeType, ValueKind) carry fixed
 * integer codes with a reverse lookup that falls back to a default constant, plus two small
 * mutable holders for handing a value out of a call. Implementing types also reach the nested
 * types of DrawingEnums and EditorConstants through the extends clause. A constant name may recur
 * in another enum, as _ed_parent_document does in Kind and DocumentParentType, but the two are
 * distinct values of distinct types.
 */
package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with DrawingEnums, EditorConstants are
 * inherited from there, so each family stays one type.
 */
public interface AnimationTypes extends DrawingEnums, EditorConstants {
	enum DocumentParentType {
		_ed_parent_document,
		_ed_parent_non_document
	}

	enum Kind {
		_ed_parent_document
	}

	enum LineStyle {
		_dss_none,
		_dss_single,
		_dss_double,
		_dss_invalid
	}

	enum NumberFormat {
		_dlt_undefined,
		_dlt_bullet,
		_dlt_none
	}

	/**
	 * Starts with the same three constants as NumberFormat in the same order, so ordinals 0 to 2
	 * agree between the two enums.
	 */
	enum NumberFormat2 {
		_dlt_undefined,
		_dlt_bullet,
		_dlt_none,
		_dlt_decimal,
		_dlt_aiueo,
		_dlt_aiueoFullWidth,
		_dlt_arabicAbjad,
		_dlt_arabicAlpha,
		_dlt_bahtText,
		_dlt_cardinalText,
		_dlt_chicago,
		_dlt_chineseCounting,
		_dlt_chineseCountingThousand,
		_dlt_chineseLegalSimplified,
		_dlt_chosung,
		_dlt_custom,
		_dlt_decimalEnclosedCircle,
		_dlt_decimalEnclosedCircleChinese,
		_dlt_decimalEnclosedFullstop,
		_dlt_decimalEnclosedParen,
		_dlt_decimalFullWidth,
		_dlt_decimalFullWidth2,
		_dlt_decimalHalfWidth,
		_dlt_decimalZero,
		_dlt_dollarText,
		_dlt_ganada,
		_dlt_hebrew1,
		_dlt_hebrew2,
		_dlt_hex,
		_dlt_hindiConsonants,
		_dlt_hindiCounting,
		_dlt_hindiNumbers,
		_dlt_hindiVowels,
		_dlt_ideographDigital,
		_dlt_ideographEnclosedCircle,
		_dlt_ideographLegalTraditional,
		_dlt_ideographTraditional,
		_dlt_ideographZodiac,
		_dlt_ideographZodiacTraditional,
		_dlt_iroha,
		_dlt_irohaFullWidth,
		_dlt_japaneseCounting,
		_dlt_japaneseDigitalTenThousand,
		_dlt_japaneseLegal,
		_dlt_koreanCounting,
		_dlt_koreanDigital,
		_dlt_koreanDigital2,
		_dlt_koreanLegal,
		_dlt_lowerLetter,
		_dlt_lowerRoman,
		_dlt_numberInDash,
		_dlt_ordinal,
		_dlt_ordinalText,
		_dlt_russianLower,
		_dlt_russianUpper,
		_dlt_taiwaneseCounting,
		_dlt_taiwaneseCountingThousand,
		_dlt_taiwaneseDigital,
		_dlt_thaiCounting,
		_dlt_thaiLetters,
		_dlt_thaiNumbers,
		_dlt_upperLetter,
		_dlt_upperRoman,
		_dlt_vietnameseCounting,
		_dlt_custom_00001,
		_dlt_custom_0001,
		_dlt_custom_001
	}

	enum ShapeType {
		_named_style_invalid(0),
		_named_style_character(1),
		_named_style_paragraph(2),
		_named_style_table(3);

		private final int code;

		ShapeType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/** An unknown code gives _named_style_invalid. */
		public static ShapeType fromCode(int code) {
			// Linear scan over values(), which returns a fresh copy of the constant array on each
			// call; lookup goes by code rather than ordinal, so reordering the constants would not
			// change what a code maps to.
			for (ShapeType each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return _named_style_invalid;
		}
	}

	enum StyleParent {
		_character_style_parent_character,
		_character_style_parent_paragraph,
		_character_style_parent_table,
		_character_style_parent_defaults
	}

	/**
	 * Declared in a different order from ShapeType's codes, for example _named_style_character has
	 * ordinal 0 here but code 1 in ShapeType, so values cannot be carried between the two enums by
	 * ordinal or code.
	 */
	enum StyleType {
		_named_style_character,
		_named_style_invalid,
		_named_style_list,
		_named_style_paragraph,
		_named_style_table
	}

	enum UnderlineKind {
		_dus_none,
		_dus_dashdotdotheavy,
		_dus_dashdotheavy,
		_dus_dashed,
		_dus_dashedheavy,
		_dus_dashlong,
		_dus_dashlongheavy,
		_dus_dot_dash,
		_dus_dot_dot_dash,
		_dus_dotted,
		_dus_dottedheavy,
		_dus_double,
		_dus_invalid,
		_dus_single,
		_dus_thick,
		_dus_wave,
		_dus_wavydouble,
		_dus_wavyheavy,
		_dus_words
	}

	/**
	 * Codes run from 0 to 37 in declaration order, so each code equals the constant's ordinal.
	 */
	enum ValueKind {
		_dspt_nil(0),
		_dspt_clear(1),
		_dspt_diagCross(2),
		_dspt_diagStripe(3),
		_dspt_horzCross(4),
		_dspt_horzStripe(5),
		_dspt_pct10(6),
		_dspt_pct12(7),
		_dspt_pct15(8),
		_dspt_pct20(9),
		_dspt_pct25(10),
		_dspt_pct30(11),
		_dspt_pct35(12),
		_dspt_pct37(13),
		_dspt_pct40(14),
		_dspt_pct45(15),
		_dspt_pct5(16),
		_dspt_pct50(17),
		_dspt_pct55(18),
		_dspt_pct60(19),
		_dspt_pct62(20),
		_dspt_pct65(21),
		_dspt_pct70(22),
		_dspt_pct75(23),
		_dspt_pct80(24),
		_dspt_pct85(25),
		_dspt_pct87(26),
		_dspt_pct90(27),
		_dspt_pct95(28),
		_dspt_reverseDiagStripe(29),
		_dspt_solid(30),
		_dspt_thinDiagCross(31),
		_dspt_thinDiagStripe(32),
		_dspt_thinHorzCross(33),
		_dspt_thinHorzStripe(34),
		_dspt_thinReverseDiagStripe(35),
		_dspt_thinVertStripe(36),
		_dspt_vertStripe(37);

		private final int code;

		ValueKind(int code) {
			this.code = code;
		}

		/** An unknown code gives _dspt_nil. */
		public static ValueKind fromCode(int code) {
			for (ValueKind each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return _dspt_nil;
		}

		/**
		 * Masks to the low eight bits, so a signed byte widened to int is read as unsigned: -1
		 * becomes 255, which matches no code and yields _dspt_nil, while 0x101 becomes 1 and
		 * yields _dspt_clear.
		 */
		public static ValueKind fromByte(int code) {
			return fromCode(code & 0xFF);
		}

		public int getCode() {
			return code;
		}
	}

	/** Receives the value kind a reader finds; getValue gives the last one, or the start value. */
	class ValueListener {
		/**
		 * Holds the constructor's value until accept is first called; accept overwrites it without
		 * any check, so a null is stored as well.
		 */
		private ValueKind value;

		public ValueListener(ValueKind value) {
			this.value = value;
		}

		public void accept(ValueKind value) {
			this.value = value;
		}

		public ValueKind getValue() {
			return value;
		}
	}

	/** Out-parameter holding one LineStyle. */
	class LineStyleHolder {
		/**
		 * The no-argument constructor leaves this null; get and getValue, and set and setValue,
		 * each read or write this same field.
		 */
		public LineStyle value;

		public LineStyleHolder() {
		}

		public LineStyleHolder(LineStyle value) {
			this.value = value;
		}

		public LineStyle get() {
			return value;
		}

		public LineStyle getValue() {
			return value;
		}

		public void set(LineStyle value) {
			this.value = value;
		}

		public void setValue(LineStyle value) {
			this.value = value;
		}
	}
}
