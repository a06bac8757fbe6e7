package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants.CurrencyHolder;
import com.valroro.datetime.Constants.CurrencyType;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.ValueTypes.ColumnRef;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.ValueTypes.FormatFlagsSetter;
import com.valroro.o2.formula.ValueTypes.NegativeStyle;
import com.valroro.o2.formula.ValueTypes.NegativeStyleSetter;

/**
 * This class is responsible for representing and interpreting the built-in
 * and pattern-based number format types.
 */
public class FormatSpec extends IndexedRecord2 {

	/**
	 * false means currencyStyle has not yet been derived from the pattern; every getter calls
	 * resolveLocale, which does this once.
	 */
	protected boolean localeResolved = false;
	protected DataType type = DataType._dt_general;
	protected MutableString output = null;
	protected ConditionalNumberFormat pattern = null;
	protected int decimalPlaces = 0;
	protected boolean useGrouping = false;
	protected NegativeStyle negativeStyle = NegativeStyle._nfns_minus;
	protected CurrencyType currencyStyle = CurrencyType.currency_locale_specific;
	protected ColumnRef fractionMode = ColumnRef._ft_up_to_two_digit;

/**
 * Rebuilds the format pattern from the current settings.
 */
	public void refresh() {
		// Marked resolved before writeTo, whose getters would otherwise call resolveLocale and
		// replace the currencyStyle set by a factory with one detected from the current pattern.
		localeResolved = true;
		CellHolder tfs = new CellHolder();
		// writeTo returns a built-in format index, or -1 when it wrote the pattern text into tfs
		// instead.
		int i = writeTo (tfs);

		MutableString src;
		// -1 means the pattern was written to tfs instead of naming a built-in format
		if(i == -1)
			src = tfs.detachAsText();
		else
		src = BuiltinNumberFormats.builtinFormat(i);

		// src and tfs are released once the pattern has been set from the source text.
		setSource(src);
		if(src != null) src.release();
		if (tfs != null) tfs.release();
	}

	/**
	 * Default constructor
	 */
	public FormatSpec() {
		this.localeResolved = false;
		this.type = DataType._dt_general;
		this.output = null;
		this.pattern = null;
		// The field initializer says 0 decimals, but an object built here starts with 2; the
		// factories likewise map -1 to 2.
		this.decimalPlaces = 2;
		this.useGrouping = false;
		this.negativeStyle = NegativeStyle._nfns_minus;
		this.currencyStyle = CurrencyType.currency_locale_specific;
		this.fractionMode = ColumnRef._ft_up_to_two_digit;
	}
	/** Copy constructor
	 * @param copyFrom Source
	 */
	public FormatSpec(final FormatSpec copyFrom) {
		super(copyFrom);
		localeResolved = copyFrom.localeResolved;
		type = copyFrom.type;
		// Output and pattern are copied so each instance releases only its own objects in dispose.
		output = copyFrom.output == null ? null : copyFrom.output.copy();
		if(copyFrom.pattern != null) {
			pattern = (ConditionalNumberFormat) copyFrom.pattern.duplicate();
		} else {
			pattern = null;
		}
		decimalPlaces = copyFrom.decimalPlaces;
		useGrouping = copyFrom.useGrouping;
		negativeStyle = copyFrom.negativeStyle;
		currencyStyle = copyFrom.currencyStyle;
		fractionMode = copyFrom.fractionMode;
	}

