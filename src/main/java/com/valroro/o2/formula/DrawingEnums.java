package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with ShapeTypes, TextEnums are
 * inherited from there, so each family stays one type.
 */
public interface DrawingEnums extends ShapeTypes, TextEnums {
	/** Receives the list type that a bullet reader finds. */
	class BulletInfo {
		private ListType type = ListType._pls_none;

		public ListType getType() {
			return type;
		}

		public void setType(ListType type) {
			this.type = type;
		}
	}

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
}
