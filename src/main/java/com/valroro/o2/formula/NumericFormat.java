package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.o2.formula.CellEnums.CellType;

/**
 * NumericFormat produces a numeric value as text, either as a number
 * (optionally as a percentage) or as a date and/or time.
 */
public class NumericFormat extends CopyableValue {

	/**
	 * Constructor without initialization.
	 * @param pool the pool which owns this object
	 */
	public NumericFormat(BaseValue pool) {
		super(pool);
		value = 0;
		percent = false;
		prefixed = suffixed = false;
	}

	/**
	 * Constructor that explicitly sets the numeric value
	 * and percent status.
	 * @param pool the pool which owns this object
	 * @param value the numeric value
	 * @param usePercent true if percent status is enabled.
	 */
	public NumericFormat(BaseValue pool, double value, boolean usePercent) {
		super(pool);
		this.value = value;
		this.percent = usePercent;
		prefixed = suffixed = false;
	}

	/**
	 * Constructor that copies state from an existing NumericFormat object.
	 * @param pool the pool which owns this object
	 * @param source the source of the copy
	 */
	public NumericFormat(BaseValue pool, NumericFormat source) {
		super(pool, source);
		// A null source is tolerated: value falls back to 0 and all three flags to false.
		value = source != null ? source.value : 0;
		percent = source != null ? source.percent : false;
		prefixed = source != null ? source.prefixed : false;
		suffixed = source != null ? source.suffixed : false;
	}

	/**
	 * Gets the numeric value.
	 * Never fails.
	 * @param observer not used
	 * @param subject not used
	 * @param err not used
	 * @return the numeric value
	 */
	@Override
	public double computeNumber(EvalContext observer, NodeList subject, ErrorState err) {
		return value;
	}

	/**
	 * Formats the numeric value.
	 * When the date or time flag is set, the value is formatted as a date, a time
	 * or both; otherwise it is formatted as a number (scaled by 100 and followed by
	 * a percent sign when percent is set).
	 * @param suffix passed on to the number formatting
	 * @return a formatted String representation of the numeric value
	 */
	@Override
	public MutableString computeValue(boolean suffix) {
		MutableString value = null;
		// The date/time flags take precedence over percent. setAffixes and setPercent each clear
		// the other mode, so both are set only when the public fields are written directly.
		if (prefixed || suffixed) {
			// The value is a serial day number; the 1904 date reference is never used here.
			DateTimeValue formula = ArchiveCodec.toDate(this.value, false);
			MutableString dateFormat = ArchiveCodec.getShortDatePattern();
			MutableString timeFormat = ArchiveCodec.getDateTimeFormat();
			MutableString format;
			// && binds tighter than ||, so date and time are combined when both flags are set, or
			// when only the time flag is set and the value spans at least one whole day. Example:
			// time only, 1.5 gives date and time; 0.5 gives time only.
			if (prefixed && suffixed || suffixed && this.value >= 1) {
				// Falls back to a new TextBuilder when ArchiveCodec supplies none. The combined
				// pattern is the date format, one space, then the time format.
				TextBuilder format_builder = ArchiveCodec.newStringBuilder();
				format = format_builder;
				if (format == null) {
					format_builder = new TextBuilder();
					format = format_builder;
				}
				ArchiveCodec.appendIfNotNull(format_builder,dateFormat);
				if (format == null) {
					format_builder = new TextBuilder();
					format = format_builder;
				}
				ArchiveCodec.appendChar(format_builder,' ');
				if (format == null) {
					format_builder = new TextBuilder();
					format = format_builder;
				}
				ArchiveCodec.appendIfNotNull(format_builder,timeFormat);
			}
			else
				if (prefixed)
					format = dateFormat != null ? dateFormat.copy() : null;
				else
					format = timeFormat != null ? timeFormat.copy() : null;
			value = ArchiveCodec.formatDate(formula,format,true,false);
			if (format != null)
				format.release();
			if (formula != null)
				formula.release();
		}
		else
		{
			double num = this.value;
			TextBuilder ostr = ArchiveCodec.newStringBuilder();
			value = ostr;
			// Scaling happens before the range check, so a percent value is tested at its
			// displayed size. Example: 0.25 becomes 25 and is shown as 25%.
			if (percent)
				num *= 100;
			// Zero and nonzero magnitudes between 1e-19 and 1e21 use plain digits; anything
			// outside goes to scientific notation. Example: 3e21 is scientific, 12.5 is plain.
			if (!(num != 0 && (num >= 1e21 || num <= -1e21 || num > -1e-19 && num < 1e-19)))
				ArchiveCodec.appendScaledNumber(ostr,num,1e-19,1e21,19,suffix);
			else
				ArchiveCodec.appendScientific(ostr,num,-14);
			if (percent)
			{
				if (value == null) {
					ostr = new TextBuilder();
					value = ostr;
				}
				ArchiveCodec.appendChar(ostr,'%');
			}
		}
		return value;
	}