	/**
	 * Formats a value as text.
	 * @param ws	Sink for the currency symbol position, may be null
	 * @param vtype	Value type
	 * @param val	Value data
	 * @param text	Value text
	 * @param fmt_type	Type of output text to produce
	 * @param decimalPlaces	If number formatting, number of digits after the decimal point to represent
	 * @param use1000Separator	If number formatting, whether to use the thousands separator character
	 * @param allowMinusAtFront If number formatting, whether a minus sign is added to negative numbers
	 * @param useParentheses If number formatting, negative numbers are framed in parentheses
	 * @param currencyStyle	If currency formatting, the style to use
	 * @param builtin_format	If date formatting, the format for the date output
	 * @param use_1904		If date formatting, true ==> use 1904 date reference
	 * @param numberFormatId	If custom formatting, the custom format string
	 * @param blankValue	If the value is zero, the string to use in place
	 * @return The String representation of <code>val</code> or <code>text</code>
	 */
	public static MutableString formatNumber(final ColumnWidthSink ws, final CellType vtype, final double val, final MutableString text,
			final DataType fmt_type, final int decimalPlaces, final boolean use1000Separator, final boolean allowMinusAtFront, final boolean useParentheses, final CurrencyType currencyStyle, final MutableString builtin_format, final boolean use_1904, final MutableString numberFormatId, final MutableString blankValue) {
		final CellHolder cell = new CellHolder(ArchiveCodec.newStringBuilder());

		if( fmt_type == DataType._dt_general ) {
			// For the general type, supplied text always wins over the numeric value.
			if(text != null) {
				ArchiveCodec.appendValue(cell, text);
			} else {
				// Zero and nonzero magnitudes from 1e-9 up to below 1e11 use plain digits; the
				// rest is scientific. Example: 123456789012 is scientific, 0.5 is plain.
				if(!(val != 0 &&
					(val <= -1.0E11 || val >= 1.0E11 || val > -1.0E-9 && val < 1.0E-9))) {
					ArchiveCodec.appendNumber(cell.getAsNumber(), val);
				} else {
					ArchiveCodec.appendScientific(cell.getAsNumber(), val, -5);
				}
			}
		} else
		if( fmt_type == DataType._dt_text ) {
			// A text format still writes numeric cell types as numbers; only non-numeric values
			// use the text.
			if( WorksheetFunctions.isNumberType(vtype)) {
				ArchiveCodec.appendNumber(cell.getAsNumber(), val);
			} else {
				ArchiveCodec.appendValue(cell, text);
			}
		} else
		if( fmt_type == DataType._dt_date || fmt_type == DataType._dt_time ) {
			// Negative serial numbers cannot be shown as a date or time, so the cell is filled
			// with # marks.
			if (val >= 0) {
				cell.clear();
				final DateTimeValue data = ArchiveCodec.toDate(val, use_1904);
				MutableString format = builtin_format;
				// An empty or missing format falls back to the blank value for dates and to the
				// date-time format for times.
				if (ArchiveCodec.isEmptyString(format)) {
					if( fmt_type == DataType._dt_date ) {
						format = ArchiveCodec.getShortDatePattern();
					} else {
						format = ArchiveCodec.getDateTimeFormat();
					}
				}
				final MutableString s = ArchiveCodec.formatDate(data, format, true, use_1904);
				ArchiveCodec.appendValue(cell, s);
				if (s != null) s.release();
				if (data != null) data.release();
			} else {
				ArchiveCodec.appendString(cell, "##########");
			}
		} else
		if( fmt_type == DataType._dt_scientific ) {
			ArchiveCodec.appendScientific(cell.getAsNumber(), val, decimalPlaces);
		} else
		if( fmt_type == DataType._dt_custom ) {

			final CellHolder elt1 = new CellHolder();
			final CellHolder elt2 = new CellHolder();

			if (numberFormatId != null) {

				// Only these hidden forms replace the cell with a fresh empty builder; "0;;" hides
				// only zero and negative values. Example: "0;;" with -3 gives empty text.
				if (ArchiveCodec.equalsText(numberFormatId, ";;") || ArchiveCodec.equalsText(numberFormatId, ";;;")
						|| ArchiveCodec.equalsText(numberFormatId, "0;;") && val <= 0.0) /* values should be written using hidden format */
					cell.replaceCell(ArchiveCodec.newStringBuilder());
			} else {
				// A custom type without a format string is formatted like a plain number.
				FormatSpec.applyNumberFormat(cell, ws, val, fmt_type, decimalPlaces, use1000Separator, allowMinusAtFront, useParentheses, currencyStyle, blankValue);
			}
			MutableString release = (MutableString) elt1.takeCell();
			if (release != null) release.release();
			release = (MutableString) elt2.takeCell();
			if (release != null) release.release();

		} else {
			applyNumberFormat(cell, ws, val, fmt_type, decimalPlaces, use1000Separator, allowMinusAtFront, useParentheses, currencyStyle, blankValue);
		}
		// The text is taken out of the holder, so the caller receives and owns it.
		return (MutableString) cell.takeCell();
	}

