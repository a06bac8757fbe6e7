package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Constants;
import com.valroro.text.MutableString;

/**
 * Font definition for a cell style.
 */
public class FontFormat extends IndexedRecord2
{
	/**
	 * Read only by getResolvedFontName when fontFromDefault or fontFromAlternate is set. The
	 * no-arg constructor leaves it null with both flags false.
	 */
	protected SheetHandle owner = null;

	protected MutableString fontName = null;
	protected double fontSize = 0;
	protected int fontFamily = 0;
	protected int charset = 0;
	protected boolean bold = false;
	protected boolean italic = false;
	protected boolean strikethrough = false;
	protected boolean outline = false;
	protected boolean shadow = false;
	protected ValueTypes.UnderlineType underline = ValueTypes.UnderlineType._ut_none;
	protected ValueTypes.FontVertAlign fontVertAlign = ValueTypes.FontVertAlign._fvt_baseline;
	protected int textColor = 0;

	/**
	 * When either flag is set, the resolved name comes from the owner instead of fontName. Default
	 * takes precedence over alternate.
	 */
	protected boolean fontFromDefault = false;
	protected boolean fontFromAlternate = false;

	/**
	 * These values are the ones hasCustomizations compares against: size 11, text color 255,
	 * family and charset 0.
	 */
	public FontFormat()
	{
		owner = null;
		fontName=null;
		fontSize = 11;
		fontFamily = 0;
		charset = 0;
		bold=italic=strikethrough=outline=shadow=false;
		underline=ValueTypes.UnderlineType._ut_none;
		fontVertAlign = ValueTypes.FontVertAlign._fvt_baseline;
		textColor = 255;
		fontFromDefault=fontFromAlternate=false;
	}

	/**
	 * The ctor
	 *
	 * @param ownerStyles The owning style table.
	 * @param inFontName The name of this font.
	 * @param derivedFD True if the resolved font name is the owner's default
	 *		font name.
	 * @param derivedFA True if the resolved font name is the owner's alternate
	 *		font name.
	 * @param inFontSize The font size.
	 * @param inFontFamily The font family value.
	 * @param inCharset The char set code of this font.
	 * @param inBold If true, this font displays text in bold.
	 * @param inItalic If true, this font displays text in italic.
	 * @param inStrikethrough If true, this font displays text has
	 *		strikethrough drawn on it.
	 * @param inOutline If true, this font display text and outline.
	 * @param inShadow If true, this font displays text with shadow.
	 * @param inUnderline The underline type.
	 * @param inFVA The subscript/superscript value.
	 * @param inTextColor The text color.
	 */
	public FontFormat(SheetHandle ownerStyles,
					  MutableString inFontName,
					  boolean derivedFD,
					  boolean derivedFA,
					  double inFontSize,
					  int inFontFamily,
					  int inCharset,
					  boolean inBold,
					  boolean inItalic,
					  boolean inStrikethrough,
					  boolean inOutline,
					  boolean inShadow,
					  ValueTypes.UnderlineType inUnderline,
					  ValueTypes.FontVertAlign inFVA,
					  int inTextColor)
	{
		owner = ownerStyles;
		// dispose releases the string stored here.
		fontName=ArchiveCodec.copyOrDefault(inFontName,false,Constants.TriState._invalid_bool);
		fontFromDefault=derivedFD;
		fontFromAlternate=derivedFA;

		fontSize = inFontSize;
		fontFamily = inFontFamily;
		charset = inCharset;
		bold=inBold;
		italic=inItalic;
		strikethrough=inStrikethrough;
		outline=inOutline;
		shadow=inShadow;
		underline=inUnderline;
		fontVertAlign=inFVA;
		textColor=inTextColor;
	}

	/**
	 * The copy ctor.
	 */
	public FontFormat(FontFormat inFrom)
	{
		// super copies the index; every other field is read through the getters.
		super(inFrom);

		owner = inFrom.owner;
		fontName = ArchiveCodec.copyOrDefault(inFrom.getFontName(),false,Constants.TriState._invalid_bool);
		fontFromDefault = inFrom.isFontFromDefault();
		fontFromAlternate = inFrom.isFontFromAlternate();
		fontSize = inFrom.getFontSize();
		fontFamily = inFrom.getFontFamily();
		charset = inFrom.getCharset();
		bold = inFrom.isBold();
		italic = inFrom.isItalic();
		strikethrough = inFrom.isStrikethrough();
		outline = inFrom.isOutline();
		shadow = inFrom.isShadow();
		underline = inFrom.getUnderlineType();
		fontVertAlign = inFrom.getFontVertAlign();
		textColor = inFrom.getTextColor();
	}

