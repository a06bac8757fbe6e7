/*
 * Gathers the spreadsheet enums for conditional formats, number formats, selection and sheet
 * protection, plus small holder classes that a reader or caller fills in as out-parameters. Most
 * holders carry one public value field with several getter and setter aliases that all read or
 * write that same field. Each holder built with no argument starts out null.
 */
package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with Enums, Constants, CellEnums, CellTypes, Enums, SheetEnums, SheetPolicy, SheetTypes, SpreadsheetTypes are
 * inherited from there, so each family stays one type.
 */
public class ValueTypes extends Enums implements com.valroro.datetime.Constants, CellEnums, CellTypes, SheetEnums, SheetPolicy, SheetTypes, SpreadsheetTypes {
	/** Out parameter holding the type of a conditional format rule that a reader fills in. */
	public static class RuleValue {
		/**
		 * Set by the constructor and read back through getType. There is no setter, so a caller
		 * replaces it by assigning the field.
		 */
		public RuleFormatType value;

		public RuleValue(RuleFormatType value) {
			this.value = value;
		}

		public RuleFormatType getType() {
			return value;
		}
	}

	public enum CfValueType {
		_cfvo_automax,
		_cfvo_automin,
		_cfvo_formula,
		_cfvo_max,
		_cfvo_min,
		_cfvo_none,
		_cfvo_num,
		_cfvo_percent,
		_cfvo_percentile
	}

	public enum ColumnRef {
		_ft_up_to_two_digit,
		_ft_up_to_one_digit
	}

	public enum ConditionOp {
		_nfo_text,
		_nfo_none,
		_nfo_greater_than,
		_nfo_greater_than_or_equal,
		_nfo_less_than,
		_nfo_equal,
		_nfo_less_than_or_equal,
		_nfo_not_equal
	}

	public enum ConditionPart {
		_cffpt_not_used,
		_cffpt_background_color,
		_cffpt_bold,
		_cffpt_bottom_border,
		_cffpt_foreground_color,
		_cffpt_gradient,
		_cffpt_italic,
		_cffpt_left_border,
		_cffpt_number_format_code,
		_cffpt_right_border,
		_cffpt_strikethrough,
		_cffpt_text_color,
		_cffpt_top_border,
		_cffpt_underline
	}

	/**
	 * Only _dt_general is defined, so a value of this type is that constant or null.
	 */
	public enum DataCellType {
		_dt_general
	}

	public enum FontVertAlign {
		_fvt_baseline,
		_fvt_subscript,
		_fvt_superscript
	}

	/**
	 * Names here must match constants of CondFormatPart, since getFlag looks them up by name.
	 */
	public enum FormatProperty {
		_cffpt_bold,
		_cffpt_bottom_border,
		_cffpt_italic,
		_cffpt_left_border,
		_cffpt_right_border,
		_cffpt_strikethrough,
		_cffpt_text_color,
		_cffpt_top_border,
		_cffpt_underline;

		/** The property's bit in the flag set a conditional format carries (CondFormatPart). */
		public int getFlag() {
			// Enum.valueOf throws IllegalArgumentException for a name CondFormatPart lacks, so
			// renaming a constant here breaks getFlag at run time.
			return CondFormatPart.valueOf(name()).bit();
		}
	}

	public enum NegativeStyle {
		_nfns_minus,
		_nfns_brackets,
		_nfns_red_brackets,
		_nfns_invalid,
		_nfns_red
	}

	/**
	 * Each property carries a fixed number, 0 to 15, returned by getValue. Reordering the
	 * constants leaves the numbers as they are, but editing one changes what it maps to.
	 */
	public enum PropertyFlags {
		_cffpt_text_color(0),
		_cffpt_bold(1),
		_cffpt_italic(2),
		_cffpt_strikethrough(3),
		_cffpt_underline(4),
		_cffpt_background_color(5),
		_cffpt_bottom_border(6),
		_cffpt_databar(7),
		_cffpt_foreground_color(8),
		_cffpt_gradient(9),
		_cffpt_iconset(10),
		_cffpt_left_border(11),
		_cffpt_number_format_code(12),
		_cffpt_pattern_type(13),
		_cffpt_right_border(14),
		_cffpt_top_border(15);

		private final int value;

