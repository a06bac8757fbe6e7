/*
 * Holds one shared set of default text properties, created lazily by getInstance: Helvetica at
 * size 11, no bold, italic, underline or strike, alpha 255, and line spacing 1.0 as a multiplier.
 * The getters return the fields, except getFontName, which returns fontName.copy() or null rather
 * than the field itself.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class TextDefaults extends BaseValue {

	/**
	 * Null until the first getInstance call, which creates and keeps the one instance.
	 */
	public static TextDefaults instance;

	public boolean bold;
	public boolean italic;
	public boolean underline;
	public boolean strike;
	public int alpha;
	public int fontColor;
	public double fontSize;
	public MutableString fontName;
	public double spacingBefore;
	public double spacingAfter;
	public double indent;
	public boolean autoFit;
	public double scaleFactor;
	public boolean smallCaps;
	public double lineSpacing;
	public LayoutEnums.SpacingUnit spacingUnit;
	public double tracking;

	public TextDefaults() {
		bold = false;
		italic = false;
		underline = false;
		strike = false;
		alpha = 255;
		fontColor = -256;
		fontSize = 11;
		fontName = null;
		spacingBefore = 0;
		spacingAfter = 0;
		autoFit = false;
		indent = 0;
		scaleFactor = 0.1388888888888889;
		smallCaps = false;
		lineSpacing = 1.0;
		spacingUnit = LayoutEnums.SpacingUnit._line_spacing_multiplier;
		tracking = 0;
		// fontName is set last, replacing the earlier null, from a new "Helvetica" string passed
		// through ArchiveCodec.copyOrDefault.
		fontName = ArchiveCodec.copyOrDefault(new MutableString("Helvetica"), false, Constants.TriState._invalid_bool);
	}

	public static TextDefaults getInstance() {
		if (instance == null) {
			instance = new TextDefaults();
		}
		return instance;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isUnderline() {
		return underline;
	}

	public boolean isStrike() {
		return strike;
	}

	public int getFontColor() {
		return fontColor;
	}

	public double getFontSize() {
		return fontSize;
	}

	public MutableString getFontName() {
		return ((fontName == null) ? null : fontName.copy());
	}

	public @Override void dispose() {
		// The null check and reset make a second dispose a no-op.
		if (fontName != null) {
			fontName.release();
			fontName = null;
		}
	}
}
