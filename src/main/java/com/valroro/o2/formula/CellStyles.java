package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with XlsEnums are
 * inherited from there, so each family stays one type.
 */
public class CellStyles extends XlsEnums {
	public enum Alignment {
		ALCGEN(0),
		ALCNIL(255);

		private final int value;

		Alignment(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** An unknown value gives ALCNIL. */
		public static Alignment fromValue(int value) {
			for (Alignment each : values()) {
				if (each.value == value) {
					return each;
				}
			}
			return ALCNIL;
		}
	}

	public enum CellVertAlign {
		ALCVBOT(2),
		ALCVTOP(0);

		private final int value;

		CellVertAlign(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** An unknown value gives ALCVTOP. */
		public static CellVertAlign fromValue(int value) {
			for (CellVertAlign each : values()) {
				if (each.value == value) {
					return each;
				}
			}
			return ALCVTOP;
		}
	}

	public enum FloatSide {
		FLSNULL(0),
		FLSSOLID(1);

		private final int value;

		FloatSide(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** An unknown value gives FLSNULL. */
		public static FloatSide fromValue(int value) {
			for (FloatSide each : values()) {
				if (each.value == value) {
					return each;
				}
			}
			return FLSNULL;
		}
	}

	public enum SheetVisibility {
		_hs_visible(0);

		private final int value;

		SheetVisibility(int value) {
			this.value = value;
		}

		/** An unknown value gives _hs_visible. */
		public static SheetVisibility fromValue(int value) {
			for (SheetVisibility each : values()) {
				if (each.value == value) {
					return each;
				}
			}
			return _hs_visible;
		}

		public int getValue() {
			return value;
		}
	}
}
