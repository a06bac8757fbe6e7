package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with AnimationTypes, DrawingEnums are
 * inherited from there, so each family stays one type.
 */
public interface NumberingEnums extends AnimationTypes, DrawingEnums {
	/** Out-parameter holding one Alignment. */
	class AlignmentHolder {
		public Alignment value;

		public Alignment get() {
			return value;
		}

		public void set(Alignment value) {
			this.value = value;
		}
	}
}
