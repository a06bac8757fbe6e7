/*
 * Base cell format whose six component getters (border, font, number format, alignment,
 * protection, fill) return null here. Each analytic getter asks one of them for its component and
 * reads one value from it, or returns a fixed default when the component is null, so a subclass
 * that overrides only the component getters gets every analytic value. isSameProperty compares one
 * property of two formats through those same getters, so a missing component compares equal to one
 * holding the default value. setProperty does nothing here and reports false; CellFormat7
 * overrides it together with the component getters.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

public class FormatBase extends BaseValue
{
	/**
	 * isFormatted, isDerived and isCustom all report true at this level; CellFormat7 keeps
	 * isFormatted true but reports false for the other two.
	 */
	public boolean isFormatted() {
		return true;
	}
	
	public boolean isDerived() {
		return true;
	}
	
	public boolean isCustom() {
		return true;
	}
	
	/**
	 * With no alignment component the defaults are general horizontal, bottom vertical, indent 0,
	 * no wrap, rotation 0 and context-dependent reading order, as the matching getters below show.
	 */
	public FunctionEnums.HorizAlignKind getHorizontalAlign() {
		FunctionEnums.HorizAlignKind retVal = FunctionEnums.HorizAlignKind._cf_ha_general;
		AlignmentImport props = getAlignment();
		if (props != null)
			retVal = props.getHAlign();
		
		return retVal;
	}
	
	/**
	 * Without a number format the fraction type falls back to _ft_up_to_two_digit, and
	 * getDataType, getDecimalPlaces, isThousandSeparated, getNegativeStyle and getCurrencyCode
	 * fall back to general, 2, false, minus and locale-specific in the same way.
	 */
	public ValueTypes.ColumnRef getFractionType() {
		ValueTypes.ColumnRef retVal = ValueTypes.ColumnRef._ft_up_to_two_digit;
		FormatSpec formatSpec = getNumberFormat();
		if (formatSpec != null)
			retVal = formatSpec.getFractionMode();
		
		return retVal;
	}
	
	/**
	 * No data bar renderer and no icon-set match at this level; CellFormat7 gives the same
	 * answers.
	 */
	public DataBar getRendererFor(MutableDouble whichNumber) {
		return null;
	}
	
	public boolean isApplicable(ValueTypes.IconSetSink which, ByteBuf attr) {
		return false;
	}
	
	/**
	 * Null when there is no number format, which isSameProperty's custom-format case treats as a
	 * value of its own.
	 */
	public MutableString getCustomFormat() {
		MutableString retVal = null;
		FormatSpec formatSpec = getNumberFormat();
		if (formatSpec != null)
			retVal = formatSpec.getFormatCopy();
		
		return retVal;
	}
	
	public FunctionEnums.VertAlignKind getVerticalAlign() {
		FunctionEnums.VertAlignKind retVal = FunctionEnums.VertAlignKind._cf_va_bottom;
		AlignmentImport props = getAlignment();
		if (props != null)
			retVal = props.getVAlign();
		
		return retVal;
	}
	
	public int getIndent() {
		int retVal = 0;
		AlignmentImport props = getAlignment();
		if (props != null)
			retVal = props.getIndent();
		
		return retVal;
	}
	
	public boolean isWrapped() {
		boolean isWrapped = false;
		AlignmentImport props = getAlignment();
		if (props != null)
			isWrapped = props.isWrapText();
		
		return isWrapped;
	}
	
	/**
	 * A format without a protection component counts as locked, so the first flag of the pair only
	 * matters once protection is present; isHidden defaults the other way.
	 */
	public boolean isLocked() {
		boolean isLocked = true;
		FlagPair props = getProtection();
		if (props != null)
			isLocked = props.getFirst();
		
		return isLocked;
	}
	
	public boolean isHidden() {
		// With no protection record a cell's formula is not hidden. Otherwise the second flag of
		// the pair decides.
		boolean isHidden = false;
		FlagPair props = getProtection();
		if (props != null)
			isHidden = props.getSecond();
		
		return isHidden;
	}
	
	// Obtains rotation
	public int getRotation() {
		int retVal = 0;
		AlignmentImport props = getAlignment();
		if (props != null)
			retVal = props.getRotation();
		
		return retVal;
	}
	
	/**
	 * Asks the number format for a color index for the given cell; with no number format -256 is
	 * returned, the same value FillFormat2's color getters give while a gradient is set.
	 */
	public int getColorIndexFor(FormulaCell3 wReceiver) {
		int retVal = -256;
		FormatSpec formatSpec = getNumberFormat();
		if (formatSpec != null)
			retVal = formatSpec.applyTo(wReceiver);
		
		return retVal;
	}
	
	// ANALYTIC GETTERS
	
	public MutableString getFontName() {
		// Uses the font's resolved name, which may be the owner's default or alternate font name
		// (see FontFormat.getResolvedFontName), rather than its stored name.
		MutableString faceName = null;
		FontFormat font = getFont();
		if (font != null)
			faceName = font.getResolvedFontName();
		
		// An empty resolved name is replaced by a fixed face name, allocated anew on each such
		// call.
		if (ArchiveCodec.isEmptyString(faceName))
			faceName = new MutableString("Helvetica");
		
		return faceName;
	}
	
	/**
	 * With no font the defaults are size 11, family 0, charset 0, no bold, italic, strikethrough,
	 * outline or shadow, no underline, baseline vertical alignment and text color 255, the values
	 * FontFormat's no-argument constructor sets.
	 */
	public double getFontSize() {
		double retVal = 11;
		FontFormat font = getFont();
		if (font != null)
			retVal = font.getFontSize();
		
		return retVal;
	}
	
	public int getFontFamily() {
		int retVal = 0;
		FontFormat font = getFont();
		if (font != null)
			retVal = font.getFontFamily();
		
		return retVal;
	}
	
	public int getCharset() {
		int retVal = 0;
		FontFormat font = getFont();
		if (font != null)
			retVal = font.getCharset();
		
		return retVal;
	}
	
	public boolean isBold() {
		boolean isBold = false;
		FontFormat font = getFont();
		if (font != null)
			isBold = font.isBold();
		
		return isBold;
	}
	
	public boolean isItalic() {
		boolean isItalic = false;
		FontFormat font = getFont();
		if (font != null)
			isItalic = font.isItalic();
		
		return isItalic;
	}
	
	public ValueTypes.UnderlineType getUnderlineType() {
		ValueTypes.UnderlineType retVal = ValueTypes.UnderlineType._ut_none;
		FontFormat font = getFont();
		if (font != null)
			retVal = font.getUnderlineType();
		
		return retVal;
	}
	
	public boolean isStrikethrough() {
		boolean retVal = false;
		FontFormat font = getFont();
		if (font != null)
			retVal = font.isStrikethrough();
		
		return retVal;
	}
	
	public boolean isOutline() {
		boolean retVal = false;
		FontFormat font = getFont();
		if (font != null)
			retVal = font.isOutline();
		
		return retVal;
	}
	
	public boolean isShadow() {
		boolean retVal = false;
		FontFormat font = getFont();
		if (font != null)
			retVal = font.isShadow();
		
		return retVal;
	}
	
	public ValueTypes.FontVertAlign getFontVertAlign()  {
		ValueTypes.FontVertAlign retVal = ValueTypes.FontVertAlign._fvt_baseline;
		FontFormat font = getFont();
		if (font != null)
			retVal = font.getFontVertAlign();
		
		return retVal;
	}
	
	public int getTextColor()  {
		int retVal = 255;
		FontFormat font = getFont();
		if (font != null)
			retVal = font.getTextColor();
		
		return retVal;
	}
	
	/**
	 * With no fill the defaults are background 255, foreground -256, solid pattern and no
	 * gradient, matching FillFormat2's no-argument constructor; with a fill present its own
	 * getters apply, which mask colors and pattern while a gradient is set.
	 */
	public int getBackgroundColor() {
		int retVal = 255;
		FillFormat2 fill = getFill();
		if (fill != null)
			retVal = fill.getBackgroundColor();
		
		return retVal;
	}
	
	public int getForegroundColor() {
		int retVal = -256;
		FillFormat2 fill = getFill();
		if (fill != null)
			retVal = fill.getForegroundColor();
		
		return retVal;
	}
	
	public ValueTypes.FillPattern getPatternType() {
		ValueTypes.FillPattern patternType = ValueTypes.FillPattern._spt_solid;
		FillFormat2 fill = getFill();
		if (fill != null)
			patternType = fill.getPatternType();
		
		return patternType;
	}
	
	public GradientFill getBackgroundGradient() {
		GradientFill retVal = null;
		FillFormat2 fill = getFill();
		if (fill != null)
			retVal = fill.getGradient();
		
		return retVal;
	}
	
	/**
	 * Each border side is null when there is no border component, and otherwise whatever that side
	 * of the border holds.
	 */
	public CellSignature getTopBorder() {
		CellSignature retVal = null;
		BorderImport border = getBorder();
		if (border != null)
			retVal = border.getTop();
		
		return retVal;
	}
	
	public CellSignature getLeftBorder() {
		CellSignature retVal = null;
		BorderImport border = getBorder();
		if (border != null)
			retVal = border.getLeft();
		
		return retVal;
	}
	
	public CellSignature getRightBorder() {
		CellSignature retVal = null;
		BorderImport border = getBorder();
		if (border != null)
			retVal = border.getRight();
		
		return retVal;
	}
	
	public CellSignature getBottomBorder() {
		CellSignature retVal = null;
		BorderImport border = getBorder();
		if (border != null)
			retVal = border.getBottom();
		
		return retVal;
	}
	
	public ValueTypes.DataType getDataType() {
		ValueTypes.DataType retVal = ValueTypes.DataType._dt_general;
		FormatSpec formatSpec = getNumberFormat();
		if (formatSpec != null)
			retVal = formatSpec.getDataType();
		
		return retVal;
	}
	
	public int getDecimalPlaces() {
		int retVal = 2;
		FormatSpec formatSpec = getNumberFormat();
		if (formatSpec != null)
			retVal = formatSpec.getDecimalPlaces();
		
		return retVal;
	}
	
	public boolean isThousandSeparated() {
		boolean retVal = false;
		FormatSpec formatSpec = getNumberFormat();
		if (formatSpec != null)
			retVal = formatSpec.isThousandSeparated();
		
		return retVal;
	}
	
	public ValueTypes.NegativeStyle getNegativeStyle() {
		ValueTypes.NegativeStyle retVal = ValueTypes.NegativeStyle._nfns_minus;
		FormatSpec formatSpec = getNumberFormat();
		if (formatSpec != null)
			retVal = formatSpec.getNegativeStyle();
		
		return retVal;
	}
	
	public Constants.CurrencyType getCurrencyCode() {
		Constants.CurrencyType retVal = Constants.CurrencyType.currency_locale_specific;
		FormatSpec formatSpec = getNumberFormat();
		if (formatSpec != null)
			retVal = formatSpec.getCurrencyCode();
		
		return retVal;
	}
	
	public MutableString getDateTimeFormat() {
		MutableString retVal = null;
		FormatSpec formatSpec = getNumberFormat();
		if (formatSpec != null)
			retVal = formatSpec.getDateTimeFormat();
		
		return retVal;
	}
	
	public FunctionEnums.AnchorType getReadingOrder() {
		FunctionEnums.AnchorType retVal = FunctionEnums.AnchorType._cf_ro_context_dependent;
		AlignmentImport props = getAlignment();
		if (props != null)
			retVal = props.getDirection();
		
		return retVal;
	}
	
	/**
	 * Returns true when one property of this format and onWhat agree, compared through the
	 * analytic getters so both sides' defaults take part. For example, with _fpt_bold a format
	 * with no font and one whose font is not bold compare as the same, and with
	 * _fpt_decimal_places a format with no number format matches one set to 2 places.
	 */
	public boolean isSameProperty(FunctionEnums.FormatPropertyKind whichProperty, FormatBase onWhat) {
		boolean retVal = true;
		
		switch(whichProperty) {
		case _fpt_h_align:
			{
				if (getHorizontalAlign() != onWhat.getHorizontalAlign())
					retVal = false;
			}
			break;
		case _fpt_v_align:
			{
				if (getVerticalAlign() != onWhat.getVerticalAlign())
					retVal = false;
			}
			break;
		case _fpt_indent:
			{
				if (getIndent() != onWhat.getIndent())
					retVal = false;
			}
			break;
		case _fpt_wrap:
			{
				if (isWrapped() != onWhat.isWrapped())
					retVal = false;
			}
			break;
		case _fpt_locked:
			{
				if (isLocked() != onWhat.isLocked())
					retVal = false;
			}
			break;
		case _fpt_background_gradient:
			{
				// Both without a gradient is the same, one with and one without is different, and
				// with two gradients isSameAs decides; the null test first keeps isSameAs from
				// running on a null receiver.
				GradientFill grad1 = getBackgroundGradient();
				GradientFill grad2 = onWhat.getBackgroundGradient();
				retVal = (grad1 == null) == (grad2 == null);
				if (retVal && grad1 != null) {
					retVal = grad1.isSameAs(grad2);
				}
			}
			break;
		case _fpt_background_color:
			{
				if (getBackgroundColor() != onWhat.getBackgroundColor())
					retVal = false;
			}
			break;
		case _fpt_fill_foreground_color:
			{
				if (getForegroundColor() != onWhat.getForegroundColor())
					retVal = false;
			}
			break;
		case _fpt_fill_pattern_type:
			{
				if (getPatternType() != onWhat.getPatternType())
					retVal = false;
			}
			break;
		case _fpt_font_name:
			{
				// Compares resolved names with the fixed fallback applied, so two fonts with
				// different stored names can compare as the same when both resolve to the same
				// owner font name.
				retVal = ArchiveCodec.equalsValue(getFontName(), onWhat.getFontName());
			}
			break;
		case _fpt_font_size:
			{
				if (getFontSize() != onWhat.getFontSize())
					retVal = false;
			}
			break;
		case _fpt_font_family:
			{
				if (getFontFamily() != onWhat.getFontFamily())
					retVal = false;
			}
			break;
		case _fpt_charset:
			{
				if (getCharset() != onWhat.getCharset())
					retVal = false;
			}
			break;
		case _fpt_bold:
			{
				if (isBold() != onWhat.isBold())
					retVal = false;
			}
			break;
		case _fpt_italic:
			{
				if (isItalic() != onWhat.isItalic())
					retVal = false;
			}
			break;
		case _fpt_underline:
			{
				if (getUnderlineType() != onWhat.getUnderlineType())
					retVal = false;
			}
			break;
		case _fpt_strikethrough:
			{
				if (isStrikethrough() != onWhat.isStrikethrough())
					retVal = false;
			}
			break;
		case _fpt_outline:
			{
				if (isOutline() != onWhat.isOutline())
					retVal = false;
			}
			break;
		case _fpt_shadow:
			{
				if (isShadow() != onWhat.isShadow())
					retVal = false;
			}
			break;
		case _fpt_fontvertalign:
			{
				if (getFontVertAlign() != onWhat.getFontVertAlign())
					retVal = false;
			}
			break;
		case _fpt_text_color:
			{
				if (getTextColor() != onWhat.getTextColor())
					retVal = false;
			}
			break;
		case _fpt_display_type_:
			{
				if (getDataType() != onWhat.getDataType())
					retVal = false;
			}
			break;
		case _fpt_date_time_format:
			{
				if (getDateTimeFormat() != onWhat.getDateTimeFormat())
					retVal = false;
			}
			break;
		case _fpt_custom_format:
			{
				// Both null counts as the same and one null as different; only with two strings is
				// the content compared.
				MutableString fmt1 = getCustomFormat();
				MutableString fmt2 = onWhat.getCustomFormat();
				retVal = (fmt1 == null) == (fmt2 == null);
				if (retVal && fmt1 != null)
					retVal = ArchiveCodec.equalsValue(fmt1, fmt2);
			}
			break;
		case _fpt_decimal_places:
			{
				if (getDecimalPlaces() != onWhat.getDecimalPlaces())
					retVal = false;
			}
			break;
		case _fpt_currency_code:
			{
				if (getCurrencyCode() != onWhat.getCurrencyCode())
					retVal = false;
			}
			break;
		case _fpt_thousand_separator:
			{
				if (isThousandSeparated() != onWhat.isThousandSeparated())
					retVal = false;
			}
			break;
			
		case _fpt_negative_style:
			{
				if (getNegativeStyle() != onWhat.getNegativeStyle())
					retVal = false;
			}
			break;
		case _fpt_fraction_type:
			{
				if (getFractionType() != onWhat.getFractionType())
					retVal = false;
			}
			break;
		// Any kind without a case counts as different, so a new property kind needs its own case
		// here.
		default:
			retVal = false;
			
			break;
		}
		
		return retVal;
	}
	
	
	

	
	
	
	/**
	 * Takes over from fromWhat the component that carries whichProperty. Nothing is held here, so
	 * nothing is set and false is returned; formats that hold their components replace them.
	 */
	public boolean setProperty(FunctionEnums.FormatPropertyKind whichProperty, FormatBase fromWhat) {
		return false;
	}
	
	// FORMAT BASE DEFINITION
	
	public BorderImport getBorder() { return null; };
	/**
	 * These and getBorder above return null at this level, which routes every analytic getter to
	 * its default; subclasses override them to expose their components.
	 */
	public FontFormat getFont() { return null; };
	public FormatSpec getNumberFormat() { return null; };
	public AlignmentImport getAlignment() { return null; };
	public FlagPair getProtection() { return null; };
	public FillFormat2 getFill() { return null; };
	
	/**
	 * Nothing is held at this level, so there is nothing to release.
	 */
	@Override
	public void dispose() {};
}
