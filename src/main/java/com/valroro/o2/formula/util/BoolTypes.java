package com.valroro.o2.formula.util;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface BoolTypes extends com.valroro.datetime.Constants {

	/** Out-parameter holding one TriState, with a start value; it can be passed where an Outcome is read. */
	class TriStateHolder extends Outcome {
		public TriStateHolder(TriState value) {
			this.value = value;
		}

		public TriState value() {
			return value;
		}
	}
}