	public static FontFormat createDefault(SheetHandle owner)
	{
		// Same display state as the no-arg defaults. Because its name is non-empty,
		// hasCustomizations reports true for this font.
		return new FontFormat(owner,new MutableString("Calibri"),
				false, false, 11, 0, 0, false, false, false, false, false,
				ValueTypes.UnderlineType._ut_none, ValueTypes.FontVertAlign._fvt_baseline, 255);
	}

	public MutableString getFontName()							{ return fontName; }

	/**
	 * @param inWith The font to compare with.
	 * @return true if the default/alternate font flags, the font name and the
	 *   display state (size, styles, underline, vertical align, text color)
	 *   match inWith.
	 */
	public boolean matches(FontFormat inWith)
	{
		// Only this font's flags select the special-font check. If this font has neither flag,
		// inWith's flags are not looked at.
		boolean ret=true;

		// Special fonts:
		if (fontFromDefault)
			ret=inWith.isFontFromDefault();
		else if (fontFromAlternate)
			ret=inWith.isFontFromAlternate();

		// The stored name is compared even for derived fonts.
		if (!ArchiveCodec.equalsValue(fontName,inWith.getFontName()))
			ret=false;

		// Once one check fails, the later checks are skipped. Font family and charset are not
		// compared.
		if (ret) {

			if (fontSize!=inWith.getFontSize())
				ret=false;

			else if (bold!=inWith.isBold())
				ret=false;

			else if (italic!=inWith.isItalic())
				ret=false;

			else if (strikethrough!=inWith.isStrikethrough())
				ret=false;

			else if (outline!=inWith.isOutline())
				ret=false;

			else if (shadow!=inWith.isShadow())
				ret=false;

			else if (underline!=inWith.getUnderlineType())
				ret=false;

			else if (fontVertAlign!=inWith.getFontVertAlign())
				ret=false;

			else if (textColor!=inWith.getTextColor())
				ret=false;
		}

		return ret;
	}

	// ****
	// Returns the owner's default or alternate font name when this font uses
	// one, otherwise its own font name.
	// ****
	public MutableString getResolvedFontName()
	{
		// owner must be non-null whenever either flag is set. If both flags are set, the default
		// name wins.
		return fontFromDefault
				? owner.getMinorFont()
				: (fontFromAlternate ? owner.getMajorFont() : fontName);
	}

	public double getFontSize()					{ return fontSize; }

	public int getFontFamily()					{ return fontFamily; }

	public int getCharset()						{ return charset; }

	public boolean isBold()						{ return bold; }
	public boolean isItalic()					{ return italic; }
	public ValueTypes.UnderlineType getUnderlineType()				{ return underline; }

	public void setBold(boolean inBold)			{ bold = inBold; }
	public void setItalic(boolean inItalic)		{ italic = inItalic; }
	public void setStrikethrough(boolean inStrikethrough)	{ strikethrough = inStrikethrough; }
	public void setUnderline(ValueTypes.UnderlineType inUnderline)	{ underline = inUnderline; }
	public void setColor(int inTextColor)		{ textColor = inTextColor; }

	@Override
	public void dispose() {
		// Only the name is released. The owner style table is not released here.
		if (fontName != null) {
			fontName.release();
			fontName = null;
		}
	}

	public boolean isStrikethrough()			{ return strikethrough; }
	public boolean isOutline()					{ return outline; }
	public boolean isShadow()					{ return shadow; }

	public boolean isFontFromDefault()			{ return fontFromDefault; }
	public boolean isFontFromAlternate()		{ return fontFromAlternate; }

	public ValueTypes.FontVertAlign getFontVertAlign()		{ return fontVertAlign; }

	public int getTextColor()					{ return textColor; }

	/**
	 * Converts the stored color with ColorMath.toPlatformOrder; getTextColor returns it
	 * unconverted.
	 */
	public int getTextColorIndex()
	{
		return ColorMath.toPlatformOrder(textColor);
	}

	/**
	 * @return True if any property of this font differs from the defaults.
	 */
	public boolean hasCustomizations() {
		// Vertical alignment and the default/alternate flags are not checked.
		return bold || italic || strikethrough || outline || shadow || underline != ValueTypes.UnderlineType._ut_none ||
				textColor != 255 || !ArchiveCodec.isEmptyString(fontName) ||
				fontSize != 11 || fontFamily != 0 || charset != 0;
	}
}
