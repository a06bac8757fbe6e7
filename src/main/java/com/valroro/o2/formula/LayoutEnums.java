/*
 * Declares layout enum families as nested enums of one interface that also inherits the members of
 * three other interfaces, so one name reaches them all. Nested enums of an interface are
 * implicitly public and static, and each is its own type. A constant name repeated across
 * families, such as _dhrt_column in three of them, therefore never clashes. Only SpacingUnit
 * carries an explicit code and a lookup; the others have just their names and declaration order.
 */
package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with LayerPlacement, DocumentEnums, DrawingTypes are
 * inherited from there, so each family stays one type.
 */
public interface LayoutEnums extends com.valroro.o2.document.LayerPlacement, DocumentEnums, DrawingTypes {
	enum BorderKind {
		_dpbot_page,
		_dpbot_none
	}

	/**
	 * A single constant with ordinal 0. Its namesake in WidthMode is a different type, where it
	 * has ordinal 1.
	 */
	enum BorderWidth {
		_dtp_width_none
	}

	enum DropCapType {
		_ddct_none,
		_ddct_drop,
		_ddct_margin
	}

	enum HeightRule {
		_dhrt_auto,
		_dhrt_atLeast,
		_dhrt_exact
	}

	enum HorizontalAlign {
		_dha_center,
		_dha_inside,
		_dha_left,
		_dha_outside,
		_dha_right,
		_dha_absolute,
		_dha_percentage,
		_dha_invalid
	}

	enum HorizontalPosition {
		_dtp_horz_position_center,
		_dtp_horz_position_inside,
		_dtp_horz_position_left,
		_dtp_horz_position_none,
		_dtp_horz_position_outside,
		_dtp_horz_position_right
	}

	enum HorizontalRelation {
		_dhrt_margin,
		_dhrt_column,
		_dhrt_leftMargin,
		_dhrt_page
	}

	enum HorizontalRelative {
		_dhrt_column,
		_dhrt_page,
		_dhrt_character,
		_dhrt_leftMargin,
		_dhrt_margin
	}

	enum HorizontalRelativeFrom {
		_dhrt_column,
		_dhrt_insideMargin,
		_dhrt_leftMargin,
		_dhrt_margin,
		_dhrt_outsideMargin,
		_dhrt_page,
		_dhrt_rightMargin,
		_dhrt_character,
		_dhrt_invalid
	}

	/**
	 * Same six names in the same order as HorizontalPosition, but a separate type, so a value
	 * passes between the two only by name() or ordinal().
	 */
	enum HorzPositionAlign {
		_dtp_horz_position_center,
		_dtp_horz_position_inside,
		_dtp_horz_position_left,
		_dtp_horz_position_none,
		_dtp_horz_position_outside,
		_dtp_horz_position_right
	}

	enum HorzPositionRelativeTo {
		_dtp_horz_position_page,
		_dtp_horz_position_column,
		_dtp_horz_position_margin,
		_dtp_horz_position_none
	}

	enum LineStyle {
		_dbs_none,
		_dbs_threeDEmboss,
		_dbs_threeDEngrave,
		_dbs_single,
		_dbs_thickThinLargeGap,
		_dbs_thickThinMediumGap,
		_dbs_thickThinSmallGap,
		_dbs_thinThickLargeGap,
		_dbs_thinThickMediumGap,
		_dbs_thinThickSmallGap,
		_dbs_dashDotStroked,
		_dbs_dashSmallGap,
		_dbs_dashed,
		_dbs_dotDash,
		_dbs_dotDotDash,
		_dbs_dotted,
		_dbs_double,
		_dbs_doubleWave,
		_dbs_thinThickThinLargeGap,
		_dbs_thinThickThinMediumGap,
		_dbs_thinThickThinSmallGap,
		_dbs_triple,
		_dbs_wave
	}

	enum NumberSuffix {
		_ns_space,
		_ns_tab
	}