	// Numeric formatting data and factory
	/**
	 * @return Text Format
	 */
	public static FormatSpec text() {
		final FormatSpec result = new FormatSpec();
		result.type = DataType._dt_text;
		result.refresh();
		return result;
	}

	/**
	 * @param decimalPlaces
	 * @param currency_style
	 * @return Accounting Format
	 */
	public static FormatSpec accounting(final int decimalPlaces, final CurrencyType currency_style) {
		final FormatSpec result = new FormatSpec();
		result.type = DataType._dt_accounting;
		// -1 asks for the default of 2 decimals, and currency_invalid falls back to the
		// locale-specific currency.
		result.decimalPlaces = decimalPlaces == -1 ? 2 : decimalPlaces;
		result.currencyStyle = currency_style == CurrencyType.currency_invalid ? CurrencyType.currency_locale_specific : currency_style;
		result.refresh();
		return result;
	}

	/**
	 * @param decimalPlaces
	 * @param currency_style
	 * @param style
	 * @return Currency Format
	 */
	public static FormatSpec currency(final int decimalPlaces, final CurrencyType currency_style, final NegativeStyle style) {
		final FormatSpec result = new FormatSpec();
		result.type = DataType._dt_currency;
		result.decimalPlaces = decimalPlaces == -1 ? 2 : decimalPlaces;
		result.currencyStyle = currency_style == CurrencyType.currency_invalid ? CurrencyType.currency_locale_specific : currency_style;
		result.negativeStyle = style;
		// Currency always groups thousands; isUseGrouping also reports true for currency and
		// accounting whatever this field holds.
		result.useGrouping = true;
		result.refresh();
		return result;
	}

	/**
	 * @param decimalPlaces
	 * @param use1000Separator
	 * @param style
	 * @return Number Format
	 */
	public static FormatSpec number(final int decimalPlaces, final boolean use1000Separator, final NegativeStyle style) {
		final FormatSpec result = new FormatSpec();
		result.type = DataType._dt_number;
		result.decimalPlaces = decimalPlaces == -1 ? 2 : decimalPlaces;
		result.useGrouping = use1000Separator;
		result.negativeStyle = style;
		result.refresh();
		return result;
	}

	/**
	 * @param builtin_formatId
	 * @return Date Format
	 */
	public static FormatSpec date(final MutableString builtin_formatId) {
		final FormatSpec result = new FormatSpec();
		result.type = DataType._dt_date;
		result.output = builtin_formatId == null ? null : builtin_formatId.copy();
		result.refresh();
		return result;
	}

	/**
	 * Creates a FormatSpec with the given index, loaded from a format string.
	 * @param format Format string to initialize the object with
	 * @param index Format index
	 * @return the new FormatSpec
	 */
	public static FormatSpec ofPatternAndIndent(final MutableString format, final int index) {
		final FormatSpec result = new FormatSpec();
		// The index must be set before loadFrom, because DetectFormatDataType reads it.
		result.setIndex(index);
		result.loadFrom(format);
		return result;
	}

	/**
	 * @param fractionMode the fraction type
	 * @return Fraction Format
	 */
	public static FormatSpec fraction(final ColumnRef fractionMode) {
		final FormatSpec result = new FormatSpec();
		result.type = DataType._dt_fraction;
		result.fractionMode = fractionMode;
		result.refresh();
		return result;
	}

