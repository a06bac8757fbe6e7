package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface FillEnums {
	enum SplitType {
		_st_pos,
		_st_auto
	}

	enum TabAlignment {
		_tst_left,
		_tst_bar,
		_tst_center,
		_tst_decimal,
		_tst_right
	}

	enum TabLeader {
		_tslt_dashes,
		_tslt_dots,
		_tslt_line,
		_tslt_none
	}
}
