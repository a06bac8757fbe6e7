package com.valroro.o2.formula;

/**
 * Enum container. The list number suffix is LayoutEnums.NumberSuffix, and the list type is
 * TextEnums.ListType.
 */
public interface ListEnums {
	/** Out-parameter holding one NumberSuffix (what follows a list number: tab or space). */
	class TabAlignmentHolder {
		public LayoutEnums.NumberSuffix value;

		public LayoutEnums.NumberSuffix get() {
			return value;
		}

		public void set(LayoutEnums.NumberSuffix value) {
			this.value = value;
		}
	}
}
