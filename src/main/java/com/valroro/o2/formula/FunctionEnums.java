/*
 * Groups the formula engine's enum families in one interface, together with four holder classes
 * that each carry a single value. Because it extends CellTypes and FunctionTypes, their nested
 * types can be reached through it too, which is how FunctionKind can hold a FunctionId declared in
 * FunctionTypes. Each holder is a mutable box with one public field. A caller passes a holder into
 * a method, the method stores a value in it, and the caller reads the value back afterwards. Every
 * getter and setter on a holder reads or writes that same field, so the alias names are
 * interchangeable.
 */
package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with CellTypes, FunctionTypes are
 * inherited from there, so each family stays one type.
 */
public interface FunctionEnums extends CellTypes, FunctionTypes {
	enum AnchorKind {
		_cat_absolute
	}

	/**
	 * These constants share names with ReadingOrder and ReadingOrderKind, but each enum is its own
	 * type. AnchorType._cf_ro_context_dependent is never == ReadingOrder._cf_ro_context_dependent,
	 * and a switch on one enum cannot use the other's constants.
	 */
	enum AnchorType {
		_cf_ro_context_dependent,
		_cf_ro_left_to_right,
		_cf_ro_right_to_left
	}

	enum ArgEvalStyle {
		_faes_use
	}

	enum AxisKind {
		_wr_cols,
		_wr_rows
	}

	/** How clearing cells treats their formatting and display type. */
	enum CellChangeType {
		_cct_leave_formatting,
		_cct_clear_formatting,
		_cct_leave_display_type__unsupported
	}

	/**
	 * CriteriaOp reuses the _cct_ prefix that CellChangeType also uses, yet the two remain
	 * separate types, so comparisons and switch labels must come from the right enum.
	 */
	enum CriteriaOp {
		_cct_equal,
		_cct_invalid,
		_cct_not_equal,
		_cct_greater_or_equal,
		_cct_greater_than,
		_cct_less_or_equal,
		_cct_less_than,
		_cct_no_text_match,
		_cct_text_match
	}

	enum ExtentMode {
		_wr_extents
	}

	enum FontProperty {
		_fpt_bold,
		_fpt_fill_foreground_color,
		_fpt_font_name,
		_fpt_font_size,
		_fpt_italic
	}

	enum FormatProp {
		_fpt_decimal_places,
		_fpt_locked
	}

	enum HeaderFooterCode {
		_hfot_page_number,
		_hfot_add_to_page,
		_hfot_date,
		_hfot_file_name,
		_hfot_file_path,
		_hfot_sheet_tab_name,
		_hfot_subtract_from_page,
		_hfot_time,
		_hfot_total_pages
	}

	enum HorizAlignKind {
		_cf_ha_general,
		_cf_ha_left,
		_cf_ha_right,
		_cf_ha_center,
		_cf_ha_center_continuous,
		_cf_ha_distributed,
		_cf_ha_fill,
		_cf_ha_justify
	}

	enum OperatorType {
		_ot_add,
		_ot_divide,
		_ot_subtract,
		_ot_multiply,
		_ot_positive,
		_ot_equal,
		_ot_greater_than,
		_ot_greater_than_or_equal,
		_ot_less_than,
		_ot_less_than_or_equal,
		_ot_not_equal,
		_ot_power,
		_ot_concatenate,
		_ot_invalid,
		_ot_negative
	}

	/**
	 * RangeType holds only the first two constants of RangeKind, in the same order. Their
	 * ordinal() values therefore agree for _rt_columns (0) and _rt_rows (1). Converting a
	 * RangeKind to RangeType with valueOf(name()) works only for those two; _rt_area or
	 * _rt_invalid throws IllegalArgumentException.
	 */
	enum RangeKind {
		_rt_columns,
		_rt_rows,
		_rt_area,
		_rt_invalid
	}

	enum RangeType {
		_rt_columns,
		_rt_rows
	}

	enum ReadingOrder {
		_cf_ro_context_dependent
	}

	enum ReadingOrderKind {
		_cf_ro_context_dependent
	}

	enum SearchLocation {
		_sl_both,
		_sl_formula,
		_sl_value
	}

	enum SearchType {
		_st_contains,
		_st_begins_with,
		_st_ends_with,
		_st_whole_string
	}