	enum SizeKind {
		_sgt_lines,
		_sgt_lines_and_chars,
		_sgt_none,
		_sgt_snap_to_chars
	}

	/**
	 * getCode and fromCode go by the declared code, not the ordinal. The two match here (0, 1, 2)
	 * only because the constants are declared in code order.
	 */
	enum SpacingUnit {
		_line_spacing_multiplier(0),
		_line_spacing_at_least(1),
		_line_spacing_exact(2);

		private final int code;

		SpacingUnit(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/** An unknown code gives _line_spacing_multiplier. */
		public static SpacingUnit fromCode(int code) {
			// A linear scan over the three values: fromCode(2) stops at _line_spacing_exact, while
			// fromCode(-1) matches nothing and falls through.
			for (SpacingUnit each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return _line_spacing_multiplier;
		}
	}

	enum Stepper {
		_spsa_set
	}

	/**
	 * TabType and TrailingCharacter list the same three names in the same order, yet neither's
	 * values can stand in for the other's.
	 */
	enum TabType {
		_ns_tab,
		_ns_nothing,
		_ns_space
	}

	enum TrailingCharacter {
		_ns_tab,
		_ns_nothing,
		_ns_space
	}

	enum VertPositionAlign {
		_dtp_vert_position_bottom,
		_dtp_vert_position_center,
		_dtp_vert_position_inline,
		_dtp_vert_position_inside,
		_dtp_vert_position_none,
		_dtp_vert_position_outside,
		_dtp_vert_position_top
	}

	enum VertPositionRelativeTo {
		_dtp_vert_position_page,
		_dtp_vert_position_margin,
		_dtp_vert_position_paragraph,
		_dtp_vert_position_none
	}

	/**
	 * Holds two name sets in one type: _dvat_ constants take ordinals 0 to 3, and _dva_ constants
	 * take 4 to 11.
	 */
	enum VerticalAlign {
		_dvat_unset,
		_dvat_top,
		_dvat_center,
		_dvat_bottom,
		_dva_bottom,
		_dva_center,
		_dva_inside,
		_dva_outside,
		_dva_top,
		_dva_absolute,
		_dva_percentage,
		_dva_invalid
	}

	enum VerticalRelation {
		_dvrt_margin,
		_dvrt_paragraph,
		_dvrt_bottomMargin,
		_dvrt_insideMargin,
		_dvrt_invalid,
		_dvrt_line,
		_dvrt_page,
		_dvrt_topMargin
	}

	enum VerticalRelative {
		_dvrt_page,
		_dvrt_paragraph,
		_dvrt_line,
		_dvrt_margin,
		_dvrt_topMargin
	}

	enum VerticalRelativeFrom {
		_dvrt_paragraph,
		_dvrt_bottomMargin,
		_dvrt_insideMargin,
		_dvrt_margin,
		_dvrt_outsideMargin,
		_dvrt_page,
		_dvrt_topMargin,
		_dvrt_invalid,
		_dvrt_line
	}

	enum WidthMode {
		_dtp_width_inches,
		_dtp_width_none,
		_dtp_width_percentage,
		_dtp_width_auto
	}

	/**
	 * Same names as WidthMode in a different order: _dtp_width_auto is ordinal 2 here and 3 there.
	 */
	enum WidthType {
		_dtp_width_inches,
		_dtp_width_none,
		_dtp_width_auto,
		_dtp_width_percentage
	}

	enum WrapType {
		_dwt_around,
		_dwt_auto,
		_dwt_none,
		_dwt_notBeside,
		_dwt_through,
		_dwt_tight
	}

	/**
	 * HorzPositionAlign without _dtp_horz_position_none, so from outside on the ordinals are one
	 * lower: outside is 3 here and 4 there.
	 */
	enum HorzPosition {
		_dtp_horz_position_center,
		_dtp_horz_position_inside,
		_dtp_horz_position_left,
		_dtp_horz_position_outside,
		_dtp_horz_position_right
	}
}
