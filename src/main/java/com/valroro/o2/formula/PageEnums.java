package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with LayoutEnums are
 * inherited from there, so each family stays one type.
 */
public interface PageEnums extends LayoutEnums {
	enum BorderDisplay {
		_dpbdt_AllPages,
		_dpbdt_FirstPage,
		_dpbdt_NotFirstPage
	}

	enum BorderOffset {
		_dpbot_none,
		_dpbot_page,
		_dpbot_text
	}

	enum PageDisplay {
		_dpbdt_AllPages
	}
}