	enum StructureType {
		_st_copy_cells,
		_st_copy_cols,
		_st_invalid,
		_st_copy_rows,
		_st_delete_cols,
		_st_delete_rows,
		_st_insert_cols,
		_st_insert_rows,
		_st_move_cells,
		_st_move_cols,
		_st_move_rows
	}

	enum TableStyleType {
		_dtsgt_dark_1_7,
		_dtsgt_medium_15_21,
		_dtsgt_medium_8_14,
		_dtsgt_light_1_7,
		_dtsgt_medium_22_28,
		_dtsgt_light_8_14,
		_dtsgt_light_15_21,
		_dtsgt_medium_1_7,
		_dtsgt_dark_8_11
	}

	enum VertAlignKind {
		_cf_va_bottom,
		_cf_va_center,
		_cf_va_top
	}

	/**
	 * The constants are in alphabetical order. Inserting one shifts the ordinal of every constant
	 * after it, which changes ordinal() and compareTo results for any code that relies on them.
	 */
	enum FormatPropertyKind {
		_fpt_background_color,
		_fpt_background_gradient,
		_fpt_bold,
		_fpt_charset,
		_fpt_currency_code,
		_fpt_custom_format,
		_fpt_date_time_format,
		_fpt_decimal_places,
		_fpt_display_type_,
		_fpt_fill_foreground_color,
		_fpt_fill_pattern_type,
		_fpt_font_family,
		_fpt_font_name,
		_fpt_font_size,
		_fpt_fontvertalign,
		_fpt_fraction_type,
		_fpt_h_align,
		_fpt_indent,
		_fpt_italic,
		_fpt_locked,
		_fpt_negative_style,
		_fpt_outline,
		_fpt_shadow,
		_fpt_strikethrough,
		_fpt_text_color,
		_fpt_thousand_separator,
		_fpt_underline,
		_fpt_v_align,
		_fpt_wrap
	}

	/** Out-parameter holding one HorizAlignKind. */
	class HorizAlignHolder {
		/**
		 * The no-arg constructor leaves this null, so reading it before the callee has stored a
		 * value gives null.
		 */
		public HorizAlignKind value;

		public HorizAlignHolder() {
		}

		public HorizAlignHolder(HorizAlignKind value) {
			this.value = value;
		}

		public HorizAlignKind get() {
			return value;
		}

		public HorizAlignKind getValue() {
			return value;
		}

		public void set(HorizAlignKind value) {
			this.value = value;
		}

		public void setValue(HorizAlignKind value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one VertAlignKind. */
	class VertAlignHolder {
		public VertAlignKind value;

		public VertAlignHolder() {
		}

		public VertAlignHolder(VertAlignKind value) {
			this.value = value;
		}

		public VertAlignKind get() {
			return value;
		}

		public VertAlignKind getValue() {
			return value;
		}

		public void set(VertAlignKind value) {
			this.value = value;
		}

		public void setValue(VertAlignKind value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one OperatorType. */
	class OperatorSink {
		/**
		 * Written by set, setOperator or setValue and read by get, getOperator or getValue, all on
		 * this one field. For example, setOperator(_ot_add) followed by get() returns _ot_add.
		 */
		public OperatorType value;

		public OperatorSink() {
		}

		public OperatorSink(OperatorType value) {
			this.value = value;
		}

		public OperatorType get() {
			return value;
		}

		public OperatorType getOperator() {
			return value;
		}

		public OperatorType getValue() {
			return value;
		}

		public void set(OperatorType value) {
			this.value = value;
		}

		public void setOperator(OperatorType value) {
			this.value = value;
		}

		public void setValue(OperatorType value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one FunctionId. */
	class FunctionKind {
		/**
		 * FunctionId comes from FunctionTypes through inheritance; as with the other holders, null
		 * until a value is stored.
		 */
		public FunctionId value;

		public FunctionKind() {
		}

		public FunctionKind(FunctionId value) {
			this.value = value;
		}

		public FunctionId get() {
			return value;
		}

		public FunctionId getKind() {
			return value;
		}

		public FunctionId getValue() {
			return value;
		}

		public void set(FunctionId value) {
			this.value = value;
		}

		public void setKind(FunctionId value) {
			this.value = value;
		}

		public void setValue(FunctionId value) {
			this.value = value;
		}
	}
}