	/**
	 * @param decimalPlaces
	 * @return Percentage Format
	 */
	public static FormatSpec percentage(final int decimalPlaces) {
		final FormatSpec result = new FormatSpec();
		result.type = DataType._dt_percentage;
		result.decimalPlaces = decimalPlaces == -1 ? 2 : decimalPlaces;
		result.refresh();
		return result;
	}

	/**
	 * @param builtin_formatId
	 * @return Time Format
	 */
	public static FormatSpec time(final MutableString builtin_formatId) {
		final FormatSpec result = new FormatSpec();
		result.type = DataType._dt_time;
		result.output = builtin_formatId == null ? null : builtin_formatId.copy();
		result.refresh();
		return result;
	}

	/**
	 * @param decimalPlaces
	 * @return Scientific Format
	 */
	public static FormatSpec scientific(final int decimalPlaces) {
		final FormatSpec result = new FormatSpec();
		result.type = DataType._dt_scientific;
		result.decimalPlaces = decimalPlaces == -1 ? 2 : decimalPlaces;
		result.refresh();
		return result;
	}

	/**
	 * @param builtin_format
	 * @return Custom Format
	 */
	public static FormatSpec custom(final MutableString builtin_format) {
		final FormatSpec result = new FormatSpec();
		result.type = DataType._dt_custom;
		// Marked resolved so the currency style is never re-detected from the pattern, and refresh
		// is not called: the pattern comes straight from the given string.
		result.localeResolved = true;
		result.setSource(builtin_format);
		return result;
	}

	// Predicates and writer

	/**
	 *
	 * @param tfs
	 * @return the index of the BuiltIn format of the object.
	 */
	public int writeTo(final CellHolder tfs) {
		// A general type names format 0 and writes nothing into tfs.
		int result = 0;

		final DataType dt = getType();
		if (dt != DataType._dt_general) {
			final int decimalPlaces = getDecimalPlaces();
			final boolean useGrouping = isUseGrouping();
			final NegativeStyle negative = getNegativeStyle();
			final MutableString ms = getOutput();
			final ColumnRef frac_type = getFractionMode();
			final MutableString builtin_format = getFormatCopy();

			switch (dt) {

			/*these don't depend on the number of decimals*/
			case _dt_text :
				result = BuiltinNumberFormats.getTextFormatId();
				break;
			case _dt_custom :
				result = BuiltinNumberFormats.indexOrReport(builtin_format, tfs);
				break;

			case _dt_number :
				result = BuiltinNumberFormats.getNegativeNumberFormatId(decimalPlaces, useGrouping, negative, tfs);
				break;
			case _dt_currency :
				result = BuiltinNumberFormats.getLocaleCurrencyNegativeFormatId(decimalPlaces, useGrouping, negative, getCurrencyStyle(), tfs);
				break;
			case _dt_accounting :
				result = BuiltinNumberFormats.getCurrencyFormatId(decimalPlaces, getCurrencyStyle(), tfs);
				break;
			case _dt_percentage :
				result = BuiltinNumberFormats.getPercentFormatId(decimalPlaces, tfs);
				break;
			case _dt_fraction :
				result = BuiltinNumberFormats.getFractionFormatId(frac_type, tfs);
				break;
			case _dt_scientific :
				result = BuiltinNumberFormats.buildScientificFormat(decimalPlaces, tfs);
				break;

			case _dt_date :
				result = BuiltinNumberFormats.getDateFormatIdFor(ms, tfs);
				break;
			case _dt_time :
				result = BuiltinNumberFormats.mapTimeFormatCode(ms, tfs);
				break;
			default:
				break;
			}
		}

		return result;
	}

	/**
	 * @param origin	The Origin
	 * @return	COLOR value for Origin, or -256 if there is no pattern
	 */
	public int applyTo(final FormulaCell3 origin) {
		return matchColor(origin);
	}

