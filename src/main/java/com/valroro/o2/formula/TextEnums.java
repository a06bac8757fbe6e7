/*
 * Nested enums and out-parameter holders for text, paragraph, list, tab, placeholder and hyperlink
 * settings. Where an enum stores an int code, a static lookup scans values() for the first equal
 * code and returns a fixed default when none matches, so an unknown code and the default's own
 * code give the same constant. The holder classes each wrap one public mutable field, so a method
 * can hand back an enum value through an argument.
 */
package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with EngineTypes, FillEnums, ShapeTypes are
 * inherited from there, so each family stays one type.
 */
public interface TextEnums extends EngineTypes, FillEnums, ShapeTypes {
	/**
	 * Stores no numeric code, unlike the enums below; declaration order is its only order.
	 */
	enum Alignment {
		_na_left,
		_na_center,
		_na_end,
		_na_right,
		_na_both,
		_na_distribute,
		_na_highKashida,
		_na_lowKashida,
		_na_mediumKashida,
		_na_numTab,
		_na_start,
		_na_thaiDistribute
	}

	/**
	 * Each code equals the constant's position, but fromCode compares the stored code, so moving a
	 * constant does not change what a code maps to.
	 */
	enum BreakType {
		_sbt_continuous(0),
		_sbt_new_page(1),
		_sbt_even_page(2),
		_sbt_new_column(3),
		_sbt_odd_page(4);

		private final int code;

		BreakType(int code) {
			this.code = code;
		}

		public int toCode() {
			return code;
		}

		/** An unknown code gives _sbt_continuous. */
		public static BreakType fromCode(int code) {
			// Example: fromCode(3) returns _sbt_new_column; fromCode(9) matches nothing and
			// returns _sbt_continuous, whose toCode is 0, so an unknown code is not kept through a
			// round trip.
			for (BreakType each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return _sbt_continuous;
		}
	}

	enum CapsMode {
		_dcs_normal,
		_dcs_all_caps,
		_dcs_small_caps,
		/**
		 * A constant of its own; no lookup in this file produces it.
		 */
		_dcs_invalid
	}

	enum FieldType {
		_ft_toc,
		_ft_page_number,
		_ft_unknown,
		_ft_hyperlink,
		_ft_page_ref,
		_ft_ref,
		_ft_index
	}

	enum HandleType {
		_ht_adjustor,
		_ht_bottom_center,
		_ht_middle_left,
		_ht_middle_right,
		_ht_top_center,
		_ht_bottom_left,
		_ht_bottom_right,
		_ht_top_left,
		_ht_top_right
	}

	enum LinkType {
		_hyperlink_url,
		_hyperlink_none,
		_hyperlink_bookmark,
		_hyperlink_cell,
		_hyperlink_defined_name,
		_hyperlink_first_slide,
		_hyperlink_last_slide,
		_hyperlink_next_slide,
		_hyperlink_previous_slide,
		_hyperlink_specific_slide,
		_hyperlink_top
	}

	/**
	 * TextBody3.createParagraph picks only _pls_bulleted or _pls_none here, from the resolved
	 * bullet flag.
	 */
	enum ListType {
		_pls_none(0),
		_pls_bulleted(1),
		_pls_numbered(2);

		private final int value;

		ListType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** An unknown value gives _pls_none. */
		public static ListType fromValue(int value) {
			for (ListType each : values()) {
				if (each.value == value) {
					return each;
				}
			}
			return _pls_none;
		}
	}

	enum ParagraphAlignmentType {
		_ta_left(0),
		_ta_center(1),
		_ta_justified(2),
		_ta_right(3),
		_ta_distributed(4);

		private final int value;

		ParagraphAlignmentType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** An unknown value gives _ta_left. */
		public static ParagraphAlignmentType fromValue(int value) {
			// Example: fromValue(2) gives _ta_justified; fromValue(7) gives _ta_left, the same as
			// 0.
			for (ParagraphAlignmentType each : values()) {
				if (each.value == value) {
					return each;
				}
			}
			return _ta_left;
		}
	}

	/**
	 * Values 0 to 25 in declaration order.
	 */
	enum PlaceholderType {
		_st_master_date(0),
		_st_other(1),
		_st_master_notes_body(2),
		_st_notes_body(3),
		_st_master_footer(4),
		_st_master_slide_number(5),
		_st_slide_number(6),
		_st_master_title(7),
		_st_sub_title(8),
		_st_title(9),
		_st_master_body(10),
		_st_body(11),
		_st_master_center_title(12),
		_st_master_header(13),
		_st_master_sub_title(14),
		_st_center_title(15),
		_st_master_notes_slide_image(16),
		_st_notes_slide_image(17),
		_st_picture(18),
		_st_object(19),
		_st_clip_art(20),
		_st_graph(21),
		_st_media(22),
		_st_org_chart(23),
		_st_table(24),
		_st_vertical_title(25);

		private final int value;

		PlaceholderType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** An unknown value gives _st_master_date. */
		public static PlaceholderType fromValue(int value) {
			// An unknown value falls back to _st_master_date (0), not _st_other, so
			// fromValue(40).getValue() is 0.
			for (PlaceholderType each : values()) {
				if (each.value == value) {
					return each;
				}
			}
			return _st_master_date;
		}
	}

	enum ScriptStyle {
		_dsss_normal(0),
		_dsss_invalid(1),
		_dsss_subscript(2),
		_dsss_superscript(3);

		private final int value;

