/*
 * Declares the enums for conditional-format parts, icon sets, a part type and underline styles. It
 * also declares two mutable holders that let a method hand back an icon set or an underline type
 * through an argument. Every getter and setter of a holder reads or writes its single public value
 * field.
 */
package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with CellEnums, SheetEnums are
 * inherited from there, so each family stays one type.
 */
public interface SheetTypes extends CellEnums, SheetEnums {
	enum CondFormatPart {
		_cffpt_databar,
		_cffpt_iconset,
		_cffpt_bottom_border,
		_cffpt_left_border,
		_cffpt_right_border,
		_cffpt_top_border,
		_cffpt_background_color,
		_cffpt_bold,
		_cffpt_foreground_color,
		_cffpt_gradient,
		_cffpt_italic,
		_cffpt_number_format_code,
		_cffpt_strikethrough,
		_cffpt_text_color,
		_cffpt_underline;

		/** The part's flag bit in a set of parts. */
		public int bit() {
			// Flags follow declaration order, so _cffpt_databar is 1, _cffpt_iconset is 2 and
			// _cffpt_bold (ordinal 7) is 128. Reordering the constants changes every stored flag
			// set. The fifteen constants fit within an int.
			return 1 << ordinal();
		}
	}

	enum IconSetType {
		_ist_3trafficlights1,
		_ist_noicons,
		_ist_3arrows,
		_ist_3arrowsgray,
		_ist_3flags,
		_ist_3signs,
		_ist_3stars,
		_ist_3symbols,
		_ist_3symbols2,
		_ist_3trafficlights2,
		_ist_3triangles,
		_ist_4arrows,
		_ist_4arrowsgray,
		_ist_4rating,
		_ist_4redtoblack,
		_ist_4trafficlights,
		_ist_5arrows,
		_ist_5arrowsgray,
		_ist_5boxes,
		_ist_5quarters,
		_ist_5rating
	}

	enum PartType {
		_xls_macrosheet
	}

	enum UnderlineType {
		_ut_none,
		_ut_single,
		_ut_double,
		_ut_double_accounting,
		_ut_single_accounting
	}

	/** Out-parameter holding one IconSetType. */
	class IconSetHolder {
		/**
		 * Null until set, since the no-argument constructor leaves it unset.
		 */
		public IconSetType value;

		public IconSetHolder() {
		}

		public IconSetHolder(IconSetType value) {
			this.value = value;
		}

		public IconSetType get() {
			return value;
		}

		public IconSetType value() {
			return value;
		}

		public IconSetType getValue() {
			return value;
		}

		public void set(IconSetType value) {
			this.value = value;
		}

		public void setIconSet(IconSetType value) {
			this.value = value;
		}

		public void setValue(IconSetType value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one UnderlineType. */
	class UnderlineHolder {
		/**
		 * Null until a constructor argument or a setter provides it.
		 */
		public UnderlineType value;

		public UnderlineHolder() {
		}

		public UnderlineHolder(UnderlineType value) {
			this.value = value;
		}

		public UnderlineType get() {
			return value;
		}

		public UnderlineType value() {
			return value;
		}

		public UnderlineType getValue() {
			return value;
		}

		public void set(UnderlineType value) {
			this.value = value;
		}

		public void setValue(UnderlineType value) {
			this.value = value;
		}
	}
}
