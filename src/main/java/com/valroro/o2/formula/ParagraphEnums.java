package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with TextEnums are
 * inherited from there, so each family stays one type.
 */
public interface ParagraphEnums extends TextEnums {
	/** Out-parameter holding one ParagraphAlignmentType. */
	class ParagraphAlignmentHolder {
		public ParagraphAlignmentType value;

		public ParagraphAlignmentHolder(ParagraphAlignmentType value) {
			this.value = value;
		}

		public ParagraphAlignmentType get() {
			return value;
		}

		public void set(ParagraphAlignmentType value) {
			this.value = value;
		}
	}

	enum LineSpacingType {
		_line_spacing_multiplier
	}
}