		PropertyFlags(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Masks come from ordinal, so the order of the constants here fixes the bits.
	 */
	public enum ProtectionFlag {
		_spa_delete_cols,
		_spa_delete_rows,
		_spa_insert_cols,
		_spa_insert_rows;

		/** The action's bit in a sheet's protection flags. */
		public int getMask() {
			// Shifts 1 by the position: _spa_delete_cols gives 1, _spa_delete_rows 2,
			// _spa_insert_cols 4 and _spa_insert_rows 8. A constant inserted above another moves
			// that constant's bit.
			return 1 << ordinal();
		}
	}

	public enum RuleOperatorType {
		_cfrot_beginswith,
		_cfrot_containstext,
		_cfrot_endswith,
		_cfrot_equal,
		_cfrot_notcontains,
		_cfrot_notequal,
		_cfrot_between,
		_cfrot_greaterthan,
		_cfrot_greaterthanorequal,
		_cfrot_lessthan,
		_cfrot_lessthanorequal,
		_cfrot_notbetween
	}

	/**
	 * Same constants as SelectionType plus _cst_none, so a mapping between the two must handle
	 * that extra case.
	 */
	public enum SelectionKind {
		_cst_all,
		_cst_column,
		_cst_none,
		_cst_range,
		_cst_row,
		_cst_single_cell
	}

	public enum SelectionType {
		_cst_all,
		_cst_column,
		_cst_range,
		_cst_row,
		_cst_single_cell
	}

	public enum SpreadsheetAction {
		_spreadsheet_action_allowed
	}

	public enum Visibility {
		_svs_visible
	}

	/** Out-parameter that receives the icon set of a cell's conditional format. */
	public static class IconSetSink {
		/**
		 * Null until setIconSet is called. There is no getter, so callers read the field directly.
		 */
		public IconSetType value;

		public IconSetSink() {
		}

		public void setIconSet(IconSetType value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one NegativeStyle. */
	public static class NegativeStyleSetter {
		/**
		 * get, getStyle and getValue all return this field, and set, setNegativeStyle and setValue
		 * all replace it.
		 */
		public NegativeStyle value;

		public NegativeStyleSetter() {
		}

		public NegativeStyleSetter(NegativeStyle value) {
			this.value = value;
		}

		public NegativeStyle get() {
			return value;
		}

		public NegativeStyle getStyle() {
			return value;
		}

		public NegativeStyle getValue() {
			return value;
		}

		public void set(NegativeStyle value) {
			this.value = value;
		}

		public void setNegativeStyle(NegativeStyle value) {
			this.value = value;
		}

		public void setValue(NegativeStyle value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one ColumnRef. */
	public static class FormatFlagsSetter {
		public ColumnRef value;

		public FormatFlagsSetter() {
		}

		public FormatFlagsSetter(ColumnRef value) {
			this.value = value;
		}

		public ColumnRef get() {
			return value;
		}

		public ColumnRef getValue() {
			return value;
		}

		public void set(ColumnRef value) {
			this.value = value;
		}

		public void setValue(ColumnRef value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one ConditionOp. */
	public static class ConditionListener {
		/**
		 * Null until the constructor, set or onOperator supplies an operator.
		 */
		public ConditionOp value;

		public ConditionListener() {
		}

		public ConditionListener(ConditionOp value) {
			this.value = value;
		}

		public ConditionOp get() {
			return value;
		}

		public ConditionOp getValue() {
			return value;
		}

		public void set(ConditionOp value) {
			this.value = value;
		}

		/**
		 * Stores the operator just as set does.
		 */
		public void onOperator(ConditionOp value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one DataType. */
	public static class DataTypeHolder {
		public DataType value;

		public DataTypeHolder() {
		}

		public DataTypeHolder(DataType value) {
			this.value = value;
		}

		public DataType get() {
			return value;
		}

		public DataType getType() {
			return value;
		}

		public DataType getValue() {
			return value;
		}

		public void set(DataType value) {
			this.value = value;
		}

		public void setType(DataType value) {
			this.value = value;
		}

		public void setValue(DataType value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one CellType. */
	public static class CellTypeHolder {
		public CellEnums.CellType value;

		public CellTypeHolder() {
		}

		public CellTypeHolder(CellEnums.CellType value) {
			this.value = value;
		}

		public CellEnums.CellType get() {
			return value;
		}

		public CellEnums.CellType getValue() {
			return value;
		}

		public void set(CellEnums.CellType value) {
			this.value = value;
		}

		public void setValue(CellEnums.CellType value) {
			this.value = value;
		}

		public void setType(CellEnums.CellType value) {
			this.value = value;
		}
	}
}
