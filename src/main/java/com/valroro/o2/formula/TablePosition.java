/*
 * Constants for placing a floating table: horizontal and vertical alignment and what each
 * direction is measured from. TableWriter converts them into LayoutEnums by constant name, so
 * renaming one breaks that conversion.
 */
package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface TablePosition {
	enum HorzAlign {
		_dtp_horz_position_left,
		_dtp_horz_position_center,
		_dtp_horz_position_none,
		_dtp_horz_position_right,
		_dtp_horz_position_inside,
		_dtp_horz_position_outside
	}

	enum HorzRelative {
		_dtp_horz_position_column,
		_dtp_horz_position_margin,
		_dtp_horz_position_page
	}

	enum VertAlign {
		_dtp_vert_position_none,
		_dtp_vert_position_bottom,
		_dtp_vert_position_center,
		_dtp_vert_position_inline,
		_dtp_vert_position_inside,
		_dtp_vert_position_outside,
		_dtp_vert_position_top
	}

	enum VertRelative {
		_dtp_vert_position_paragraph,
		_dtp_vert_position_margin,
		_dtp_vert_position_page
	}
}