	// The format's parts under the names FormatBase and the sheet read.
	public DataType getDataType() {
		return getType();
	}

	public boolean isThousandSeparated() {
		return isUseGrouping();
	}

	public CurrencyType getCurrencyCode() {
		return getCurrencyStyle();
	}

	public MutableString getDateTimeFormat() {
		return getOutput();
	}

	public static FormatSpec parse(final MutableString format, final int index) {
		return ofPatternAndIndent(format, index);
	}

	public int matchColor(final FormulaCell3 origin) {
		resolveLocale();
		// -256 stands for "no color" when there is no pattern.
		return pattern != null ? pattern.matchColor(origin) : -256;
	}

	/**
	 * @param ws
	 * @param input
	 * @return the text formatted by the pattern, or the input if there is no pattern
	 */
	public MutableString transform(final ColumnWidthSink ws, final MutableString input) {
		return pattern != null ? pattern.formatText(ws, input) : input;
	}
	/**
	 *
	 * @param ws		Sink for column width updates
	 * @param vtype		CellType value type
	 * @param val		The value
	 * @param text		Value text, not used
	 * @param fmt_type	Type of output text to produce; _dt_invalid uses this object's type
	 * @param blankValue	Not used
	 * @param numberFormat	Passed on to the formatting
	 * @return The String representation of <code>val</code>
	 */
	public MutableString render(final ColumnWidthSink ws, final CellType vtype, final double val, final MutableString text, DataType fmt_type, final MutableString blankValue, final boolean numberFormat) {
		final DataType dt = getType();
		// _dt_invalid means this object's own type is used.
		fmt_type = fmt_type != DataType._dt_invalid ? fmt_type : dt;
		// Without a pattern, general formatting is used and fmt_type is ignored.
		return
			pattern == null ? WorksheetFunctions.formatGeneral(val, numberFormat) :
			pattern.formatNumber(val,ws,fmt_type,vtype,numberFormat);
	}

