package com.valroro.o2.model;

/**
 * Enum container. Nested enums it shares with CellEnums, SheetEnums are
 * inherited from there, so each family stays one type.
 */
public interface SheetTypes extends com.valroro.o2.formula.CellEnums, com.valroro.o2.formula.SheetEnums {
	enum EditResult {
		_spreadsheet_action_allowed
	}

	/** Out-parameter holding one CellType. */
	class CellTypeHolder {
		public com.valroro.o2.formula.CellEnums.CellType value;

		public CellTypeHolder() {
		}

		public CellTypeHolder(com.valroro.o2.formula.CellEnums.CellType value) {
			this.value = value;
		}

		public com.valroro.o2.formula.CellEnums.CellType get() {
			return value;
		}

		public com.valroro.o2.formula.CellEnums.CellType getValue() {
			return value;
		}

		public void set(com.valroro.o2.formula.CellEnums.CellType value) {
			this.value = value;
		}

		public void setValue(com.valroro.o2.formula.CellEnums.CellType value) {
			this.value = value;
		}
	}
}