	/**
	 * Gets the date or time format implied by the date/time flags.
	 * @param exporter_version not used
	 * @return the implied format, or null if the value is a percentage or
	 * no date/time flag is set
	 */
	@Override
	public FormatSpec getSheetRange(EvalContext exporter_version) {
		FormatSpec result = null;
		// A percentage implies no date or time format, so null is returned even if a date/time
		// flag is set.
		if (!percent) {
			// Unlike computeValue, the combined format here uses the hour-minute format, and a
			// time-only value never gets a date part whatever its size.
			if (prefixed && suffixed) {
				TextBuilder format_string = ArchiveCodec.newStringBuilder();
				if (format_string == null)
					format_string = new TextBuilder();
				ArchiveCodec.appendIfNotNull(format_string,ArchiveCodec.getShortDatePattern());
				if (format_string == null)
					format_string = new TextBuilder();
				ArchiveCodec.appendChar(format_string,' ');
				if (format_string == null)
					format_string = new TextBuilder();
				ArchiveCodec.appendIfNotNull(format_string,ArchiveCodec.getHourMinuteFormat());
				result = FormatSpec.date(format_string);
				// FormatSpec.date copies its argument, so the builder can be released right after.
				if (format_string != null)
					format_string.release();
			}
			else
				if (prefixed) {
					// A null format gives a date FormatSpec with no output string.
					result = FormatSpec.date((MutableString)null);
				}
				else
					if (suffixed)
					result = FormatSpec.time(ArchiveCodec.getShortTimePattern());
			}
		return result;
	}

	/**
	 * Sets the numeric value.
	 * @param number the new value
	 */
	public void setValue(double number) {
		value = number;
	}

	/**
	 * Sets the date/time flags and clears the percent flag.
	 * @param prefix true if the value should be formatted as a date
	 * @param suffix true if the value should be formatted as a time
	 */
	public void setAffixes(boolean prefix, boolean suffix) {
		// Clearing percent keeps the date/time mode and the percent mode exclusive.
		percent = false;
		prefixed = prefix;
		suffixed = suffix;
	}

	/**
	 * Exposes the state as a CellType value.
	 * @param observer not used
	 * @param subject not used
	 * @return CellType._ct_number always
	 */
	@Override
	public CellType detectType(EvalContext observer, NodeList subject) {
		return CellType._ct_number;
	}

	/**
	 * Returns an index for this type of object.
	 * @return the index
	 */
	@Override
	public int getIndex() {
		return 6;
	}

	/**
	 * Makes a copy of the object.
	 * @return a copy of the object
	 */
	@Override
	public Expression newInstance() {
		return new NumericFormat(null,this);
	}

	/**
	 * Releases resources associated with this object when it is no longer needed.
	 * This implementation does nothing.
	 */
	@Override
	public void dispose() {
		// nothing to do
	}

	/**
	 * If the value should be interpreted as a fraction and output as a percentage.
	 * prefixed and suffixed are automatically cleared.
	 * @param p -- true to output the value as a percentage
	 */
	public void setPercent(boolean p) {
		percent = p;
		prefixed = suffixed = false;
	}

	/**
	 * Makes the value a plain number: the percent, date and time flags are cleared, the value
	 * itself is kept.
	 */
	public void normalize() {
		percent = false;
		prefixed = suffixed = false;
	}

	/**
	 * Gets the numeric value.
	 * @return the numeric value
	 */
	public double getValue() {
		return value;
	}

	/**
	 * The numeric value.
	 */
	public double value = 0;
	
	/**
	 * If the value should be interpreted as a fraction and output as a percentage.
	 */
	public boolean percent = false;
	
	/**
	 * If the value should be formatted as a date.
	 */
	public boolean prefixed = false;
	
	/**
	 * If the value should be formatted as a time.
	 */
	public boolean suffixed = false;

}
