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
}
