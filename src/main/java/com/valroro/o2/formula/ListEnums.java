package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface ListEnums {
	enum ParagraphListStyle {
		_pls_bulleted,
		_pls_numbered
	}

	enum TabAlignment {
		_ns_tab
	}
}
