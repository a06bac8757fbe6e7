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

	/** Out-parameter holding one TabAlignment. */
	class TabAlignmentHolder {
		public TabAlignment value;

		public TabAlignment get() {
			return value;
		}

		public void set(TabAlignment value) {
			this.value = value;
		}
	}
}