	/**
	 * @param other	Other Object
	 * @return if the objects have the same type and the same pattern
	 */
	public boolean sameFormatAs(final FormatSpec other) {
		boolean result = false;
		// Formats match only when their types are equal and either both have no pattern or both
		// patterns share a source; if just one has a pattern, the result is false. other must not
		// be null.
		if (type == other.type) {
			if (pattern != null && other.pattern != null) {
				result = pattern.hasSameSource(other.pattern);
			} else if (pattern == null && other.pattern == null) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Resolves the currency type from the pattern once.
	 */
	public void resolveLocale() {

		if (localeResolved == false) {
			// resolve currency type, if possible
			if (pattern != null) {
				final CurrencyType localeCy = BuiltinNumberFormats.detectCurrency(pattern.getSource());
				// An undetectable currency keeps the current style, and the flag is set either
				// way, so detection runs at most once.
				if (localeCy != CurrencyType.currency_invalid)
					currencyStyle = localeCy;
			}
			localeResolved = true;
		}
	}

	/**
	 *
	 * @param format
	 */
	public void loadFrom(final MutableString format) {
		final CellHolder tfs = new CellHolder();
		// Starts at -1, so decimalPlaces stays -1 here if DetectFormatDataType leaves it unset, unlike
		// the factories, which default to 2.
		final ByteBuf decimalPlaces = new ByteBuf(-1);
		final BoolHolder useGrouping = new BoolHolder(false);
		final NegativeStyleSetter negativestyle = new NegativeStyleSetter(NegativeStyle._nfns_minus);
		final CurrencyHolder currency_style = new CurrencyHolder(CurrencyType.currency_invalid);
		final FormatFlagsSetter fraction_mode = new FormatFlagsSetter(ColumnRef._ft_up_to_two_digit);
		final CellHolder builtin_format_builtin_format = new CellHolder();

		final DataType dt = BuiltinNumberFormats.DetectFormatDataType(format, index,
				tfs, decimalPlaces, useGrouping, negativestyle, currency_style,
				fraction_mode, builtin_format_builtin_format);

		final ConditionalNumberFormat pattern = (ConditionalNumberFormat) tfs.detachCell();
		if (pattern != this.pattern) {
			if (this.pattern != null) {
				this.pattern.release();
				this.pattern = null;
			}

			// This object keeps its own deep copy; the detached pattern is released below.
			this.pattern = pattern == null ? null : pattern.copy();/*just deepcopy*/
		}

		if (pattern != null)
			pattern.release();

		if (tfs != null)
			tfs.release();

		type = dt;

		final MutableString output = builtin_format_builtin_format.getAsText();
		if (output != this.output) {
			if (this.output != null) {
				this.output.release();
				this.output = null;
			}
			// The output string is copied as well, then the holder is cleared and released.
			this.output = output == null ? null : output.copy();
		}
		this.decimalPlaces = decimalPlaces.getValue();
		this.useGrouping = useGrouping.getValue();
		this.negativeStyle = negativestyle.getStyle();
		this.currencyStyle = currency_style.getValue();
		this.fractionMode = fraction_mode.getValue();
		builtin_format_builtin_format.clear();
		if (builtin_format_builtin_format != null)
			builtin_format_builtin_format.release();
	}


	/**
	 * @return The Numeric source format string.
	 */
	public MutableString getSourceFormat() {
		return pattern != null ? pattern.getSource() : null;
	}

	/**
	 *
	 * @param source
	 */
	public void setSource(final MutableString source) {
		if (source == null) {
			if (pattern != null) {
				pattern.release();
				pattern = null;
			}
		} else if (pattern == null) {
			pattern = new ConditionalNumberFormat(source);
			pattern.rebuildRules();
		} else {  /*just set the source*/
			pattern.setSource(source);
		}
	}

	/**
	 * @return the data type
	 */
	public DataType getType() {
		resolveLocale();
		return type;
	}

	/**
	 *
	 * @return the number of decimal places
	 */
	public int getDecimalPlaces() {
		resolveLocale();
		return decimalPlaces;
	}

	/**
	 *
	 * @return whether the thousands separator is used; always true for currency and accounting
	 */
	public boolean isUseGrouping() {
		resolveLocale();
		return type == DataType._dt_currency || type == DataType._dt_accounting ? true
				: useGrouping;
	}

	/**
	 *
	 * @return the negative number style
	 */
	public NegativeStyle getNegativeStyle() {
		resolveLocale();
		return negativeStyle;
	}

	@Override
	public void dispose() {
		// References are nulled after release, so calling dispose twice releases nothing twice.
		if (output != null) {
			output.release();
			output = null;
		}

		if (pattern != null) {
			pattern.release();
			pattern = null;
		}
	}

	/**
	 * @return the currency style
	 */
	public CurrencyType getCurrencyStyle() {
		resolveLocale();
		return currencyStyle;
	}

	/**
	 * @return The date or time format string
	 */
	public MutableString getOutput() {
		resolveLocale();
		return output;
	}

	/**
	 * @return The fraction type
	 */
	public ColumnRef getFractionMode() {
		resolveLocale();
		return fractionMode;
	}

	/**
	 * Returns the source format string after resolving the locale.
	 * @return the source format string
	 */
	public MutableString getFormatCopy() {
		resolveLocale();
		return getSourceFormat();
	}

	/**
	 * Formats a number as a number, currency, accounting or percentage value.
	 * @param cell	The Cell
	 * @param ws	Sink for the currency symbol position, may be null
	 * @param val	The value
	 * @param fmt_type	Type of output text to produce
	 * @param decimalPlaces	If number formatting, number of digits after the decimal point to represent
	 * @param use1000Separator	If number formatting, whether to use the thousands separator character
	 * @param minus_first	Whether a minus sign is added to negative numbers
	 * @param always_apply_parens	Whether negative numbers are framed in parentheses
	 * @param currencyStyle		The currency style
	 * @param numberFormat		The text used for a zero value, if not empty
	 */
	public static void applyNumberFormat(final CellHolder cell, final ColumnWidthSink ws, final double val, final DataType fmt_type, final int decimalPlaces, final boolean use1000Separator, boolean minus_first, final boolean always_apply_parens, final CurrencyType currencyStyle, final MutableString numberFormat) {
		// The digits are built from the absolute value; the sign comes back later as a minus or
		// parentheses. -0.0 is not below zero, so it counts as positive.
		boolean applied_neg = val < 0.0;
		double fraction_result=val;

		if (applied_neg) {
			fraction_result = -fraction_result;
		} else {
			// A minus sign is only ever added for negative values.
			minus_first = false;
		}

		if( fmt_type == DataType._dt_percentage ) {
			// The percentage is scaled after the sign is removed. Example: -0.125 with 1 decimal
			// gives 12.5, then % and the minus.
			fraction_result = fraction_result * 100;
		}

		// The zero text replaces the digits only when it is non-empty; a value such as -0.0001
		// that reaches zero only through rounding still gets digits.
		if(((fraction_result == 0.0) && !ArchiveCodec.isEmptyString(numberFormat))) {
			ArchiveCodec.appendValue2(cell, numberFormat) ;
		} else {
			ArchiveCodec.appendFixedNumber(cell.getAsNumber(), fraction_result, decimalPlaces);

			if (use1000Separator) {
				ArchiveCodec.addThousandsSeparators(cell.getAsNumber());
			}

			// Accounting gets its parentheses before the currency symbol is added; other types get
			// them afterwards.
			if (applied_neg && always_apply_parens && fmt_type == DataType._dt_accounting) {
				ArchiveCodec.prependTextIfNotNull(cell, "(");
				ArchiveCodec.appendText(cell, ")");
			}
		}

		int len = -1;
		// currency
		if ((fmt_type == DataType._dt_currency || fmt_type == DataType._dt_accounting) && currencyStyle != CurrencyType.currency_invalid) {
			final BoolHolder cy_symbol_front = new BoolHolder(true);
			final BoolHolder need_space = new BoolHolder(false);
			final MutableString cy_symbol = ArchiveCodec.symbolFor(currencyStyle, cy_symbol_front, need_space);

			// The accounting forms always have an extra space
			if (fmt_type == DataType._dt_accounting)
				need_space.setValue(true);

			if(cy_symbol_front.getValue()) {
				if(need_space.getValue()) {
					ArchiveCodec.appendChar2(cell,' ');
				}
				// len records where the currency symbol sits: its length when it leads, otherwise
				// the text length before it; it stays -1 without a symbol.
				len = cy_symbol.length();
				ArchiveCodec.appendFormatted(cell, cy_symbol);
			} else {
				if(need_space.getValue()) {
					ArchiveCodec.appendChar(cell,' ');
				}
				len=cell.getAsText().length();
				ArchiveCodec.appendValue2(cell, cy_symbol);
			}
		} else if( fmt_type == DataType._dt_percentage) {
			ArchiveCodec.appendChar(cell,'%');
		}

		if (minus_first) {
			ArchiveCodec.appendChar2(cell,'-');
			// The minus sign shifts the recorded symbol position by one.
			len++;
		}
		if (applied_neg && always_apply_parens && fmt_type != DataType._dt_accounting){
			ArchiveCodec.prependTextIfNotNull(cell, "(");
			ArchiveCodec.appendText(cell, ")");
		}

		// Only accounting reports a symbol position; every other type reports -1.
		if(ws != null) {
			if (fmt_type == DataType._dt_accounting) {
				ws.setSymbolIndex(len);
			} else {
				ws.setSymbolIndex(-1);
			}
		}
	}

}