		ScriptStyle(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** An unknown value gives _dsss_invalid. */
		public static ScriptStyle fromValue(int value) {
			// The fallback _dsss_invalid has value 1, apart from _dsss_normal (0), so a bad value
			// stays visible: fromValue(-1) gives _dsss_invalid.
			for (ScriptStyle each : values()) {
				if (each.value == value) {
					return each;
				}
			}
			return _dsss_invalid;
		}
	}

	enum TabLeaderType {
		_tslt_none(0),
		_tslt_dashes(1),
		_tslt_dots(2),
		_tslt_line(3);

		private final int code;

		TabLeaderType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/** An unknown code gives _tslt_none. */
		public static TabLeaderType fromCode(int code) {
			// Example: fromCode(2) gives _tslt_dots; fromCode(5) gives _tslt_none.
			for (TabLeaderType each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return _tslt_none;
		}
	}

	enum TabStopType {
		_tst_left(0),
		_tst_bar(1),
		_tst_right(2),
		_tst_center(3),
		_tst_decimal(4);

		private final int code;

		TabStopType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/** An unknown code gives _tst_left. */
		public static TabStopType fromCode(int code) {
			// Example: fromCode(4) gives _tst_decimal; fromCode(5) gives _tst_left, the same as 0.
			for (TabStopType each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return _tst_left;
		}
	}

	/**
	 * One constant only; TextLayoutEnums, which extends this interface, declares its own
	 * TextAlignment and FillType, and those names hide these inside it.
	 */
	enum TextAlignment {
		Tx_ALIGNCenter
	}

	enum TextKind {
		_watermark_text
	}

	enum TextType {
		Tx_TYPE_BODY,
		Tx_TYPE_CENTERBODY,
		Tx_TYPE_CENTERTITLE,
		Tx_TYPE_HALFBODY,
		Tx_TYPE_QUARTERBODY,
		Tx_TYPE_TITLE,
		Tx_TYPE_OTHER
	}

	/**
	 * Nineteen constants with values 0 to 18; _dus_invalid is 1.
	 */
	enum UnderlineStyle {
		_dus_none(0),
		_dus_invalid(1),
		_dus_single(2),
		_dus_words(3),
		_dus_wavydouble(4),
		_dus_dashdotdotheavy(5),
		_dus_dashdotheavy(6),
		_dus_dashed(7),
		_dus_dashedheavy(8),
		_dus_dashlong(9),
		_dus_dashlongheavy(10),
		_dus_dot_dash(11),
		_dus_dot_dot_dash(12),
		_dus_dotted(13),
		_dus_dottedheavy(14),
		_dus_double(15),
		_dus_thick(16),
		_dus_wave(17),
		_dus_wavyheavy(18);

		private final int value;

		UnderlineStyle(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** An unknown value gives _dus_invalid. */
		public static UnderlineStyle fromValue(int value) {
			// A value outside 0 to 18 gives _dus_invalid rather than _dus_none.
			for (UnderlineStyle each : values()) {
				if (each.value == value) {
					return each;
				}
			}
			return _dus_invalid;
		}
	}

	enum WatermarkType {
		_watermark_image,
		_watermark_none,
		_watermark_text
	}

	/** Out-parameter holding one ParagraphAlignmentType. */
	class ParagraphAlignmentHolder {
		public ParagraphAlignmentType value;

		/**
		 * The only constructor takes the starting value; null is accepted and get returns it until
		 * set is called.
		 */
		public ParagraphAlignmentHolder(ParagraphAlignmentType value) {
			this.value = value;
		}

		public ParagraphAlignmentType get() {
			return value;
		}

		public void set(ParagraphAlignmentType value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one Alignment. */
	class AlignmentHolder {
		/**
		 * No constructor is declared, so the field starts null and get returns null until set.
		 */
		public Alignment value;

		public Alignment get() {
			return value;
		}

		public void set(Alignment value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one CapsMode. */
	class CapsHolder {
		public CapsMode value;

		/**
		 * Leaves value null until a setter runs.
		 */
		public CapsHolder() {
		}

		public CapsHolder(CapsMode value) {
			this.value = value;
		}

		public CapsMode get() {
			return value;
		}

		/**
		 * Same field as get; the get/getValue and set/setValue pairs are interchangeable.
		 */
		public CapsMode getValue() {
			return value;
		}

		public void set(CapsMode value) {
			this.value = value;
		}

		public void setValue(CapsMode value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one ScriptStyle. */
	class ScriptHolder {
		public ScriptStyle value;

		public ScriptHolder() {
		}

		public ScriptHolder(ScriptStyle value) {
			this.value = value;
		}

		public ScriptStyle get() {
			return value;
		}

		/**
		 * Same field as get; either getter or setter pair works.
		 */
		public ScriptStyle getValue() {
			return value;
		}

		public void set(ScriptStyle value) {
			this.value = value;
		}

		public void setValue(ScriptStyle value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one UnderlineStyle. */
	class UnderlineHolder {
		public UnderlineStyle value;

		public UnderlineHolder() {
		}

		public UnderlineHolder(UnderlineStyle value) {
			this.value = value;
		}

		public UnderlineStyle get() {
			return value;
		}

		/**
		 * Same field as get; either getter or setter pair works.
		 */
		public UnderlineStyle getValue() {
			return value;
		}

		public void set(UnderlineStyle value) {
			this.value = value;
		}

		public void setValue(UnderlineStyle value) {
			this.value = value;
		}
	}
}
