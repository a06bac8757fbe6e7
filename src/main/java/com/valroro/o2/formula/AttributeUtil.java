/*
 * Static helpers that read and write DrawingML-style XML through the Element tree. They turn
 * attribute text into packed colors, fractions, angles, lengths, enums and dates, and turn such
 * values back into attribute text. Colors travel as ints packed red, green, blue from the high
 * byte down, with a final low byte; parseColor, applyColorTransforms and resolveColorWithHex
 * convert between that packing, color names, hex text and transform child elements. Shape guides
 * round-trip through setGuideValue and readAdjustmentValue, which share a "val N" formula with N
 * in 100000ths. Builders such as addThemeDefinition append fixed subtrees by calling the smaller
 * add helpers in sequence, so output order follows call order.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.o2.formula.AnimationTypes.ValueKind;
import com.valroro.o2.formula.AnimationTypes.ValueListener;
import com.valroro.o2.formula.ListStyles.BulletType;
import com.valroro.o2.formula.ListStyles.ColorSource;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Constants.ArrowType;
import com.valroro.datetime.Constants.BlipKind;
import com.valroro.datetime.Constants.LineStyle;
import com.valroro.datetime.Constants.PatternType;
import com.valroro.datetime.Constants.TextAnchor;
import com.valroro.datetime.Constants.TextBodyProps;
import com.valroro.datetime.Constants.TriState;
import com.valroro.datetime.Element;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.TextValue;
import com.valroro.datetime.XmlDeclaration;

/**
 * Declares no fields of its own; every method is static and keeps no state between calls.
 */
public class AttributeUtil extends BaseValue {

	public static double getDoubleAttribute(Element e, String n, double defVal) {
		TextValue attr = e.findAttribute(n);

		return (attr != null) ? attr.toDouble() : defVal;
	}

	/**
	 * Weighted squared RGB distance between two packed colors, ignoring the low byte: green counts
	 * .59, red .30 and blue .11. Example: pure red 0xFF0000FF against black 0xFF gives 255*255*.30
	 * = 19507.5, truncated to 19507. Widening each channel to char keeps the differences in int
	 * arithmetic.
	 */
	public static int colorDistance(int a, int b) {
		char ra = (char)((a >>> 24) & 0xFF);
		char ga = (char)((a >>> 16) & 0xFF);
		char ba = (char)((a >>>  8) & 0xFF);
		char rb = (char)((b >>> 24) & 0xFF);
		char gb = (char)((b >>> 16) & 0xFF);
		char bb = (char)((b >>>  8) & 0xFF);
		// Truncation happens once, after the weighted sum, so colors one step apart in blue alone
		// score 1*1*.11, which truncates to 0 and counts as identical.
		return (int)(
			(ga - gb) * (ga - gb) * .59 + 
					(ra - rb) * (ra - rb) * .30 +
					(ba - bb) * (ba - bb) * .11);
	}

	/**
	 * One step of a running minimum: if b is strictly closer to a than the best distance d so far,
	 * b is stored in res (when given) and the new distance returned; otherwise d comes back
	 * unchanged. Ties keep the earlier candidate, so the call order in resolveColorWithHex decides
	 * equal-distance winners.
	 */
	public static int nearestColor(int a, int b, int d, ByteBuf res) {
		int d2 = colorDistance(a, b);
		if (d2 < d) {
			if (null != res)
				res.set(b);
			return d2;
		}
		return d;
	}

	/**
	 * Turns a color name or hex text into the packed form, returning defVal for text isEmptyString
	 * reports empty and for "auto". Every name sets the low byte to 0xFF except "none", whose low
	 * byte is 0. Text starting with a letter is tried as a name first and falls through to hex
	 * when no name matches, so "FF0000" still parses as hex even though F is a letter.
	 */
	public static int parseColor(MutableString s, int defVal) {
		if (!ArchiveCodec.isEmptyString(s)) {
			// Once true, the value is settled: either a name matched, or the text was "auto",
			// which keeps defVal and also skips the hex parsing below.
			boolean bHasName = false;
			char firstChar = ArchiveCodec.charAt(s, 0);
			if ((firstChar >= 'a' && firstChar <= 'z') || (firstChar >= 'A'
					&& firstChar <= 'Z')) {
				bHasName = true;
				if (!ArchiveCodec.equalsText(s, "auto")) {
					if (ArchiveCodec.equalsText(s, "black")) {
						defVal = 0xFF;
					} else if (ArchiveCodec.equalsText(s, "silver")) {
						defVal = 0xC0C0C0FF;
					} else if (ArchiveCodec.equalsText(s, "grey")) {
						defVal = 0x808080FF;
					} else if (ArchiveCodec.equalsText(s, "white")) {
						defVal = 0xFFFFFFFF;
					} else if (ArchiveCodec.equalsText(s, "maroon")) {
						defVal = 0x800000FF;
					} else if (ArchiveCodec.equalsText(s, "red")) {
						defVal = 0xFF0000FF;
					} else if (ArchiveCodec.equalsText(s, "purple")) {
						defVal = 0x800080FF;
					} else if (ArchiveCodec.equalsText(s, "fuschia")) {
						defVal = 0xFF00FFFF;
					} else if (ArchiveCodec.equalsText(s, "green")) {
						defVal = 0x008000FF;
					} else if (ArchiveCodec.equalsText(s, "lime")) {
						defVal = 0x00FF00FF;
					} else if (ArchiveCodec.equalsText(s, "olive")) {
						defVal = 0x808000FF;
					} else if (ArchiveCodec.equalsText(s, "yellow")) {
						defVal = 0xFFFF00FF;
					} else if (ArchiveCodec.equalsText(s, "navy")) {
						defVal = 0x000080FF;
					} else if (ArchiveCodec.equalsText(s, "blue")) {
						defVal = 0x0000FFFF;
					} else if (ArchiveCodec.equalsText(s, "teal")) {
						defVal = 0x008080FF;
					} else if (ArchiveCodec.equalsText(s, "aqua")) {
						defVal = 0x00FFFFFF;
					} else if (ArchiveCodec.equalsText(s, "none")) {
						defVal = 0xFFFFFF00;
					} else if (ArchiveCodec.equalsText(s, "cyan")) {
						defVal = 0x00FFFFFF;
					} else if (ArchiveCodec.equalsText(s, "darkBlue")) {
						defVal = 0x000080FF;
					} else if (ArchiveCodec.equalsText(s, "darkCyan")) {
						defVal = 0x008080FF;
					} else if (ArchiveCodec.equalsText(s, "darkGray")) {
						defVal = 0x808080FF;
					} else if (ArchiveCodec.equalsText(s, "darkGreen")) {
						defVal = 0x008000FF;
					} else if (ArchiveCodec.equalsText(s, "darkMagenta")) {
						defVal = 0x800080FF;
					} else if (ArchiveCodec.equalsText(s, "darkRed")) {
						defVal = 0x800000FF;
					} else if (ArchiveCodec.equalsText(s, "darkYellow")) {
						defVal = 0x808000FF;
					} else if (ArchiveCodec.equalsText(s, "lightGray")) {
						defVal = 0xC4C4C4FF;
					} else if (ArchiveCodec.equalsText(s, "magenta")) {
						defVal = 0xFF00FFFF;
					} else {
						// An unknown word clears the flag so the same text is parsed as hex below.
						bHasName = false;
					}
				}
			}
			if (!bHasName) {
				// The leading '#' is dropped before parsing; firstChar still holds '#' but is not
				// read again.
				if (firstChar == '#') {
					s = ArchiveCodec.substringFrom(s, 1);
					s.normalize();
				}

				// now just straight hex values and partials
				int i = ArchiveCodec.parseHex(s);
				byte r, g, b;
				// Three digits or fewer are shorthand, and each nibble is repeated. Example: "F80"
				// parses to 0xF80, so red 0xF becomes 0xF + 0xF0 = 0xFF, green 8 becomes 0x88 and
				// blue 0 stays 0, for 0xFF8800FF. A single digit "5" fills only blue, giving
				// 0x000055FF.
				if (ArchiveCodec.lengthOf(s) <= 3) {
					r = (byte)((i & 0x00000F00) >>> 8);
					r = (byte)((r & 0xFF) + (r & 0xFF) * 0x10);
					g = (byte)((i & 0x000000F0) >>> 4);
					g = (byte)((g & 0xFF) + (g & 0xFF) * 0x10);
					b = (byte)(i & 0x0000000F);
					b = (byte)((b & 0xFF) + (b & 0xFF) * 0x10);
				} else {
					// Longer text takes red, green and blue from bits 16-23, 8-15 and 0-7 of the
					// parsed value, so "1F497D" gives 0x1F497DFF. Only those low 24 bits are used.
					r = (byte)((i & 0x00FF0000) >>> 16);
					g = (byte)((i & 0x0000FF00) >>>  8);
					b = (byte)(i & 0x000000FF);
				}
				// Each byte is masked with 0xFF before shifting, so a channel of 0x80 or more,
				// which is negative as a Java byte, does not sign-extend over the other channels.
				// The low byte is forced to 0xFF, so every hex color comes out with its low byte
				// set.
				defVal = (((r & 0xFF) << 24) | ((g & 0xFF) << 16)
						| ((b & 0xFF) << 8) | 0xFF);
			}
		}
		return defVal;
	}

	/**
	 * Applies each child of e, in document order, as a transform on pCore and returns the result;
	 * children are matched by local name under e's own prefix. Order matters because each step
	 * works on the previous result, so lumMod followed by lumOff gives a different color than the
	 * reverse. Children with unknown names are skipped.
	 */
	public static int applyColorTransforms(Element e, int pCore) {
		MutableString sQName = e.getPrefix();
		NodeList xParent = e.getChildren();
		int i, iLen;
		Element c;
		// With no children the loop is skipped, and the prefix is still released below.
		if (0 != (iLen = ArchiveCodec.countItems((ArrayValue)xParent))) {
			for (i = 0; i < iLen; i++) {
				c = (Element) ArchiveCodec.itemAt(xParent, i);
				// Both readings of val are taken for every child before its name is checked.
				// toFraction gives 100000ths, so "75000" is 0.75; toRotationDegrees gives 60000ths
				// of a degree, so the same text is 1.25 degrees. Each branch picks the reading it
				// needs, and comp, gamma, gray, inv and invGamma use neither.
				MutableString sVal = c.getAttributeValue("val");
				double pct = toFraction(sVal);
				double deg = toRotationDegrees(sVal);
				// The text is released as soon as both numbers are read, because no branch needs
				// it again.
				if (null != sVal)
					sVal.release();
				if (c.matchesPath(sQName, "alpha")) {
					pCore = ColorMath.setAlpha(pCore, pct);
				} else if (c.matchesPath(sQName, "alphaMod")) {
					pCore = ColorMath.scaleAlpha(pCore, pct);
				} else if (c.matchesPath(sQName, "alphaOff")) {
					pCore = ColorMath.addAlpha(pCore, pct);
				} else if (c.matchesPath(sQName, "blue")) {
					pCore = ColorMath.setBlue(pCore, pct);
				} else if (c.matchesPath(sQName, "blueMod")) {
					pCore = ColorMath.scaleBlue(pCore, pct);
				} else if (c.matchesPath(sQName, "blueOff")) {
					pCore = ColorMath.addBlue(pCore, pct);
				} else if (c.matchesPath(sQName, "comp")) {
					pCore = ColorMath.complement(pCore);
				} else if (c.matchesPath(sQName, "gamma")) {
					pCore = ColorMath.gamma(pCore);
				} else if (c.matchesPath(sQName, "gray")) {
					pCore = ColorMath.grayscale(pCore);
				} else if (c.matchesPath(sQName, "green")) {
					pCore = ColorMath.setGreen(pCore, pct);
				} else if (c.matchesPath(sQName, "greenMod")) {
					pCore = ColorMath.scaleGreen(pCore, pct);
				} else if (c.matchesPath(sQName, "greenOff")) {
					pCore = ColorMath.addGreen(pCore, pct);
				} else if (c.matchesPath(sQName, "hue")) {
					pCore = ColorMath.setHue(pCore, deg);
				} else if (c.matchesPath(sQName, "hueMod")) {
					pCore = ColorMath.scaleHue(pCore, pct);
				} else if (c.matchesPath(sQName, "hueOff")) {
					pCore = ColorMath.rotateHue(pCore, deg);
				} else if (c.matchesPath(sQName, "inv")) {
					pCore = ColorMath.invert(pCore);
				} else if (c.matchesPath(sQName, "invGamma")) {
					pCore = ColorMath.inverseGamma(pCore);
				} else if (c.matchesPath(sQName, "lum")) {
					pCore = ColorMath.setLightness(pCore, pct);
				} else if (c.matchesPath(sQName, "lumMod")) {
					pCore = ColorMath.scaleLightness(pCore, pct);
				} else if (c.matchesPath(sQName, "lumOff")) {
					pCore = ColorMath.addLightness(pCore, pct);
				} else if (c.matchesPath(sQName, "red")) {
					pCore = ColorMath.setRed(pCore, pct);
				} else if (c.matchesPath(sQName, "redMod")) {
					pCore = ColorMath.scaleRed(pCore, pct);
				} else if (c.matchesPath(sQName, "redOff")) {
					pCore = ColorMath.addRed(pCore, pct);
				} else if (c.matchesPath(sQName, "sat")) {
					pCore = ColorMath.setSaturation(pCore, pct);
				} else if (c.matchesPath(sQName, "satMod")) {
					pCore = ColorMath.scaleSaturation(pCore, pct);
				} else if (c.matchesPath(sQName, "satOff")) {
					pCore = ColorMath.addSaturation(pCore, pct);
				} else if (c.matchesPath(sQName, "shade")) {
					pCore = ColorMath.shade(pCore, pct);
				} else if (c.matchesPath(sQName, "tint")) {
					pCore = ColorMath.tint(pCore, pct);
				}
			}
		}
		if (null != sQName)
			sQName.release();
		return pCore;
	}

	/**
	 * Works like getDoubleAttribute but through TextValue.parseInt; defVal is used only when the
	 * attribute is missing.
	 */
	public static int getIntAttribute(Element e, String n, int defVal) {
		TextValue attr = e.findAttribute(n);
		return (attr != null) ? attr.parseInt() : defVal;
	}

	/**
	 * Delegates to the string overload with the spec's color field, so spec must be non-null.
	 */
	public static int parseColor(ColorSpec spec, int defVal) {
		return parseColor(spec.color, defVal);
	}

	/**
	 * Parses "YYYY-MM-DDThh:mm:ss" text into a DateTimeValue. It splits at 'T', then splits the
	 * date at '-' and the time at ':', reading three fields from each. Each half must yield at
	 * least three pieces, because indexes 0 to 2 are read without a count check.
	 */
	public static DateTimeValue parseDateTime(MutableString v) {
		CellHolder hDate = new CellHolder();
		CellHolder hTime = new CellHolder();
		// The date part lands in hDate and the time part in hTime; takeCell hands both to d and t,
		// which are released at the end.
		ArchiveCodec.splitAtChar(v, 'T', hDate, hTime);
		TextBuilder d = (TextBuilder)hDate.takeCell();
		TextBuilder t = (TextBuilder)hTime.takeCell();
		int year, month, day, hour, min, sec;
		NodeList xSplit = ArchiveCodec.newList();
		ArchiveCodec.splitByDelimiter(d, '-', xSplit);
		year = ((MutableString)ArchiveCodec.itemAt(xSplit, 0)).toInt();
		month = ((MutableString)ArchiveCodec.itemAt(xSplit, 1)).toInt();
		day = ((MutableString)ArchiveCodec.itemAt(xSplit, 2)).toInt();
		// Clears the date pieces so that the reused list holds only the time pieces when indexes 0
		// to 2 are read again.
		ArchiveCodec.releaseChildren(xSplit);
		ArchiveCodec.splitByDelimiter(t, ':', xSplit);
		hour = ((MutableString)ArchiveCodec.itemAt(xSplit, 0)).toInt();
		min = ((MutableString)ArchiveCodec.itemAt(xSplit, 1)).toInt();
		sec = ((MutableString)ArchiveCodec.itemAt(xSplit, 2)).toInt();
		ArchiveCodec.releaseChildren(xSplit);
		if (null != xSplit)
			xSplit.release();
		if (null != d)
			d.release();
		if (null != t)
			t.release();
		// All temporaries are released before the value is built from the six ints.
		return ArchiveCodec.makeDate(year, month, day, hour, min, sec, false);
	}

	/**
	 * Scales a fraction to 100000ths and truncates toward zero: 0.5 gives "50000" and -0.25 gives
	 * "-25000". toFraction and parseAdjValue read this form back.
	 */
	public static MutableString toPercentValue(double d) {
		return ArchiveCodec.fromRange((int)(d * 100000), 0);
	}

	/**
	 * Decimal text of iVal through the same fromRange call, with no scaling.
	 */
	public static MutableString intToValue(int iVal) {
		return ArchiveCodec.fromRange(iVal, 0);
	}

	// reverse map a color value to the color name or just dump as a hex value
	public static MutableString resolveColor(int colorVal,
			ColorSource eSource, boolean bWriteHex, boolean bHasHash, 
			boolean bUseAlpha) {
		// Passes false for bUseHex, so the color is looked up exactly, with no snapping to a
		// palette.
		return resolveColorWithHex(colorVal, eSource, bWriteHex, bHasHash,
				bUseAlpha, false);
	}

	/**
	 * Returns a name when the table chosen by eSource has an exact match, else hex text when
	 * bWriteHex is set, else null. A zero low byte returns null at once, so parseColor's "none" is
	 * never written back. When bUseHex is true, the color is first snapped to the nearest of
	 * sixteen palette entries and resolved again, so any result describes the palette color rather
	 * than the input.
	 */
	public static MutableString resolveColorWithHex(int colorValI,
			ColorSource eSource, boolean bWriteHex, boolean bHasHash, 
			boolean bAlphaPresent, boolean bUseHex) {
		MutableString retVal = null;
		char r, g, b;
		if ((char)(colorValI & 0xFF) != '\0') {
			if (bUseHex) {
				// find nearest named color, starting from black
				ByteBuf buf = new ByteBuf(0xFF);
				int colorVal = colorValI;
				int distance = colorDistance(colorVal, 0xFF); // black
				// Example: 0xF00000FF is 15*15*.30 = 67 from red, 3763 from dark red and 17280
				// from black, so red replaces black and no later candidate comes closer.
				distance = nearestColor(colorVal, 0xFF0000FF, distance, buf); // red
				distance = nearestColor(colorVal, 0xFFFFFFFF, distance, buf); // white
				distance = nearestColor(colorVal, 0xFFFF00FF, distance, buf); // yellow
				distance = nearestColor(colorVal, 0x0000FFFF, distance, buf); // blue
				distance = nearestColor(colorVal, 0x00FF00FF, distance, buf); // green
				distance = nearestColor(colorVal, 0x00FFFFFF, distance, buf); // cyan
				distance = nearestColor(colorVal, 0xFF00FFFF, distance, buf); // magenta
				distance = nearestColor(colorVal, 0x000080FF, distance, buf); // dk blue
				distance = nearestColor(colorVal, 0x008080FF, distance, buf); // dk cyan
				distance = nearestColor(colorVal, 0x008000FF, distance, buf); // dk green
				distance = nearestColor(colorVal, 0x800080FF, distance, buf); // dk magenta
				distance = nearestColor(colorVal, 0x800000FF, distance, buf); // dk red
				distance = nearestColor(colorVal, 0x808000FF, distance, buf); // dk yellow
				distance = nearestColor(colorVal, 0x808080FF, distance, buf); // dk gray
				// The sixteen candidates are exactly the values the highlight table below names,
				// so with that source a snapped color always resolves to a name.
				nearestColor(colorVal, 0xC4C4C4FF, distance, buf); // light gray

				// The recursive call cannot snap again, because resolveColor passes bUseHex false.
				retVal = resolveColor(buf.get(), eSource, bWriteHex, bHasHash,
						bAlphaPresent);
			} else if (eSource == ColorSource._ncs_color_type) {
				if (colorValI == 0xFF) {
					retVal = ArchiveCodec.wrapString("black", false,
							TriState._invalid_bool);
				} else if (colorValI == 0xC0C0C0FF) {
					retVal = ArchiveCodec.wrapString("silver", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x808080FF) {
					retVal = ArchiveCodec.wrapString("grey", false,
						TriState._invalid_bool);
				} else if (colorValI == 0xFFFFFFFF) {
					retVal = ArchiveCodec.wrapString("white", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x800000FF) {
					retVal = ArchiveCodec.wrapString("maroon", false,
						TriState._invalid_bool);
				} else if (colorValI == 0xFF0000FF) {
					retVal = ArchiveCodec.wrapString("red", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x800080FF) {
					retVal = ArchiveCodec.wrapString("purple", false,
						TriState._invalid_bool);
				} else if (colorValI == 0xFF00FFFF) {
					retVal = ArchiveCodec.wrapString("fuschia", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x008000FF) {
					retVal = ArchiveCodec.wrapString("green", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x00FF00FF) {
					retVal = ArchiveCodec.wrapString("lime", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x808000FF) {
					retVal = ArchiveCodec.wrapString("olive", false,
						TriState._invalid_bool);
				} else if (colorValI == 0xFFFF00FF) {
					retVal = ArchiveCodec.wrapString("yellow", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x000080FF) {
					retVal = ArchiveCodec.wrapString("navy", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x0000FFFF) {
					retVal = ArchiveCodec.wrapString("blue", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x008080FF) {
					retVal = ArchiveCodec.wrapString("teal", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x00FFFFFF) {
					retVal = ArchiveCodec.wrapString("aqua", false,
						TriState._invalid_bool);
				}
			} else if (eSource == ColorSource._ncs_highlight_color) {
				if (colorValI == 0xFF) {
					retVal = ArchiveCodec.wrapString("black", false,
						TriState._invalid_bool);
				} else if (colorValI == 0xFF0000FF) {
					retVal = ArchiveCodec.wrapString("red", false,
						TriState._invalid_bool);
				} else if (colorValI == 0xFFFFFFFF) {
					retVal = ArchiveCodec.wrapString("white", false,
						TriState._invalid_bool);
				} else if (colorValI == 0xFFFF00FF) {
					retVal = ArchiveCodec.wrapString("yellow", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x0000FFFF) {
					retVal = ArchiveCodec.wrapString("blue", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x00FF00FF) {
					retVal = ArchiveCodec.wrapString("green", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x00FFFFFF) {
					retVal = ArchiveCodec.wrapString("cyan", false,
						TriState._invalid_bool);
				} else if (colorValI == 0xFF00FFFF) {
					retVal = ArchiveCodec.wrapString("magenta", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x000080FF) {
					retVal = ArchiveCodec.wrapString("darkBlue", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x008080FF) {
					retVal = ArchiveCodec.wrapString("darkCyan", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x008000FF) {
					retVal = ArchiveCodec.wrapString("darkGreen", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x800080FF) {
					retVal = ArchiveCodec.wrapString("darkMagenta", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x800000FF) {
					retVal = ArchiveCodec.wrapString("darkRed", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x808000FF) {
					retVal = ArchiveCodec.wrapString("darkYellow", false,
						TriState._invalid_bool);
				} else if (colorValI == 0x808080FF) {
					retVal = ArchiveCodec.wrapString("darkGray", false,
						TriState._invalid_bool);
				} else if (colorValI == 0xC4C4C4FF) {
					retVal = ArchiveCodec.wrapString("lightGray", false,
						TriState._invalid_bool);
				}
			}
			// Hex is written only when no name was found and the caller asked for it.
			if (retVal == null && bWriteHex) {
				// The channels come from the top three bytes; the low byte is never printed.
				r = (char)(colorValI >>> 24 & 0xFF);
				g = (char)(colorValI >>> 16 & 0xFF);
				b = (char)(colorValI >>>  8 & 0xFF);
				// With bAlphaPresent the output carries a literal FF in front of the six digits,
				// not the color's own low byte. For 0x1F497DFF the four forms are "#FF1F497D",
				// "FF1F497D", "#1F497D" and "1F497D".
				MutableString form = bAlphaPresent 
						? bHasHash 
						? new MutableString("#FF%06X") 
						: new MutableString("FF%06X")
						: bHasHash 
						? new MutableString("#%06X") 
						: new MutableString("%06X");
				// r, g and b are repacked into a 24-bit value so that %06X pads with leading
				// zeros: navy 0x000080FF prints as "000080".
				retVal = ArchiveCodec.format(form, ((r & 0xFF) << 16
						| (g & 0xFF) << 8 | b & 0xFF));
			}
		}

		// null when the low byte is zero, or when no name matched and bWriteHex is false.
		return retVal;
	}

	/** The w:date form of dt, as formatDateTime writes it. */
	public static MutableString fromDate(DateTimeValue dt) {
		return formatDateTime(dt);
	}

	/**
	 * Builds "YYYY-MM-DDThh:mm:ssZ" from dt. splitDateTime fills six holders, with its flag passed
	 * as true. The year is printed unpadded and every other field is padded to two digits, so
	 * month 5 prints as "05". The trailing Z is always appended.
	 */
	public static MutableString formatDateTime(DateTimeValue dt) {
		ByteBuf yearVal = new ByteBuf(0);
		ByteBuf monthVal = new ByteBuf(0);
		ByteBuf dayVal = new ByteBuf(0);
		ByteBuf hourVal = new ByteBuf(0);
		ByteBuf minVal = new ByteBuf(0);
		ByteBuf secVal = new ByteBuf(0);
		ArchiveCodec.splitDateTime(dt, yearVal, monthVal, dayVal, hourVal, minVal,
				secVal, true);
		MutableString year = ArchiveCodec.formatNumber("%d", yearVal.get());
		MutableString month = ArchiveCodec.formatNumber("%02d", monthVal.get());
		MutableString day = ArchiveCodec.formatNumber("%02d", dayVal.get());
		MutableString hour = ArchiveCodec.formatNumber("%02d", hourVal.get());
		MutableString min = ArchiveCodec.formatNumber("%02d", minVal.get());
		MutableString sec = ArchiveCodec.formatNumber("%02d", secVal.get());
		// The pieces are appended in fixed order with their separators, and the formatted numbers
		// are released once copied in.
		TextBuilder retVal = new TextBuilder();

		ArchiveCodec.append(retVal, year);
		ArchiveCodec.appendChar(retVal, '-');
		ArchiveCodec.append(retVal, month);
		ArchiveCodec.appendChar(retVal, '-');
		ArchiveCodec.append(retVal, day);
		ArchiveCodec.appendChar(retVal, 'T');
		ArchiveCodec.append(retVal, hour);
		ArchiveCodec.appendChar(retVal, ':');
		ArchiveCodec.append(retVal, min);
		ArchiveCodec.appendChar(retVal, ':');
		ArchiveCodec.append(retVal, sec);
		ArchiveCodec.appendChar(retVal, 'Z');
		if (null != year)
			year.release();
		if (null != month)
			month.release();
		if (null != day)
			day.release();
		if (null != hour)
			hour.release();
		if (null != min)
			min.release();
		if (null != sec)
			sec.release();
		return retVal;
	}

	// builds "prefix:localName", or just the local name when there is no prefix
	public static MutableString qualifiedName(MutableString prefix, String localName) {
		TextBuilder sb = ArchiveCodec.toBuilder(localName, false);
		if (!ArchiveCodec.isEmptyString(prefix)) {
			// A null builder from toBuilder is replaced by an empty one, so the prepends below
			// have a target.
			if (sb == null)
				sb = new TextBuilder();
			// The colon is prepended first and the prefix after it, so the prefix ends up in
			// front: prefix "a" and local name "off" give "a:off".
			ArchiveCodec.prependChar(sb, ':');
			ArchiveCodec.prepend(sb, prefix);
		}

		return sb;
	}

	/**
	 * Maps an ArrowType to its attribute text. _as_line writes "none", and _as_none or any other
	 * unlisted type returns null. parseArrowType reads "none" as _as_none and unknown text as
	 * _as_line, so those two types do not map back to themselves.
	 */
	public static MutableString formatTypeName(ArrowType type) {
		MutableString sOut = null;
		switch (type) {
		case _as_arrow:
			sOut = new MutableString("arrow");
			break;
		case _as_triangle:
			sOut = new MutableString("triangle");
			break;
		case _as_stealth:
			sOut = new MutableString("stealth");
			break;
		case _as_diamond:
			sOut = new MutableString("diamond");
			break;
		case _as_oval:
			sOut = new MutableString("oval");
			break;
		case _as_line:
			sOut = new MutableString("none");
			break;
		default:
			break;
		}
		return sOut;
	}

	/**
	 * Inverse of parsePatternType for the named presets. _pt_custom and any unlisted value return
	 * null, so callers must handle a missing name.
	 */
	public static MutableString patternTypeName(PatternType ePt) {
		MutableString sOut = null;
		switch (ePt) {

		case _pt_cross:
			sOut = new MutableString("cross");
			break;
		case _pt_dashDnDiag:
			sOut = new MutableString("dashDnDiag");
			break;
		case _pt_dashHorz:
			sOut = new MutableString("dashHorz");
			break;
		case _pt_dashUpDiag:
			sOut = new MutableString("dashUpDiag");
			break;
		case _pt_dashVert:
			sOut = new MutableString("dashVert");
			break;
		case _pt_diagBrick:
			sOut = new MutableString("diagBrick");
			break;
		case _pt_diagCross:
			sOut = new MutableString("diagCross");
			break;
		case _pt_divot:
			sOut = new MutableString("divot");
			break;
		case _pt_dkDnDiag:
			sOut = new MutableString("dkDnDiag");
			break;
		case _pt_dkHorz:
			sOut = new MutableString("dkHorz");
			break;
		case _pt_dkUpDiag:
			sOut = new MutableString("dkUpDiag");
			break;
		case _pt_dkVert:
			sOut = new MutableString("dkVert");
			break;
		case _pt_dnDiag:
			sOut = new MutableString("dnDiag");
			break;
		case _pt_dotDmnd:
			sOut = new MutableString("dotDmnd");
			break;
		case _pt_dotGrid:
			sOut = new MutableString("dotGrid");
			break;
		case _pt_horz:
			sOut = new MutableString("horz");
			break;
		case _pt_horzBrick:
			sOut = new MutableString("horzBrick");
			break;
		case _pt_lgCheck:
			sOut = new MutableString("lgCheck");
			break;
		case _pt_lgConfetti:
			sOut = new MutableString("lgConfetti");
			break;
		case _pt_lgGrid:
			sOut = new MutableString("lgGrid");
			break;
		case _pt_ltDnDiag:
			sOut = new MutableString("ltDnDiag");
			break;
		case _pt_ltHorz:
			sOut = new MutableString("ltHorz");
			break;
		case _pt_ltUpDiag:
			sOut = new MutableString("ltUpDiag");
			break;
		case _pt_ltVert:
			sOut = new MutableString("ltVert");
			break;
		case _pt_narHorz:
			sOut = new MutableString("narHorz");
			break;
		case _pt_narVert:
			sOut = new MutableString("narVert");
			break;
		case _pt_openDmnd:
			sOut = new MutableString("openDmnd");
			break;
		case _pt_pct10:
			sOut = new MutableString("pct10");
			break;
		case _pt_pct20:
			sOut = new MutableString("pct20");
			break;
		case _pt_pct25:
			sOut = new MutableString("pct25");
			break;
		case _pt_pct30:
			sOut = new MutableString("pct30");
			break;
		case _pt_pct40:
			sOut = new MutableString("pct40");
			break;
		case _pt_pct5:
			sOut = new MutableString("pct5");
			break;
		case _pt_pct50:
			sOut = new MutableString("pct50");
			break;
		case _pt_pct60:
			sOut = new MutableString("pct60");
			break;
		case _pt_pct70:
			sOut = new MutableString("pct70");
			break;
		case _pt_pct75:
			sOut = new MutableString("pct75");
			break;
		case _pt_pct80:
			sOut = new MutableString("pct80");
			break;
		case _pt_pct90:
			sOut = new MutableString("pct90");
			break;
		case _pt_plaid:
			sOut = new MutableString("plaid");
			break;
		case _pt_shingle:
			sOut = new MutableString("shingle");
			break;
		case _pt_smCheck:
			sOut = new MutableString("smCheck");
			break;
		case _pt_smConfetti:
			sOut = new MutableString("smConfetti");
			break;
		case _pt_smGrid:
			sOut = new MutableString("smGrid");
			break;
		case _pt_solidDmnd:
			sOut = new MutableString("solidDmnd");
			break;
		case _pt_sphere:
			sOut = new MutableString("sphere");
			break;
		case _pt_trellis:
			sOut = new MutableString("trellis");
			break;
		case _pt_upDiag:
			sOut = new MutableString("upDiag");
			break;
		case _pt_vert:
			sOut = new MutableString("vert");
			break;
		case _pt_wave:
			sOut = new MutableString("wave");
			break;
		case _pt_wdDnDiag:
			sOut = new MutableString("wdDnDiag");
			break;
		case _pt_wdUpDiag:
			sOut = new MutableString("wdUpDiag");
			break;
		case _pt_weave:
			sOut = new MutableString("weave");
			break;
		case _pt_zigZag:
			sOut = new MutableString("zigZag");
			break;
		default:
			break;
		}
		return sOut;
	}

	/**
	 * Returns a format string with a %d slot for the image number: "media/img%d.png" formatted
	 * with 3 becomes "media/img3.png". _it_unknown, which parseImageType returns for pdf and
	 * unknown extensions, gives null. The extension is always the long form, so a .jpg source is
	 * written as .jpeg and a .tif as .tiff.
	 */
	public static MutableString imageTypeMediaPath(BlipKind eTmp) {
		MutableString sOut = null;
		switch (eTmp) {
		case _it_jpeg:
			sOut = new MutableString("media/img%d.jpeg");
			break;
		case _it_png:
			sOut = new MutableString("media/img%d.png");
			break;
		case _it_gif:
			sOut = new MutableString("media/img%d.gif");
			break;
		case _it_emf:
			sOut = new MutableString("media/img%d.emf");
			break;
		case _it_wmf:
			sOut = new MutableString("media/img%d.wmf");
			break;
		case _it_pict:
			sOut = new MutableString("media/img%d.pict");
			break;
		case _it_dib:
			sOut = new MutableString("media/img%d.dib");
			break;
		case _it_tiff:
			sOut = new MutableString("media/img%d.tiff");
			break;
		default:
			break;
		}
		return sOut;
	}

	/**
	 * Inverse of parseNumberingScheme, except that any unlisted value, _plt_none included, is
	 * written as "arabicPeriod". The result is therefore never null.
	 */
	public static MutableString numberingSchemeName(BulletType eScheme) {
		MutableString sOut = null;
		if (eScheme == BulletType._plt_alphaLcParenBoth) {
			sOut = new MutableString("alphaLcParenBoth");
		} else if (eScheme == BulletType._plt_alphaUcParenBoth) {
			sOut = new MutableString("alphaUcParenBoth");
		} else if (eScheme == BulletType._plt_alphaLcParenR) {
			sOut = new MutableString("alphaLcParenR");
		} else if (eScheme == BulletType._plt_alphaUcParenR) {
			sOut = new MutableString("alphaUcParenR");
		} else if (eScheme == BulletType._plt_alphaLcPeriod) {
			sOut = new MutableString("alphaLcPeriod");
		} else if (eScheme == BulletType._plt_alphaUcPeriod) {
			sOut = new MutableString("alphaUcPeriod");
		} else if (eScheme == BulletType._plt_arabicParenBoth) {
			sOut = new MutableString("arabicParenBoth");
		} else if (eScheme == BulletType._plt_arabicParenR) {
			sOut = new MutableString("arabicParenR");
		} else if (eScheme == BulletType._plt_arabicPeriod) {
			sOut = new MutableString("arabicPeriod");
		} else if (eScheme == BulletType._plt_arabicPlain) {
			sOut = new MutableString("arabicPlain");
		} else if (eScheme == BulletType._plt_romanLcParenBoth) {
			sOut = new MutableString("romanLcParenBoth");
		} else if (eScheme == BulletType._plt_romanUcParenBoth) {
			sOut = new MutableString("romanUcParenBoth");
		} else if (eScheme == BulletType._plt_romanLcParenR) {
			sOut = new MutableString("romanLcParenR");
		} else if (eScheme == BulletType._plt_romanUcParenR) {
			sOut = new MutableString("romanUcParenR");
		} else if (eScheme == BulletType._plt_romanLcPeriod) {
			sOut = new MutableString("romanLcPeriod");
		} else if (eScheme == BulletType._plt_romanUcPeriod) {
			sOut = new MutableString("romanUcPeriod");
		} else if (eScheme == BulletType._plt_circleNumDbPlain) {
			sOut = new MutableString("circleNumDbPlain");
		} else if (eScheme == BulletType._plt_circleNumWdBlackPlain) {
			sOut = new MutableString("circleNumWdBlackPlain");
		} else if (eScheme == BulletType._plt_circleNumWdWhitePlain) {
			sOut = new MutableString("circleNumWdWhitePlain");
		} else if (eScheme == BulletType._plt_arabicDbPeriod) {
			sOut = new MutableString("arabicDbPeriod");
		} else if (eScheme == BulletType._plt_arabicDbPlain) {
			sOut = new MutableString("arabicDbPlain");
		} else if (eScheme == BulletType._plt_ea1ChsPeriod) {
			sOut = new MutableString("ea1ChsPeriod");
		} else if (eScheme == BulletType._plt_ea1ChsPlain) {
			sOut = new MutableString("ea1ChsPlain");
		} else if (eScheme == BulletType._plt_ea1ChtPeriod) {
			sOut = new MutableString("ea1ChtPeriod");
		} else if (eScheme == BulletType._plt_ea1ChtPlain) {
			sOut = new MutableString("ea1ChtPlain");
		} else if (eScheme == BulletType._plt_ea1JpnChsDbPeriod) {
			sOut = new MutableString("ea1JpnChsDbPeriod");
		} else if (eScheme == BulletType._plt_ea1JpnKorPlain) {
			sOut = new MutableString("ea1JpnKorPlain");
		} else if (eScheme == BulletType._plt_ea1JpnKorPeriod) {
			sOut = new MutableString("ea1JpnKorPeriod");
		} else if (eScheme == BulletType._plt_arabic1Minus) {
			sOut = new MutableString("arabic1Minus");
		} else if (eScheme == BulletType._plt_arabic2Minus) {
			sOut = new MutableString("arabic2Minus");
		} else if (eScheme == BulletType._plt_hebrew2Minus) {
			sOut = new MutableString("hebrew2Minus");
		} else if (eScheme == BulletType._plt_thaiAlphaPeriod) {
			sOut = new MutableString("thaiAlphaPeriod");
		} else if (eScheme == BulletType._plt_thaiAlphaParenR) {
			sOut = new MutableString("thaiAlphaParenR");
		} else if (eScheme == BulletType._plt_thaiAlphaParenBoth) {
			sOut = new MutableString("thaiAlphaParenBoth");
		} else if (eScheme == BulletType._plt_thaiNumPeriod) {
			sOut = new MutableString("thaiNumPeriod");
		} else if (eScheme == BulletType._plt_thaiNumParenR) {
			sOut = new MutableString("thaiNumParenR");
		} else if (eScheme == BulletType._plt_thaiNumParenBoth) {
			sOut = new MutableString("thaiNumParenBoth");
		} else if (eScheme == BulletType._plt_hindiAlphaPeriod) {
			sOut = new MutableString("hindiAlphaPeriod");
		} else if (eScheme == BulletType._plt_hindiNumPeriod) {
			sOut = new MutableString("hindiNumPeriod");
		} else if (eScheme == BulletType._plt_hindiNumParenR) {
			sOut = new MutableString("hindiNumParenR");
		} else if (eScheme == BulletType._plt_hindiAlpha1Period) {
			sOut = new MutableString("hindiAlpha1Period");
		} else {
			sOut = new MutableString("arabicPeriod");
		}
		return sOut;
	}

	/**
	 * true returns shared constant 2 and false returns constant 1. readTriState and isTruthyValue
	 * treat constant 1 as false, so the written value reads back as the same flag.
	 */
	public static MutableString booleanValue(boolean bVal) {
		return bVal ? ArchiveCodec.stringConstant(2) : ArchiveCodec.stringConstant(1);
	}

	/**
	 * Inserts an mc:AlternateContent at index in pt with two branches: an mc:Choice whose Requires
	 * is sNamespace, and an mc:Fallback, each holding a new sTag element. The Choice's sTag
	 * element is returned and the Fallback's is placed in out, so the caller can fill both.
	 * findAlternateChild reads this structure back.
	 */
	public static Element addAlternateContent(final Element pt, final int index,
			final String sTag, final String sNamespace, final CellHolder out) {
		Element e0 = pt.addChild("mc:AlternateContent", false, index);
		Element mc = e0.addChildWithAttribute("mc:Choice", 
				"Requires", new MutableString(sNamespace)).addChild
					(sTag, false);
		Element retVal = e0.addChild("mc:Fallback", false).addChild
				(sTag, false);
		out.setCell(retVal);
		return mc;
	}

	/**
	 * Appends an a:effectStyle holding one outer shadow with a fixed blur and direction, the given
	 * distance, and a black color carrying the given alpha. dir 5400000 is 90 degrees in the
	 * 60000ths toAngleString uses. The effectStyle is returned so a caller can add more children,
	 * as addThemeDefinition does for the 3D scene.
	 */
	public static Element addEffectStyle(final Element bak, 
			final MutableString dist, final MutableString alpha) {
		Element retVal = bak.addChild(new MutableString("a:effectStyle"), false);
		Element shadow = retVal.addChild(new MutableString("a:effectLst"), false)
										.addChild(new MutableString("a:outerShdw"), false);
		shadow.setAttribute("blurRad", new MutableString("40000"));
		shadow.setAttribute("dist", dist);
		shadow.setAttribute("dir", new MutableString("5400000"));
		shadow.setAttribute("rotWithShape",
				ArchiveCodec.stringConstant(1));
		shadow.addChild(new MutableString("a:srgbClr"), new MutableString("val"), new MutableString("000000"))
						.addChild(new MutableString("a:alpha"), new MutableString("val"), alpha);
		return retVal;
	}

	/**
	 * Adds an a:solidFill with the placeholder scheme color; tmp, mod and mod2 become tint, shade
	 * and satMod in that order, and null skips a modifier.
	 */
	public static Element addSolidFill(final Element pt, final MutableString tmp,
			final MutableString mod, final MutableString mod2) {
		Element retVal = pt.addChild(new MutableString("a:solidFill"), false);
		addSchemeColorModifiers(retVal, tmp, mod, mod2);
		return retVal;
	}

	/**
	 * Finds the first mc:AlternateContent among pt's children whose mc:Choice has an sch child. It
	 * removes that whole AlternateContent and adds a new sch element at the same index. Returns
	 * that element, or null with pt untouched when no Choice matches. Only the first match is
	 * replaced, and nothing from the Choice is copied into the new element here.
	 */
	public static Element findAlternateChoice(final Element pt, final String sch) {
		NodeList elChildren = pt.getChildren();
		Element cc;
		final int len = ArchiveCodec.countItems((ArrayValue)elChildren);
		int i = 0; int altContent = -1;
		for (; i < len; i++) {
			cc = (Element) ArchiveCodec.itemAt(elChildren, i);
			if (cc.equalsName("mc:AlternateContent")) {
				// There should be a choice/fallback embedded in here
				NodeList choiceChildren = cc.getChildren();
				int iChildren = 0;
				int iChildLen = ArchiveCodec.countItems((ArrayValue)choiceChildren);
				for(; iChildren < iChildLen; iChildren++) {
					// cc is reused for the inner children; the outer loop either stops right after
					// or reassigns cc on its next step, so the overwrite does not leak.
					cc = (Element) ArchiveCodec.itemAt(choiceChildren, iChildren);
					if (cc.equalsName("mc:Choice") 
							&& cc.getChild(sch, 0) != null) {
						altContent = i;
						break;
					}
				}
				if (altContent != -1)
					break;
			}
		}

		Element retVal = null;
		if (altContent != -1) {
			// Removing first and then inserting at the same index keeps the replacement in the
			// position the AlternateContent held.
			pt.removeChild(altContent);
			retVal = pt.addChild(sch, false, altContent);
		}

		return retVal;
	}

	/**
	 * Looks for sElementName inside the mc:AlternateContent children of bak, and falls back to a
	 * plain child when none is found there. Within each AlternateContent the branches are visited
	 * in order. A Choice counts only when sNamespace is non-null and its Requires equals it; a
	 * Fallback counts whenever it holds the element. Whichever qualifying branch comes first wins,
	 * and with a null namespace only Fallback branches are used.
	 */
	public static Element findAlternateChild(final Element bak, 
			final String sElementName, final String sNamespace) {
		Element retVal = null;
		NodeList elChildren = bak.getChildren();
		Element child = null;
		MutableString sName;
		Element cc;
		final int len = ArchiveCodec.countItems((ArrayValue)elChildren);
		for (int i = 0; i < len; i++) {
			cc = (Element) ArchiveCodec.itemAt(elChildren, i);
			if (cc.equalsName("mc:AlternateContent")) {
				// There should be a choice/fallback embedded in here
				NodeList choiceChildren = cc.getChildren();
				int altContent = 0;
				int iChildLen = ArchiveCodec.countItems((ArrayValue)choiceChildren);
				for(; altContent < iChildLen; altContent++) {
					child = (Element) ArchiveCodec.itemAt(choiceChildren, altContent);
					// A Choice whose Requires does not match is passed over without a look at its
					// children, and it never reaches the Fallback test because that test is the
					// else branch.
					if (sNamespace != null
								&& child.equalsName("mc:Choice")) {
						sName = child.getAttributeValue("Requires");
						if (ArchiveCodec.equalsText(sName, sNamespace)) {
							retVal = child.getChild(sElementName, 0);
							if (retVal != null) {
								// sName is released on both the match path and the miss path.
								if (sName != null)
									sName.release();
								break;
							}
						}
						if (sName != null)
							sName.release();
					} else if (child.equalsName("mc:Fallback")) {
						retVal = child.getChild(sElementName, 0);
						if (retVal != null)
							break;
					}
				}
				if (retVal != null)
					break;
			}
		}

		// The direct child is the last resort, so a match inside AlternateContent takes precedence
		// over it.
		if (retVal == null)
			retVal = bak.getChild(sElementName, 0);
		return retVal;
	}

	/**
	 * Fills xThemeTemplate.standaloneAttrs with a complete fixed theme. It adds a color scheme, a
	 * font scheme and a format scheme, then empty object defaults and an extra color scheme list,
	 * and finally an extension block. Each add call appends, so the output order is exactly the
	 * call order and moving a call moves its element. The extension block is written only when
	 * uri, vid and sTid are all non-null.
	 */
	public static void addThemeDefinition(
			final MutableString uri, final MutableString vid, final MutableString sTid, 
			final XmlDeclaration xThemeTemplate) {
		Element elThemeElements = xThemeTemplate.standaloneAttrs.addChild
				(new MutableString("a:themeElements"), false);
		Element elClrScheme = elThemeElements.addChild
				(new MutableString("a:clrScheme"), new MutableString("name"),
				new MutableString("Office"));
		// dk1 and lt1 are system colors, with a name as val and the hex as lastClr; the other ten
		// are plain hex with no lastClr. The twelve slots come in the order themeColorIndex
		// numbers 0 to 11.
		addThemeColor(elClrScheme, new MutableString("dk1"), true, 
					new MutableString("windowText"), 
					new MutableString("000000"));
		addThemeColor(elClrScheme, new MutableString("lt1"), true, 
					new MutableString("window"), 
					new MutableString("FFFFFF"));
		addThemeColor(elClrScheme, new MutableString("dk2"), false,
					new MutableString("1F497D"), null);
		addThemeColor(elClrScheme, new MutableString("lt2"), false,
					new MutableString("EEECE1"), null);
		addThemeColor(elClrScheme, new MutableString("accent1"), false, 
					new MutableString("4F81BD"), null);
		addThemeColor(elClrScheme, new MutableString("accent2"), false, 
					new MutableString("C0504D"), null);
		addThemeColor(elClrScheme, new MutableString("accent3"), false, 
					new MutableString("9BBB59"), null);
		addThemeColor(elClrScheme, new MutableString("accent4"), false, 
					new MutableString("8064A2"), null);
		addThemeColor(elClrScheme, new MutableString("accent5"), false, 
					new MutableString("4BACC6"), null);
		addThemeColor(elClrScheme, new MutableString("accent6"), false, 
					new MutableString("F79646"), null);
		addThemeColor(elClrScheme, new MutableString("hlink"), false, 
					new MutableString("0000FF"), null);
		addThemeColor(elClrScheme, new MutableString("folHlink"), false, 
					new MutableString("800080"), null);
		// The major and minor fonts differ only where writeFontDefaults switches on bMajor.
		Element elFontScheme = elThemeElements.addChild
				(new MutableString("a:fontScheme"), new MutableString("name"),
				new MutableString("Office"));
		writeFontDefaults(elFontScheme
										.addChild(new MutableString("a:majorFont")
												, false), true);
		writeFontDefaults(elFontScheme
										.addChild(new MutableString("a:minorFont")
												, false)
				, false);
		Element
				elFmtScheme =
								elThemeElements.addChild(new
										MutableString("a:fmtScheme"),
										new MutableString("name"),
										new MutableString("Office"));
		// The fill styles are one plain scheme-color fill followed by two linear gradients.
		Element elFillStyleLst = elFmtScheme
				.addChild(new MutableString("a:fillStyleLst"), false);
		addSolidFill(elFillStyleLst, null, null, null);
		Element gradFill = elFillStyleLst
				.addChild(new MutableString("a:gradFill"),
						new MutableString("rotWithShape")
				,
						ArchiveCodec.stringConstant(2));
		Element gsLst = gradFill.addChild(new MutableString("a:gsLst"), false);
		// Each stop passes tint, shade and satMod in that order to addSchemeColorModifiers. This
		// first gradient uses tint and satMod, and its positions rise to 100000, which is 100% in
		// the 100000ths that toFraction reads.
		addGradientStop(gsLst, ArchiveCodec.stringConstant(1), new MutableString("50000")
				, null, new MutableString("300000"));
		addGradientStop(gsLst, new MutableString("35000"), new MutableString("37000")
				, null, new MutableString("300000"));
		addGradientStop(gsLst, new MutableString("100000"), new MutableString("15000"),
				null, new MutableString("350000"));
		// ang 16200000 is 270 degrees in 60000ths.
		Element lin = gradFill.addChild(new MutableString("a:lin"), false);
		lin.setAttribute("ang", new MutableString("16200000"));
		lin.setAttribute("scaled", ArchiveCodec.stringConstant(2));
		gradFill = elFillStyleLst.addChild(new MutableString("a:gradFill"),
				new MutableString("rotWithShape")
				,
				ArchiveCodec.stringConstant(2));
		gsLst = gradFill.addChild(new MutableString("a:gsLst"), false);
		// The second gradient uses shade in place of tint.
		addGradientStop(gsLst, ArchiveCodec.stringConstant(1), null, new MutableString("51000")
				, new MutableString("130000"));
		addGradientStop(gsLst, new MutableString("80000"), null, new MutableString("93000")
				, new MutableString("130000"));
		addGradientStop(gsLst, new MutableString("100000"), null, new MutableString("94000")
				, new MutableString("135000"));
		lin = gradFill.addChild(new MutableString("a:lin"), false);
		lin.setAttribute("ang", new MutableString("16200000"));
		lin.setAttribute("scaled", ArchiveCodec.stringConstant(1));
		Element
				elLnStyleLst =
								elFmtScheme.addChild(new
										MutableString("a:lnStyleLst"),
										false);
		// Line widths use the 12700-per-point scale that toPointsValue divides by: 9525 is 0.75pt,
		// 25400 is 2pt and 38100 is 3pt. Only the thinnest line carries shade and satMod.
		addLineStyle(elLnStyleLst, new MutableString("9525"), null, new MutableString("95000")
				, new MutableString("105000"));
		addLineStyle(elLnStyleLst, new MutableString("25400"), null, null
				, null);
		addLineStyle(elLnStyleLst, new MutableString("38100"), null, null
				, null);
		Element
				elEffectStyleLst =
								elFmtScheme.addChild(new
										MutableString("a:effectStyleLst"),
										false);
		// Three shadows are added; only the third gets the 3D scene and bevel below, which is why
		// its element is kept.
		addEffectStyle(elEffectStyleLst, new MutableString("20000"), new MutableString("38000"));
		addEffectStyle(elEffectStyleLst, new MutableString("23000"), new MutableString("35000"));
		Element elEffectStyle = addEffectStyle(elEffectStyleLst
								, new MutableString("23000"), new MutableString("35000"));
		// camera holds the a:rot under a:camera, not the camera element itself; the variable is
		// reused further down for the light rig's rotation.
		Element el3dScene = elEffectStyle.addChild(new MutableString("a:scene3d"), false);
		Element camera = el3dScene
				.addChild(new MutableString("a:camera"), new MutableString("prst"),
						new MutableString("orthographicFront")).addChild(new MutableString("a:rot"),
								false);
		camera.setAttribute("lat", ArchiveCodec.stringConstant(1));
		camera.setAttribute("lon", ArchiveCodec.stringConstant(1));
		camera.setAttribute("rev", ArchiveCodec.stringConstant(1));
		Element lightRig = el3dScene.addChild(new MutableString("a:lightRig"), false);
		lightRig.setAttribute("rig", new MutableString("threePt"));
		lightRig.setAttribute("dir", new MutableString("t"));
		camera = lightRig.addChild(new MutableString("a:rot"), false);
		camera.setAttribute("lat", ArchiveCodec.stringConstant(1));
		camera.setAttribute("lon", ArchiveCodec.stringConstant(1));
		// rev 1200000 is 20 degrees in 60000ths.
		camera.setAttribute("rev", new MutableString("1200000"));
		// lightRig is reused as a plain variable for the sp3d and bevel elements; the bevel of
		// 63500 by 25400 is 5pt by 2pt at 12700 per point.
		lightRig = elEffectStyle.addChild(new MutableString("a:sp3d"), false);
		lightRig = lightRig.addChild(new MutableString("a:bevelT"), false);
		lightRig.setAttribute("w", new MutableString("63500"));
		lightRig.setAttribute("h", new MutableString("25400"));
		Element
				elBgFillStyleLst =
								elFmtScheme.addChild(new
										MutableString("a:bgFillStyleLst"),
										false);
		// The background fills are a plain scheme fill and two circular path gradients, whose
		// fill-to-rect edges are in 100000ths.
		addSolidFill(elBgFillStyleLst, null, null, null);
		gradFill = elBgFillStyleLst.addChild(new MutableString("a:gradFill")
				,
				new MutableString
						("rotWithShape")
				,
				ArchiveCodec.stringConstant(2));
		gsLst = gradFill.addChild(new MutableString("a:gsLst"), false);
		addGradientStop(gsLst, ArchiveCodec.stringConstant(1), new MutableString("40000"),
				null, new MutableString("350000"));
		addGradientStop(gsLst, new MutableString("40000"), new MutableString("45000")
				, new MutableString("99000"),
				new MutableString("350000"));
		addGradientStop(gsLst, new MutableString("100000"), null,
				new MutableString("20000"), new MutableString("255000"));
		// The edge values are written as given, negative and over-100000 values included.
		addFillToRect(gradFill, new MutableString("50000"), new MutableString("-80000")
				, new MutableString("50000"), new MutableString("180000"));
		gradFill = elBgFillStyleLst.addChild(new MutableString("a:gradFill")
				,
				new MutableString
						("rotWithShape")
				,
				ArchiveCodec.stringConstant(2));
		gsLst = gradFill.addChild(new MutableString("a:gsLst"), false);
		addGradientStop(gsLst, ArchiveCodec.stringConstant(1),
				new MutableString("80000")
				, null, new MutableString("300000"));
		addGradientStop(gsLst, new MutableString("100000"), null,
				new MutableString("30000"), new MutableString("200000"));
		addFillToRect(gradFill, new MutableString("50000"), new MutableString("50000"),
				new MutableString("50000"), new MutableString("50000"));
		xThemeTemplate.standaloneAttrs.addChild(new MutableString("a:objectDefaults"), false);
		xThemeTemplate.standaloneAttrs.addChild(new MutableString("a:extraClrSchemeLst"),
				false);
		// If any of the three values is null, the theme ends after extraClrSchemeLst.
		if (uri != null && vid != null && sTid != null) {
			lightRig = xThemeTemplate.standaloneAttrs.addChild(new MutableString
					("a:extLst"), false)
			.addChild(new MutableString("a:ext"), false);
			// lightRig and camera are reused here for the ext and themeFamily elements;
			// themeFamily declares its own thm15 namespace prefix through an xmlns attribute.
			lightRig.setAttribute("uri", uri);
			camera =
					lightRig.addChild(new MutableString("thm15:themeFamily"),
							false);
			camera
					.setAttribute("xmlns:thm15",
							new MutableString("http://schemas.microsoft.com/office/thememl/2012/main"));
			camera.setAttribute("name", new MutableString("Office Theme"));
			camera.setAttribute("id", sTid);
			camera.setAttribute("vid", vid);
		}
	}

	/**
	 * Turns tmp into the XML declaration by giving it the "xml" prefix and the version, encoding
	 * and standalone attributes, in that order.
	 */
	public static void writeXmlDeclaration(Element tmp) {
		tmp.setPrefix(new MutableString("xml"));
		tmp.addAttribute("version", new MutableString("1.0"));
		tmp.addAttribute("encoding", new MutableString("UTF-8"));
		tmp.addAttribute("standalone", new MutableString("yes"));
	}

	/**
	 * Writes guide adj1 as a 100000ths formula through setGuideValue.
	 */
	public static void setAdj1Value(Element baseE, double pVal) {
		setGuideValue(baseE, new MutableString("adj1"), pVal);
	}

	/**
	 * Writes guide adj as a 100000ths formula through setGuideValue.
	 */
	public static void setAdjustValue(Element baseE, double pVal) {
		setGuideValue(baseE, new MutableString("adj"), pVal);
	}

	/**
	 * Picks the guide name from index: 11 gives "hf", 12 gives "vf", 0 or less gives "adj", and
	 * any other index has its number appended, so 3 gives "adj3". The value goes through the
	 * MutableString overload of setAdj1Value, which truncates pVal to an int without the 100000
	 * scaling of setGuideValue: 0.5 writes "val 0" and 50000 writes "val 50000".
	 */
	public static void setAdjustByIndex(Element tmp, int index, double pVal) {
		TextBuilder nameBuf = new TextBuilder();
		if (11 == index) {
			ArchiveCodec.append(nameBuf, new MutableString("hf"));
		} else if (12 == index) {
			ArchiveCodec.append(nameBuf, new MutableString("vf"));
		} else
			ArchiveCodec.append(nameBuf, new MutableString("adj"));
		if (index > 0 && 11 != index && 12 != index) {
			MutableString idxStr = ArchiveCodec.fromRange(index, 0);
			ArchiveCodec.append(nameBuf, idxStr);
			if (null != idxStr)
				idxStr.release();
		}
		setAdj1Value(tmp, nameBuf, pVal);
		if (null != nameBuf)
			nameBuf.release();
	}

	// moves the named guide to the end of the shape's adjust value list
	public static void setAdjustDefault(Element e, MutableString sName) {
		// Follows the fixed p:spPr path with getChild, so it creates no nodes, and nothing changes
		// when the guide is not found.
		Element child = e.getChild("p:spPr", 0).getChild
				("a:prstGeom", 0);
		Element e2 = findGuide(child, sName);
		if (null != e2) {
			child.getChild("a:avLst", 0).appendChild(e2, true);
		}
	}

	/**
	 * Sets the fmla of the named guide under p:spPr/a:prstGeom to "val N", with N being pVal in
	 * 100000ths. So 0.25 writes "val 25000", which readAdjustmentValue reads back as 0.25. p:spPr
	 * is created if missing, but a:prstGeom must already exist. A missing guide is added to
	 * a:avLst, which is created if needed.
	 */
	public static void setGuideValue(Element baseE, MutableString sGuideName,
			double pVal) {
		Element gdl = baseE.getOrAddChild("p:spPr", false)
				.getChild("a:prstGeom", 0);
		Element gd = findGuide(gdl, sGuideName);
		// findGuide searches only inside a:avLst, so a new gd is always placed there, where later
		// lookups will find it.
		if (null == gd) {
			gdl = gdl.getOrAddChild("a:avLst", false);
			gd = gdl.addChildWithAttribute("a:gd", "name", sGuideName);
		}

		MutableString sAdj = formatValueString(pVal);
		gd.setAttribute("fmla", sAdj);

		if (null != sAdj)
			sAdj.release();
	}

	/**
	 * Adds an a:gs at position sPos colored with the placeholder scheme color; mod3, mod and mod2
	 * go to tint, shade and satMod in that order.
	 */
	public static void addGradientStop(Element gsLst, MutableString sPos,
			MutableString mod3, MutableString mod, MutableString mod2) {
		Element e2 = gsLst.addChild(new MutableString("a:gs"), false);
		e2.setAttribute("pos", sPos);
		addSchemeColorModifiers(e2, mod3, mod, mod2);
	}

	/**
	 * Adds a:<sName> holding a:sysClr when bSys is set, else a:srgbClr, with sVal as val; lastClr
	 * is written only when sLastClr is non-null. The "a:" tag is built in a temporary builder that
	 * is released once addChild has been called.
	 */
	public static void addThemeColor(Element clrScheme, MutableString sName,
			boolean bSys, MutableString sVal,
			MutableString sLastClr) {
		TextBuilder sTag = ArchiveCodec.toBuilder(new MutableString("a:"), false);
		if (sTag == null)
			sTag = new TextBuilder();
		ArchiveCodec.append(sTag, sName);
		Element el = clrScheme.addChild(sTag, false);
		if (null != sTag)
			sTag.release();
		Element c =
				el.addChild(bSys ? new MutableString("a:sysClr")
								: new MutableString("a:srgbClr"),
						false);
		c.setAttribute("val", sVal);
		if (sLastClr != null)
			c.setAttribute("lastClr", sLastClr);
	}

	/**
	 * Reads the val, color and fill attributes under foundElem's own prefix into optional outputs,
	 * any of which may be null. val becomes a ValueKind for callback, color becomes the border
	 * color and fill the fill color. pActive and pShade are set true when their attribute is empty
	 * or "auto". One holder is reused for all three reads.
	 */
	public static void readColorAttributes(Element foundElem, ByteBuf borderColor,
			ByteBuf fillColor, BoolHolder pActive,
			BoolHolder pShade, ValueListener callback) {
		MutableString sDir = foundElem.getPrefix();
		CellHolder out = new CellHolder();
		foundElem.readAttribute(sDir, "val", out);
		MutableString sVal = out.getAsText();
		// val is turned into a ValueKind and handed to callback before any color is read.
		ValueKind eKind = CustomShapes.parseValueKind(sVal);
		if (callback != null) {
			callback.accept(eKind);
		}
		if (null != sVal)
			sVal.release();
		foundElem.readAttribute(sDir, "color", out);
		MutableString sColor = out.getAsText();
		if (borderColor != null) {
			// An empty or "auto" color yields the default 0xFF, which is the packed value
			// parseColor gives "black".
			borderColor.set(AttributeUtil.parseColor(sColor, 0xFF));
		}
		if (pActive != null)
			pActive.set(ArchiveCodec.isEmptyString(sColor) || ArchiveCodec.equalsText(sColor, "auto"));
		foundElem.readAttribute(sDir, "fill", out);
		MutableString sFill = out.getAsText();
		// An empty or "auto" fill yields 0xFFFFFF00, the value parseColor gives "none"; its zero
		// low byte makes resolveColorWithHex return null.
		if (fillColor != null)
			fillColor.set(AttributeUtil.parseColor(sFill, 0xFFFFFF00));
		if (pShade != null) {
			pShade.set(ArchiveCodec.isEmptyString(sFill) || ArchiveCodec.equalsText(sFill, "auto"));
		}
		if (null != sColor)
			sColor.release();
		if (null != sFill)
			sFill.release();
		if (null != out)
			out.release();
		if (null != sDir)
			sDir.release();
	}

	/**
	 * Wraps the element in a new ShapeNode and stores it in the holder; nothing is read from the
	 * element here.
	 */
	public static void readAutofitHolder(Element normAutoFit, CellHolder borderIndexH) {
		ShapeNode sp = new ShapeNode();
		sp.setElement(normAutoFit);
		borderIndexH.setCell(sp);
	}

	/**
	 * Copies an a:xfrm into bnd. flipH goes to bnd.dirty, flipV to bnd.selected, and rot to
	 * bnd.scale in degrees. The off, ext, chOff and chExt children give position, size, child
	 * offset and child size in inches. A missing child leaves its bnd fields as they were.
	 */
	public static void readTransform(Element xfrm, Bounds bnd) {
		CellHolder found = new CellHolder();
		bnd.dirty = readFlag(xfrm, "flipH");
		bnd.selected = readFlag(xfrm, "flipV");
		xfrm.readAttribute("rot", found);
		MutableString sTmp = found.getAsText();
		if (null != sTmp) {
			// rot is in 60000ths of a degree, so "5400000" gives 90.
			bnd.scale = toRotationDegrees(sTmp);
			if (null != sTmp)
				sTmp.release();
		}
		Element off = xfrm.getChild("a:off", 0);
		Element ext = xfrm.getChild("a:ext", 0);
		Element chOff = xfrm.getChild("a:chOff", 0);
		Element chExt = xfrm.getChild("a:chExt", 0);
		MutableString x, y;
		if (off != null) {
			off.readAttribute("x", found);
			x = found.getAsText();
			off.readAttribute("y", found);
			y = found.getAsText();
			// 914400 EMUs make an inch, so x 457200 gives 0.5 and cx 914400 gives 1.0.
			bnd.left = x.toInt() / 914400.0;
			bnd.top = y.toInt() / 914400.0;
			if (x != null)
				x.release();
			if (y != null)
				y.release();
		}
		if (ext != null) {
			ext.readAttribute("cx", found);
			x = found.getAsText();
			ext.readAttribute("cy", found);
			y = found.getAsText();
			bnd.width = x.toInt() / 914400.0;
			bnd.height = y.toInt() / 914400.0;
			if (x != null)
				x.release();
			if (y != null)
				y.release();
		}
		// The child offset and extent are stored apart from off and ext, and are not combined with
		// them here.
		if (chOff != null) {
			chOff.readAttribute("x", found);
			x = found.getAsText();
			chOff.readAttribute("y", found);
			y = found.getAsText();
			bnd.offsetX = x.toInt() / 914400.0;
			bnd.offsetY = y.toInt() / 914400.0;
			if (x != null)
				x.release();
			if (y != null)
				y.release();
		}
		if (chExt != null) {
			chExt.readAttribute("cx", found);
			x = found.getAsText();
			chExt.readAttribute("cy", found);
			y = found.getAsText();
			bnd.baseWidth = x.toInt() / 914400.0;
			bnd.baseHeight = y.toInt() / 914400.0;
			if (x != null)
				x.release();
			if (y != null)
				y.release();
		}
		if (found != null)
			found.release();
	}

	/**
	 * Fills a major or minor font element with one latin typeface, ea and cs typefaces set to
	 * shared constant 0, then one a:font per four-letter script code. bMajor changes the typeface
	 * only for the Arab, Hebr, Thai, Khmr and Viet entries; every other script gets the same face
	 * either way.
	 */
	public static void writeFontDefaults(Element textDefault, boolean bMajor) {
		textDefault.addChild(new MutableString("a:latin"), new MutableString("typeface"),
				new MutableString("Calibri"));
		textDefault
				.addChild(new MutableString("a:ea"), new MutableString("typeface"),
						ArchiveCodec.stringConstant(0));
		textDefault
				.addChild(new MutableString("a:cs"), new MutableString("typeface"),
						ArchiveCodec.stringConstant(0));
		addFontEntry(textDefault, new MutableString("Arab"),
				bMajor ? new MutableString("Times New Roman") : new MutableString("Arial"));
		addFontEntry(textDefault, new MutableString("Hebr"),
				bMajor ? new MutableString("Times New Roman") : new MutableString("Arial"));
		addFontEntry(textDefault, new MutableString("Thai"),
				bMajor ? new MutableString("Angsana New") : new MutableString("Cordia New"));
		addFontEntry(textDefault, new MutableString("Ethi"), new MutableString("Nyala"));
		addFontEntry(textDefault, new MutableString("Beng"), new MutableString("Vrinda"));
		addFontEntry(textDefault, new MutableString("Gujr"), new MutableString("Shruti"));
		addFontEntry(textDefault, new MutableString("Khmr"),
				bMajor ? new MutableString("MoolBoran") : new MutableString("DaunPenh"));
		addFontEntry(textDefault, new MutableString("Knda"), new MutableString("Tunga"));
		addFontEntry(textDefault, new MutableString("Guru"), new MutableString("Raavi"));
		addFontEntry(textDefault, new MutableString("Cans"), new MutableString("Euphemia"));
		addFontEntry(textDefault, new MutableString("Cher"),
				new MutableString("Plantagenet Cherokee"));
		addFontEntry(textDefault, new MutableString("Yiii"),
				new MutableString("Microsoft Yi Baiti"));
		addFontEntry(textDefault, new MutableString("Tibt"),
				new MutableString("Microsoft Himalaya"));
		addFontEntry(textDefault, new MutableString("Thaa"), new MutableString("MV Boli"));
		addFontEntry(textDefault, new MutableString("Deva"), new MutableString("Mangal"));
		addFontEntry(textDefault, new MutableString("Telu"), new MutableString("Gautami"));
		addFontEntry(textDefault, new MutableString("Taml"), new MutableString("Latha"));
		addFontEntry(textDefault, new MutableString("Syrc"),
				new MutableString("Estrangelo Edessa"));
		addFontEntry(textDefault, new MutableString("Orya"), new MutableString("Kalinga"));
		addFontEntry(textDefault, new MutableString("Mlym"), new MutableString("Kartika"));
		addFontEntry(textDefault, new MutableString("Laoo"), new MutableString("DokChampa"));
		addFontEntry(textDefault, new MutableString("Sinh"),
				new MutableString("Iskoola Pota"));
		addFontEntry(textDefault, new MutableString("Mong"),
				new MutableString("Mongolian Baiti"));
		addFontEntry(textDefault, new MutableString("Viet"),
				bMajor ? new MutableString("Times New Roman") : new MutableString("Arial"));
		addFontEntry(textDefault, new MutableString("Uigh"),
				new MutableString("Microsoft Uighur"));
	}

	/**
	 * Splits the named guide's formula on spaces and, only when there are exactly two tokens,
	 * stores the second token's raw number. So "val 50000" gives 50000.0 here, where
	 * readAdjustmentValue gives 0.5. Any other token count returns false and leaves pOut
	 * untouched, even though the guide exists.
	 */
	public static boolean readAdjustment(final Element xSp1, MutableString sId, MutableDouble pOut) {
		boolean bFound = false;
		final Element adj = findGuide(xSp1, sId);
		if (null != adj) {
			CellHolder cpH = new CellHolder();
			adj.readAttribute("fmla", cpH);
			MutableString adjVal = (MutableString) cpH.takeCell();
			NodeList adjValSplit = ArchiveCodec.newList();
			// The formula text is owned here after takeCell and is released together with the
			// token list.
			ArchiveCodec.splitByDelimiter(adjVal, ' ', adjValSplit);
			if (2 == ArchiveCodec.countItems((ArrayValue)adjValSplit)) {
				double adjustmentValue = AttributeUtil.
						toDoubleValue((MutableString) ArchiveCodec.itemAt(adjValSplit, 1));
				if (null != pOut) {
					pOut.set(adjustmentValue);
				}
				bFound = true;
			}
			ArchiveCodec.releaseChildren(adjValSplit);
			if (adjValSplit != null)
				adjValSplit.release();
			if (adjVal != null)
				adjVal.release();
		}
		return bFound;
	}

	/**
	 * Reads guide adj through readAdjustmentValue.
	 */
	public static boolean readAdjustmentDefault(final Element xSp1, MutableDouble pOut) {
		return readAdjustmentValue(xSp1, new MutableString("adj"), pOut);
	}

	/** The first numbered guide, adj1, as connectors and other multi-guide shapes name it. */
	public static boolean readAdjust1Default(final Element xSp1, MutableDouble pOut) {
		return readAdjustmentValue(xSp1, new MutableString("adj1"), pOut);
	}

	/**
	 * Returns true whenever the named guide exists and stores parseAdjValue of its formula, so
	 * "val 25000" gives 0.25. A formula that parseAdjValue cannot read still returns true and
	 * stores 0. A missing guide returns false with pOut untouched.
	 */
	public static boolean readAdjustmentValue(final Element xSp1, MutableString sId, MutableDouble pOut) {
		boolean bFound = false;
		final Element adj = findGuide(xSp1, sId);
		if (null != adj) {
			CellHolder cpH = new CellHolder();
			adj.readAttribute("fmla", cpH);
			MutableString adjVal = (MutableString) cpH.takeCell();
			double adjustmentValue = parseAdjValue(adjVal);
			if (null != pOut) {
				pOut.set(adjustmentValue);
			}
			if (adjVal != null)
				adjVal.release();
			bFound = true;
		}
		return bFound;
	}

	/**
	 * Same lookup as readAdjust1Default: guide adj1, read as a fraction.
	 */
	public static boolean readAdj1Default(final Element xSp1, MutableDouble pOut) {
		return readAdjustmentValue(xSp1, new MutableString("adj1"), pOut);
	}

	/**
	 * Reads a:bodyPr/a:normAutofit and returns true whenever that element exists, even with
	 * neither attribute. fontScale and lnSpcReduction are read as fractions, so "62500" gives
	 * 0.625. An absent attribute leaves its output untouched.
	 */
	public static boolean readAutofit(final Element txBody, MutableDouble fontScale, MutableDouble lnSpcReduce) {
		final Element bodyPr = txBody.getChild("a:bodyPr", 0);
		boolean bFound = false;
		if (bodyPr != null) {
			final Element normAutoFit = bodyPr.getChild("a:normAutofit", 0);
			if (normAutoFit != null) {
				MutableString attr = normAutoFit.getAttributeValue("fontScale");
				double fontScaleValue;
				if (attr != null) {
					fontScaleValue = toFraction(attr);
					if (null != fontScale) {
						fontScale.set(fontScaleValue);
					}
					if (null != attr) attr.release();
				}
				attr = normAutoFit.getAttributeValue("lnSpcReduction");
				if (attr != null) {
					fontScaleValue = toFraction(attr);
					if (null != lnSpcReduce) {
						lnSpcReduce.set(fontScaleValue);
					}
					if (null != attr) attr.release();
				}
				bFound = true;
			}
		}
		return bFound;
	}

	/**
	 * Returns defVal when the attribute is missing, otherwise the verdict of readTriState.
	 */
	public static boolean readBooleanAttribute(Element e,
			String attName, boolean defVal) {
		TriState found;
		if ((found = readTriState(e, attName))
				!= TriState._invalid_bool) {
			defVal = (found == TriState._true);
		}
		return defVal;
	}

	/**
	 * A missing attribute reads as false.
	 */
	public static boolean readFlag(Element e, String attName) {
		return readBooleanAttribute(e, attName, false);
	}

	/**
	 * _invalid_bool means the attribute is absent. A present value is _false only when it matches
	 * shared constant 1 or the text "no", "false", "f" or "off". Anything else is _true, so
	 * "true", "on" or an unexpected word all read as true.
	 */
	public static TriState readTriState(Element e, String attName) {
		TriState retVal = TriState._invalid_bool;
		TextValue attr = e.findAttribute(attName);
		if (attr != null) {
			retVal = (!attr.matches(ArchiveCodec.stringConstant(1)) && !attr.matchesText("no")
					&& !attr.matchesText("false") && !attr.matchesText("f") && !attr.matchesText("off"))
					? TriState._true : TriState._false;
		}
		return retVal;
	}

	/**
	 * Peeks at the next two bytes and reports whether they are 0xD0 then 0xCF, which as signed
	 * bytes are -48 and -49; the position is then restored. Because && short-circuits, the second
	 * byte is read only when the first matches. Any exception yields false.
	 */
	public static boolean isOleCompoundFile(RecordReader ctx,
			CellValue src) {
		boolean retVal = false;
		try {
			int iPos = ctx.getPosition();
			retVal = (ArchiveCodec.readByte(ctx) == -48)
					&& (ArchiveCodec.readByte(ctx) == -49);
			ctx.seek((long) iPos);
		} catch (Exception e) {
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Looks up a:bodyPr lIns through the style chain and stores Lengths.parseLength of it. Returns
	 * true only when a value string was obtained; otherwise out is left untouched.
	 */
	public static boolean readLeftInset(TextStyleChain styleChain, MutableDouble out) {
		MutableString sVal = null;
		boolean bFound = false;
		TextValue attr = styleChain.findAttrValue(new MutableString("a"),
				"bodyPr", "lIns");
		if (attr != null) {
			sVal = attr.getValue(true);
			if (sVal != null) {
				double pIns = Lengths.parseLength(sVal);
				if (out != null) {
					out.set(pIns);
				}
				if (null != sVal)
					sVal.release();
				bFound = true;
			}
		}
		return bFound;
	}

	/**
	 * Same as readLeftInset, for rIns.
	 */
	public static boolean readRightInset(TextStyleChain styleChain, MutableDouble out) {
		MutableString sVal = null;
		boolean bFound = false;
		TextValue attr = styleChain.findAttrValue(new MutableString("a"),
				"bodyPr", "rIns");
		if (attr != null) {
			sVal = attr.getValue(true);
			if (sVal != null) {
				double pIns = Lengths.parseLength(sVal);
				if (out != null) {
					out.set(pIns);
				}
				if (null != sVal)
					sVal.release();
				bFound = true;
			}
		}
		return bFound;
	}

	/**
	 * True when findShapeChild finds an a:noFill child for the shape.
	 */
	public static boolean hasNoFill(ShapeNode baseShape) {
		return baseShape.findShapeChild(
				new MutableString("a"), "noFill")
				!= null;
	}

	/**
	 * Combines anchor and anchorCtr into one TextAnchor on weProps. t, ctr and b pick top, middle
	 * or bottom, and a truthy anchorCtr picks the centered variant, so anchor "ctr" with anchorCtr
	 * "true" sets _etat_middle_centered. anchorCtr is read from the shape itself, and anchor
	 * through a copy of its style chain. Returns true when either attribute was found.
	 */
	public static boolean readTextAnchor(ShapeNode baseShape,
			TextBodyProps weProps) {
		boolean bFound = false;
		MutableString sValI, sValO = null;
		TextValue attr = baseShape.findShapeAttr(
				new MutableString("a"), "bodyPr", "anchorCtr");
		if (attr != null) {
			sValO = attr.getValue(true);
		}

		TextStyleChain styleChain = baseShape.copyNode();
		attr = styleChain.findAttrValue(
				new MutableString("a"), "bodyPr", "anchor");
		if (null != styleChain)
			styleChain.release();
		if (attr != null) {
			sValI = attr.getValue(true);
		} else
			sValI = null;
		// Reaching here with only anchorCtr still calls setAnchor, writing back the current anchor
		// unless anchor matched t, ctr or b.
		if (sValO != null || sValI != null) {
			bFound = true;
			boolean bOut = false;
			if (sValO != null)
				bOut = isTruthyValue(sValO);
			// Starting from the current anchor means dist, just and unknown values leave it
			// unchanged.
			TextAnchor eVal
					= weProps.getAnchor();
			if (ArchiveCodec.equalsText(sValI, "t")) {
				eVal = bOut ? TextAnchor._etat_top_centered
								: TextAnchor._etat_top;
			} else if (ArchiveCodec.equalsText(sValI, "ctr")) {
				eVal = bOut ? TextAnchor._etat_middle_centered
								: TextAnchor._etat_middle;
			} else if (ArchiveCodec.equalsText(sValI, "b")) {
				eVal = bOut ? TextAnchor._etat_bottom_centered
								: TextAnchor._etat_bottom;
			} else if (ArchiveCodec.equalsText(sValI, "dist")) {
				// distributed anchoring keeps the current value
			} else if (ArchiveCodec.equalsText(sValI, "just")) {
				// justified anchoring keeps the current value
			}
			if (weProps != null)
				weProps.setAnchor(eVal);
			if (null != sValI)
				sValI.release();
		}
		if (null != sValO)
			sValO.release();
		return bFound;
	}

	/**
	 * Uses the same false list as readTriState, applied to a string: null, shared constant 1,
	 * "no", "false", "f" and "off" are false, and everything else is true.
	 */
	public static boolean isTruthyValue(MutableString sVal) {
		return sVal != null && !ArchiveCodec.textEquals(sVal, ArchiveCodec.stringConstant(1))
				&& !ArchiveCodec.equalsString(sVal, "no") && !ArchiveCodec.equalsString(sVal, "false")
				&& !ArchiveCodec.equalsString(sVal, "f") && !ArchiveCodec.equalsString(sVal, "off");
	}

	/**
	 * Converts degrees to 60000ths, truncated toward zero: 90 gives "5400000" and 1.5 gives
	 * "90000". toRotationDegrees is the inverse.
	 */
	public static MutableString toAngleString(double d) {
		return ArchiveCodec.fromRange((int)(d * 60000), 0);
	}

	/**
	 * Finds spPr under sp's own prefix, then a:xfrm inside it; returns null if either is missing.
	 * The prefix string is released before returning.
	 */
	public static Element getXfrm(Element sp) {
		Element spPr;
		Element found = null;
		MutableString s = sp.getPrefix();
		if (null != (spPr = sp.getChild(s, "spPr", 0))) {
			found = spPr.getChild("a:xfrm", 0);
		}

		if (null != s)
			s.release();
		return found;
	}

	/**
	 * lvl is zero-based while the element names are one-based, so lvl 0 looks up a:lvl1pPr and lvl
	 * 8 looks up a:lvl9pPr. A null lstStyle returns null.
	 */
	public static Element findLevelPPr(Element lstStyle, int lvl) {
		Element found = null;

		if (lstStyle != null) {
			MutableString sLevelPpr = ArchiveCodec.format(new MutableString("a:lvl%dpPr"), lvl + 1);
			found = lstStyle.getChild(sLevelPpr, 0);

			if (null != sLevelPpr)
				sLevelPpr.release();
		}

		return found;
	}

	/**
	 * Scans the a:gd children of xGdl's a:avLst and returns the first whose name equals sId,
	 * skipping other kinds of child. Returns null when there is no a:avLst or no match; duplicates
	 * after the first are never reached. xGdl must be non-null.
	 */
	public static Element findGuide(Element xGdl, MutableString sId) {
		Element gd;
		Element ret = null;
		if (null != (gd = xGdl.getChild("a:avLst", 0))) {
			CellHolder found = new CellHolder();
			Element item;
			MutableString sName;
			final int len = ArchiveCodec.countItems((ArrayValue)gd.children);
			for (int i = 0; i < len; i++) {
				item = (Element) ArchiveCodec.itemAt(gd.children, i);
				if (item.equalsName("a:gd")) {
					// The holder is reused for each gd and released once, after the loop.
					item.readAttribute("name", found);
					sName = found.getAsText();
					boolean bDone = ArchiveCodec.equalsValue(sName, sId);
					if (null != sName)
						sName.release();
					if (bDone) {
						ret = item;
						break;
					}
				}
			}
			if (null != found)
				found.release();
		}
		return ret;
	}

	/**
	 * Unlike setGuideValue, this creates both p:spPr and a:prstGeom when missing, and it writes
	 * pVal truncated to an int with no scaling: 12.7 gives "val 12" and 0.5 gives "val 0". Callers
	 * must pass the value already in formula units.
	 */
	public static void setAdj1Value(Element baseE, MutableString sGuideName,
			double pVal) {
		Element gdl = baseE.getOrAddChild("p:spPr", false)
				.getOrAddChild("a:prstGeom", false);
		Element gd =
				findGuide(gdl, sGuideName);
		if (null == gd) {
			gdl = gdl.getOrAddChild("a:avLst", false);
			gd = gdl.addChildWithAttribute("a:gd", "name", sGuideName);
		}
		TextBuilder sAdj =
				ArchiveCodec.toBuilder(new MutableString("val "), false);
		MutableString temp =
				ArchiveCodec.fromRange((int)(pVal), 0);
		ArchiveCodec.append(sAdj, temp);
		gd.setAttribute("fmla", sAdj);

		if (null != temp)
			temp.release();
		if (null != sAdj)
			sAdj.release();
	}

	/**
	 * Adds one a:font with its script attribute first, then its typeface.
	 */
	public static void addFontEntry(Element defaultFont, MutableString sLangCode,
			MutableString sVal) {
		Element child = defaultFont.addChild(new MutableString("a:font"),
				false);
		child.setAttribute("script", sLangCode);
		child.setAttribute("typeface", sVal);
	}

	/**
	 * Adds an a:schemeClr with val phClr, then tint, shade and satMod children in that fixed
	 * order, one for each non-null value.
	 */
	public static void addSchemeColorModifiers(Element xPar,
			MutableString tint, MutableString shade, MutableString satMod) {
		Element el = xPar.addChild(new MutableString("a:schemeClr"),
				new MutableString("val"), new MutableString("phClr"));
		if (tint != null)
			el.addChild(new MutableString("a:tint"),
					new MutableString("val"), tint);
		if (shade != null)
			el.addChild(new MutableString("a:shade"), new MutableString("val"),
					shade);
		if (satMod != null)
			el.addChild(new MutableString("a:satMod"), new MutableString("val"),
					satMod);
	}

	/**
	 * Appends an a:ln of width cx with flat caps, single compound and centered alignment. It then
	 * adds the scheme color with optional tint, shade and satMod, and last a solid dash preset, so
	 * the children come out in that order.
	 */
	public static void addLineStyle(Element elLnStyleLst, MutableString cx,
			MutableString tmp, MutableString mod, MutableString mod2) {
		Element elLn = elLnStyleLst.addChild(new MutableString("a:ln"), false);
		elLn.setAttribute("w", cx);
		elLn.setAttribute("cap", new MutableString("flat"));
		elLn.setAttribute("cmpd", new MutableString("sng"));
		elLn.setAttribute("algn", new MutableString("ctr"));
		addSchemeColorModifiers(elLn, tmp, mod, mod2);
		elLn.addChild(new MutableString("a:prstDash"),
				new MutableString("val"), new MutableString("solid"));
	}

	/**
	 * Reads only a:off and a:ext into left, top, width and height in inches at 914400 per inch,
	 * leaving flips, rotation and child extents alone.
	 */
	public static void readTransformSimple(Element xfrm1, Bounds bnd) {
		Element off = xfrm1.getChild("a:off", 0);
		Element ext = xfrm1.getChild("a:ext", 0);
		CellHolder found = new CellHolder();
		MutableString x, y;
		if (off != null) {
			off.readAttribute("x", found);
			x = found.getAsText();
			off.readAttribute("y", found);
			y = found.getAsText();
			bnd.left = x.toInt() / 914400.0;
			bnd.top = y.toInt() / 914400.0;
			if (x != null)
				x.release();
			if (y != null)
				y.release();
		}
		if (ext != null) {
			ext.readAttribute("cx", found);
			x = found.getAsText();
			ext.readAttribute("cy", found);
			y = found.getAsText();
			bnd.width = x.toInt() / 914400.0;
			bnd.height = y.toInt() / 914400.0;
			if (x != null)
				x.release();
			if (y != null)
				y.release();
		}
		if (null != found)
			found.release();
	}

	/**
	 * Adds a circular a:path with an a:fillToRect child whose l, t, r and b come from the four
	 * arguments in that order.
	 */
	public static void addFillToRect(Element gradFill,
			MutableString mod, MutableString mod3,
			MutableString mod2, MutableString mod4) {
		Element el = gradFill.addChild(new MutableString("a:path"),
				new MutableString("path"),
				new MutableString("circle"));
		el = el.addChild(new MutableString("a:fillToRect"), false);
		el.setAttribute("l", mod);
		el.setAttribute("t", mod3);
		el.setAttribute("r", mod2);
		el.setAttribute("b", mod4);
	}

	/**
	 * Gets or adds the child element name, then sets its val under the child's own prefix: null
	 * for true, and shared constant 1 for false, which readTriState reads as false.
	 */
	public static void setBooleanAttribute(Element defPPr, String name, boolean b) {
		Element retVal = defPPr.getOrAddChild(name, false);
		MutableString retText = retVal.getPrefix();
		retVal.setAttribute(retText, "val", (b) ? null
						: ArchiveCodec.stringConstant(1));
		if (null != retText)
			retText.release();
	}

	/** The w:b form: a child element whose val carries the flag (setBooleanAttribute). */
	public static void setValAttribute(Element e, String name, boolean value) {
		setBooleanAttribute(e, name, value);
	}

	/**
	 * Writes value as decimal text through appendDouble with its flag false; the builder is
	 * released after setAttribute.
	 */
	public static void setDoubleAttribute(Element e, String name, double value) {
		TextBuilder sVal = ArchiveCodec.newBuilder();
		ArchiveCodec.appendDouble(sVal, value, false);
		e.setAttribute(name, sVal);
		if (null != sVal)
			sVal.release();
	}

	/**
	 * Same as setDoubleAttribute.
	 */
	public static void setNumericAttribute(Element e, String name, double value) {
		setDoubleAttribute(e, name, value);
	}

	/**
	 * Plain decimal text with no scaling, unlike toPercentValue.
	 */
	public static void setIntAttribute(Element e, String name, int value) {
		MutableString sVal = ArchiveCodec.fromRange(value, 0);
		e.setAttribute(name, sVal);
		if (null != sVal)
			sVal.release();
	}

	/**
	 * Writes the constants from booleanValue, so readTriState reads the same flag back.
	 */
	public static void setBoolAttribute(Element e, String name, boolean value) {
		e.setAttribute(name, booleanValue(value));
	}

	/**
	 * Same as readLeftInset, for tIns.
	 */
	public static boolean readTopInset(TextStyleChain styleChain, MutableDouble out) {
		MutableString sVal = null;
		boolean bFound = false;
		TextValue attr = styleChain.findAttrValue(new MutableString("a"),
				"bodyPr", "tIns");
		if (attr != null) {
			sVal = attr.getValue(true);
			if (sVal != null) {
				double pIns = Lengths.parseLength(sVal);
				if (out != null) {
					out.set(pIns);
				}
				if (null != sVal)
					sVal.release();
				bFound = true;
			}
		}
		return bFound;
	}

	/**
	 * A null string reads as 0 rather than failing.
	 */
	public static double toDoubleValue(MutableString s) {
		return (s != null) ? s.toDouble() : 0.0;
	}

	/**
	 * A null string reads as 0 rather than failing.
	 */
	public static int toIntValue(MutableString s) {
		return (s != null) ? s.toInt() : 0;
	}

	/**
	 * A missing attribute gives 0.
	 */
	public static int getIntAttributeDefault(Element foundChild, String string) {
		return getIntAttribute(foundChild, string, 0);
	}

	/**
	 * Builds "val " plus toPercentValue(pVal), the form parseAdjValue reads, so 0.5 gives "val
	 * 50000". The caller owns the result and releases it, as setGuideValue does.
	 */
	public static MutableString formatValueString(double pVal) {
		TextBuilder
				sAdj =
								ArchiveCodec.toBuilder(new MutableString("val "), false);
		MutableString temp =
				toPercentValue(pVal);
		if (sAdj == null)
			sAdj = new TextBuilder();
		ArchiveCodec.append(sAdj, temp);

		if (null != temp)
			temp.release();
		return sAdj;
	}

	/**
	 * Calls setAdjustDefault for guide adj1.
	 */
	public static void setAdj1Default(Element baseE) {
		setAdjustDefault(baseE, new MutableString("adj1"));
	}

	/**
	 * Calls setAdjustDefault for guide adj.
	 */
	public static void setAdjDefault(Element baseE) {
		setAdjustDefault(baseE, new MutableString("adj"));
	}

	/**
	 * Same as readLeftInset, for bIns.
	 */
	public static boolean readBottomInset(TextStyleChain styleChain, MutableDouble out) {
		MutableString sVal = null;
		boolean bFound = false;
		TextValue attr = styleChain.findAttrValue(new MutableString("a"),
				"bodyPr", "bIns");
		if (attr != null) {
			sVal = attr.getValue(true);
			if (sVal != null) {
				double pIns = Lengths.parseLength(sVal);
				if (out != null) {
					out.set(pIns);
				}
				if (null != sVal)
					sVal.release();
				bFound = true;
			}
		}
		return bFound;
	}

	/**
	 * A missing attribute gives 0.0.
	 */
	public static double getDoubleAttributeDefault(Element foundAttr, String string) {
		return getDoubleAttribute(foundAttr, string, 0.0);
	}

	/**
	 * Chooses the non-visual properties child by shape kind: nvPicPr for pic, nvGraphicFramePr for
	 * graphicFrame, and nvSpPr otherwise, all under the shape's own prefix. It then returns the ph
	 * child of that element's nvPr. Returns null when any step is missing, and creates nothing.
	 */
	public static Element findPlaceholder(Element newShape) {
		MutableString sElement = newShape.getPrefix();
		Element nvXxPr;
		Element retVal = null;
		if (newShape.matchesPath(sElement, "pic"))
			nvXxPr =
					newShape.getChild(sElement, "nvPicPr", 0);
		else if(newShape.matchesPath(sElement, "graphicFrame")) {
			nvXxPr =
					newShape.getChild(sElement, "nvGraphicFramePr", 0);
		} else
			nvXxPr = newShape.
					getChild(sElement, "nvSpPr", 0);
		if (null != nvXxPr) {
			Element nvPr =
					nvXxPr.getChild(sElement, "nvPr", 0);
			if (null != nvPr) {
				retVal = nvPr.getChild(sElement, "ph", 0);
			}
		}

		if (null != sElement)
			sElement.release();
		return retVal;
	}

	/**
	 * True only when equalsText matches "auto".
	 */
	public static boolean isAuto(final MutableString trimWs2) {
		return ArchiveCodec.equalsText(trimWs2, "auto");
	}

	/**
	 * Empty text gives 0. Text ending in '%' is divided by 100 and anything else by 100000, so
	 * "75000" gives 0.75 and "100000" gives 1.0.
	 */
	public static double toFraction(MutableString sRaw) {
		if (!ArchiveCodec.isEmptyString(sRaw)) {
			double retVal = sRaw.toDouble();
			if (ArchiveCodec.charAt(sRaw,
					ArchiveCodec.lengthOf(sRaw) - 1) == '%') {
				retVal /= 100;
			} else
				retVal /= 100000;
			return retVal;
		}
		return 0.0f;
	}

	/**
	 * Unlike findPlaceholder, this creates missing nodes. The non-visual child is nvPicPr for pic,
	 * nvCxnSpPr for cxnSp and nvSpPr otherwise, and its cNvPr is got or added under the shape's
	 * prefix.
	 */
	public static Element findCNvPr(Element pic) {
		Element nvNode = null;
		MutableString sElementName = pic.getPrefix();
		if (pic.matchesPath(sElementName, "pic")) {
			nvNode = pic.getOrAddChild(sElementName, "nvPicPr", false);
		} else if(pic.matchesPath(sElementName, "cxnSp")) {
			nvNode = pic.getOrAddChild(sElementName, "nvCxnSpPr", false);
		} else
			nvNode = pic.getOrAddChild(sElementName, "nvSpPr", false);
		nvNode = nvNode.getOrAddChild(sElementName, "cNvPr", false);
		if (null != sElementName)
			sElementName.release();
		return nvNode;
	}

	/**
	 * Returns the direct child when present. Otherwise it searches each mc:AlternateContent's
	 * mc:Fallback in order, ignoring mc:Choice branches, and returns the first match or null.
	 */
	public static Element findChildOrFallback(Element mc, String sName) {
		Element retVal = mc.getChild(sName, 0);
		if (retVal == null) {
			// Try getting the alternate version
			NodeList alternateContents = ArchiveCodec.newList();
			// The AlternateContent elements are gathered into a temporary list, which is emptied
			// and released after the search.
			mc.extractChildren("mc:AlternateContent", alternateContents);
			int len = ArchiveCodec.countItems((ArrayValue) alternateContents);
			for (int i = 0; i < len; i++) {
				Element altContent = (Element) ArchiveCodec.itemAt(alternateContents, i);
				Element fallback = altContent.getChild("mc:Fallback", 0);
				if (fallback != null) {
					retVal = fallback.getChild(sName, 0);
					if (retVal != null) {
						break;
					}
				}
			}
			ArchiveCodec.releaseChildren(alternateContents);
			if (alternateContents != null) {
				alternateContents.release();
			}
		}
		return retVal;
	}

	/**
	 * Converts 60000ths of a degree to degrees: "5400000" gives 90.0, "-2700000" gives -45.0, and
	 * empty text gives 0.
	 */
	public static double toRotationDegrees(MutableString sVal) {
		double retVal = !ArchiveCodec.isEmptyString(sVal) ? sVal.toDouble() : 0.0f;
		return retVal / 60000;
	}

	/**
	 * Maps the lowercased extension of a file name to a BlipKind. jpg and jpeg both give _it_jpeg,
	 * tif and tiff both give _it_tiff, and anything else, pdf included, stays _it_unknown.
	 */
	public static BlipKind parseImageType(MutableString temp) {
		BlipKind retVal = BlipKind._it_unknown;
		MutableString sType = ArchiveCodec.lowerCaseExtension(temp);
		if (ArchiveCodec.equalsString(sType, "jpeg"))
			retVal = BlipKind._it_jpeg;
		else if (ArchiveCodec.equalsString(sType, "jpg"))
			retVal = BlipKind._it_jpeg;
		else if (ArchiveCodec.equalsString(sType, "png"))
			retVal = BlipKind._it_png;
		else if (ArchiveCodec.equalsString(sType, "gif"))
			retVal = BlipKind._it_gif;
		else if (ArchiveCodec.equalsString(sType, "emf"))
			retVal = BlipKind._it_emf;
		else if (ArchiveCodec.equalsString(sType, "wmf"))
			retVal = BlipKind._it_wmf;
		else if (ArchiveCodec.equalsString(sType, "pict"))
			retVal = BlipKind._it_pict;
		else if (ArchiveCodec.equalsString(sType, "dib"))
			retVal = BlipKind._it_dib;
		else if (ArchiveCodec.equalsString(sType, "tif")
				|| ArchiveCodec.equalsString(sType, "tiff"))
			retVal = BlipKind._it_tiff;
		else if (ArchiveCodec.equalsString(sType, "pdf")) {
			// PDF stays an unknown image type
		}
		if (null != sType)
			sType.release();
		return retVal;
	}

	/**
	 * Builds the relationships path for d by inserting "_rels/" before the file name and appending
	 * ".rels". So "dir/sub/part.xml" gives "dir/sub/_rels/part.xml.rels", and "part.xml", with no
	 * slash, gives "_rels/part.xml.rels".
	 */
	public static MutableString getRelsPath(MutableString d) {
		int slashIdx = ArchiveCodec.lastIndexOfChar(d, '/');
		TextBuilder out;
		if (slashIdx == -1) {
			out = ArchiveCodec.toBuilder(d, true);
			if (out == null)
				out = new TextBuilder();
			ArchiveCodec.prepend(out, new MutableString("_rels/"));
		} else {
			// sFolder keeps its trailing slash, so it joins "_rels/" with no extra separator.
			// "_rels/" is prepended before the folder so that the folder ends up first.
			MutableString sFolder = ArchiveCodec.substring(d, 0, slashIdx + 1);
			MutableString tmp = ArchiveCodec.substring(d, slashIdx + 1);
			out = ArchiveCodec.toBuilder(tmp, true);
			if (out == null)
				out = new TextBuilder();
			ArchiveCodec.prepend(out, new MutableString("_rels/"));
			ArchiveCodec.prepend(out, sFolder);
			if (null != sFolder)
				sFolder.release();
			if (null != tmp)
				tmp.release();
		}
		ArchiveCodec.append(out, new MutableString(".rels"));
		return out;
	}

	/**
	 * Inverse of numberingSchemeName. Unknown text gives _plt_none, which numberingSchemeName
	 * writes as "arabicPeriod".
	 */
	public static BulletType parseNumberingScheme(MutableString type) {
		BulletType retVal = BulletType._plt_none;
		if (ArchiveCodec.equalsText(type, "alphaLcParenBoth"))
			retVal = BulletType._plt_alphaLcParenBoth;
		else if (ArchiveCodec.equalsText(type, "alphaUcParenBoth"))
			retVal = BulletType._plt_alphaUcParenBoth;
		else if (ArchiveCodec.equalsText(type, "alphaLcParenR"))
			retVal = BulletType._plt_alphaLcParenR;
		else if (ArchiveCodec.equalsText(type, "alphaUcParenR"))
			retVal = BulletType._plt_alphaUcParenR;
		else if (ArchiveCodec.equalsText(type, "alphaLcPeriod"))
			retVal = BulletType._plt_alphaLcPeriod;
		else if (ArchiveCodec.equalsText(type, "alphaUcPeriod"))
			retVal = BulletType._plt_alphaUcPeriod;
		else if (ArchiveCodec.equalsText(type, "arabicParenBoth"))
			retVal = BulletType._plt_arabicParenBoth;
		else if (ArchiveCodec.equalsText(type, "arabicParenR"))
			retVal = BulletType._plt_arabicParenR;
		else if (ArchiveCodec.equalsText(type, "arabicPeriod"))
			retVal = BulletType._plt_arabicPeriod;
		else if (ArchiveCodec.equalsText(type, "arabicPlain"))
			retVal = BulletType._plt_arabicPlain;
		else if (ArchiveCodec.equalsText(type, "romanLcParenBoth"))
			retVal = BulletType._plt_romanLcParenBoth;
		else if (ArchiveCodec.equalsText(type, "romanUcParenBoth"))
			retVal = BulletType._plt_romanUcParenBoth;
		else if (ArchiveCodec.equalsText(type, "romanLcParenR"))
			retVal = BulletType._plt_romanLcParenR;
		else if (ArchiveCodec.equalsText(type, "romanUcParenR"))
			retVal = BulletType._plt_romanUcParenR;
		else if (ArchiveCodec.equalsText(type, "romanLcPeriod"))
			retVal = BulletType._plt_romanLcPeriod;
		else if (ArchiveCodec.equalsText(type, "romanUcPeriod"))
			retVal = BulletType._plt_romanUcPeriod;
		else if (ArchiveCodec.equalsText(type, "circleNumDbPlain"))
			retVal = BulletType._plt_circleNumDbPlain;
		else if (ArchiveCodec.equalsText(type, "circleNumWdBlackPlain"))
			retVal = BulletType._plt_circleNumWdBlackPlain;
		else if (ArchiveCodec.equalsText(type, "circleNumWdWhitePlain"))
			retVal = BulletType._plt_circleNumWdWhitePlain;
		else if (ArchiveCodec.equalsText(type, "arabicDbPeriod"))
			retVal = BulletType._plt_arabicDbPeriod;
		else if (ArchiveCodec.equalsText(type, "arabicDbPlain"))
			retVal = BulletType._plt_arabicDbPlain;
		else if (ArchiveCodec.equalsText(type, "ea1ChsPeriod"))
			retVal = BulletType._plt_ea1ChsPeriod;
		else if (ArchiveCodec.equalsText(type, "ea1ChsPlain"))
			retVal = BulletType._plt_ea1ChsPlain;
		else if (ArchiveCodec.equalsText(type, "ea1ChtPeriod"))
			retVal = BulletType._plt_ea1ChtPeriod;
		else if (ArchiveCodec.equalsText(type, "ea1ChtPlain"))
			retVal = BulletType._plt_ea1ChtPlain;
		else if (ArchiveCodec.equalsText(type, "ea1JpnChsDbPeriod"))
			retVal = BulletType._plt_ea1JpnChsDbPeriod;
		else if (ArchiveCodec.equalsText(type, "ea1JpnKorPlain"))
			retVal = BulletType._plt_ea1JpnKorPlain;
		else if (ArchiveCodec.equalsText(type, "ea1JpnKorPeriod"))
			retVal = BulletType._plt_ea1JpnKorPeriod;
		else if (ArchiveCodec.equalsText(type, "arabic1Minus"))
			retVal = BulletType._plt_arabic1Minus;
		else if (ArchiveCodec.equalsText(type, "arabic2Minus"))
			retVal = BulletType._plt_arabic2Minus;
		else if (ArchiveCodec.equalsText(type, "hebrew2Minus"))
			retVal = BulletType._plt_hebrew2Minus;
		else if (ArchiveCodec.equalsText(type, "thaiAlphaPeriod"))
			retVal = BulletType._plt_thaiAlphaPeriod;
		else if (ArchiveCodec.equalsText(type, "thaiAlphaParenR"))
			retVal = BulletType._plt_thaiAlphaParenR;
		else if (ArchiveCodec.equalsText(type, "thaiAlphaParenBoth"))
			retVal = BulletType._plt_thaiAlphaParenBoth;
		else if (ArchiveCodec.equalsText(type, "thaiNumPeriod"))
			retVal = BulletType._plt_thaiNumPeriod;
		else if (ArchiveCodec.equalsText(type, "thaiNumParenR"))
			retVal = BulletType._plt_thaiNumParenR;
		else if (ArchiveCodec.equalsText(type, "thaiNumParenBoth"))
			retVal = BulletType._plt_thaiNumParenBoth;
		else if (ArchiveCodec.equalsText(type, "hindiAlphaPeriod"))
			retVal = BulletType._plt_hindiAlphaPeriod;
		else if (ArchiveCodec.equalsText(type, "hindiNumPeriod"))
			retVal = BulletType._plt_hindiNumPeriod;
		else if (ArchiveCodec.equalsText(type, "hindiNumParenR"))
			retVal = BulletType._plt_hindiNumParenR;
		else if (ArchiveCodec.equalsText(type, "hindiAlpha1Period"))
			retVal = BulletType._plt_hindiAlpha1Period;
		return retVal;
	}

	/**
	 * Numbers the twelve theme color slots 0 to 11 in the order addThemeDefinition writes them,
	 * dk1 first and folHlink last; any other name gives -1.
	 */
	public static int themeColorIndex(MutableString clrType) {
		int retVal = -1;

		if (ArchiveCodec.equalsText(clrType, "dk1"))
			retVal = 0;
		else if (ArchiveCodec.equalsText(clrType, "lt1"))
			retVal = 1;
		else if (ArchiveCodec.equalsText(clrType, "dk2"))
			retVal = 2;
		else if (ArchiveCodec.equalsText(clrType, "lt2"))
			retVal = 3;
		else if (ArchiveCodec.equalsText(clrType, "accent1"))
			retVal = 4;
		else if (ArchiveCodec.equalsText(clrType, "accent2"))
			retVal = 5;
		else if (ArchiveCodec.equalsText(clrType, "accent3"))
			retVal = 6;
		else if (ArchiveCodec.equalsText(clrType, "accent4"))
			retVal = 7;
		else if (ArchiveCodec.equalsText(clrType, "accent5"))
			retVal = 8;
		else if (ArchiveCodec.equalsText(clrType, "accent6"))
			retVal = 9;
		else if (ArchiveCodec.equalsText(clrType, "hlink"))
			retVal = 10;
		else if (ArchiveCodec.equalsText(clrType, "folHlink"))
			retVal = 11;

		return retVal;
	}

	/**
	 * Unknown text gives _pt_custom, for which patternTypeName returns null.
	 */
	public static PatternType parsePatternType(MutableString val) {
		PatternType retVal = PatternType._pt_custom;
		if (ArchiveCodec.equalsText(val, "cross"))
			retVal = PatternType._pt_cross;
		else if (ArchiveCodec.equalsText(val, "dashDnDiag"))
			retVal = PatternType._pt_dashDnDiag;
		else if (ArchiveCodec.equalsText(val, "dashHorz"))
			retVal = PatternType._pt_dashHorz;
		else if (ArchiveCodec.equalsText(val, "dashUpDiag"))
			retVal = PatternType._pt_dashUpDiag;
		else if (ArchiveCodec.equalsText(val, "dashVert"))
			retVal = PatternType._pt_dashVert;
		else if (ArchiveCodec.equalsText(val, "diagBrick"))
			retVal = PatternType._pt_diagBrick;
		else if (ArchiveCodec.equalsText(val, "diagCross"))
			retVal = PatternType._pt_diagCross;
		else if (ArchiveCodec.equalsText(val, "divot"))
			retVal = PatternType._pt_divot;
		else if (ArchiveCodec.equalsText(val, "dkDnDiag"))
			retVal = PatternType._pt_dkDnDiag;
		else if (ArchiveCodec.equalsText(val, "dkHorz"))
			retVal = PatternType._pt_dkHorz;
		else if (ArchiveCodec.equalsText(val, "dkUpDiag"))
			retVal = PatternType._pt_dkUpDiag;
		else if (ArchiveCodec.equalsText(val, "dkVert"))
			retVal = PatternType._pt_dkVert;
		else if (ArchiveCodec.equalsText(val, "dnDiag"))
			retVal = PatternType._pt_dnDiag;
		else if (ArchiveCodec.equalsText(val, "dotDmnd"))
			retVal = PatternType._pt_dotDmnd;
		else if (ArchiveCodec.equalsText(val, "dotGrid"))
			retVal = PatternType._pt_dotGrid;
		else if (ArchiveCodec.equalsText(val, "horz"))
			retVal = PatternType._pt_horz;
		else if (ArchiveCodec.equalsText(val, "horzBrick"))
			retVal = PatternType._pt_horzBrick;
		else if (ArchiveCodec.equalsText(val, "lgCheck"))
			retVal = PatternType._pt_lgCheck;
		else if (ArchiveCodec.equalsText(val, "lgConfetti"))
			retVal = PatternType._pt_lgConfetti;
		else if (ArchiveCodec.equalsText(val, "lgGrid"))
			retVal = PatternType._pt_lgGrid;
		else if (ArchiveCodec.equalsText(val, "ltDnDiag"))
			retVal = PatternType._pt_ltDnDiag;
		else if (ArchiveCodec.equalsText(val, "ltHorz"))
			retVal = PatternType._pt_ltHorz;
		else if (ArchiveCodec.equalsText(val, "ltUpDiag"))
			retVal = PatternType._pt_ltUpDiag;
		else if (ArchiveCodec.equalsText(val, "ltVert"))
			retVal = PatternType._pt_ltVert;
		else if (ArchiveCodec.equalsText(val, "narHorz"))
			retVal = PatternType._pt_narHorz;
		else if (ArchiveCodec.equalsText(val, "narVert"))
			retVal = PatternType._pt_narVert;
		else if (ArchiveCodec.equalsText(val, "openDmnd"))
			retVal = PatternType._pt_openDmnd;
		else if (ArchiveCodec.equalsText(val, "pct10"))
			retVal = PatternType._pt_pct10;
		else if (ArchiveCodec.equalsText(val, "pct20"))
			retVal = PatternType._pt_pct20;
		else if (ArchiveCodec.equalsText(val, "pct25"))
			retVal = PatternType._pt_pct25;
		else if (ArchiveCodec.equalsText(val, "pct30"))
			retVal = PatternType._pt_pct30;
		else if (ArchiveCodec.equalsText(val, "pct40"))
			retVal = PatternType._pt_pct40;
		else if (ArchiveCodec.equalsText(val, "pct5"))
			retVal = PatternType._pt_pct5;
		else if (ArchiveCodec.equalsText(val, "pct50"))
			retVal = PatternType._pt_pct50;
		else if (ArchiveCodec.equalsText(val, "pct60"))
			retVal = PatternType._pt_pct60;
		else if (ArchiveCodec.equalsText(val, "pct70"))
			retVal = PatternType._pt_pct70;
		else if (ArchiveCodec.equalsText(val, "pct75"))
			retVal = PatternType._pt_pct75;
		else if (ArchiveCodec.equalsText(val, "pct80"))
			retVal = PatternType._pt_pct80;
		else if (ArchiveCodec.equalsText(val, "pct90"))
			retVal = PatternType._pt_pct90;
		else if (ArchiveCodec.equalsText(val, "plaid"))
			retVal = PatternType._pt_plaid;
		else if (ArchiveCodec.equalsText(val, "shingle"))
			retVal = PatternType._pt_shingle;
		else if (ArchiveCodec.equalsText(val, "smCheck"))
			retVal = PatternType._pt_smCheck;
		else if (ArchiveCodec.equalsText(val, "smConfetti"))
			retVal = PatternType._pt_smConfetti;
		else if (ArchiveCodec.equalsText(val, "smGrid"))
			retVal = PatternType._pt_smGrid;
		else if (ArchiveCodec.equalsText(val, "solidDmnd"))
			retVal = PatternType._pt_solidDmnd;
		else if (ArchiveCodec.equalsText(val, "sphere"))
			retVal = PatternType._pt_sphere;
		else if (ArchiveCodec.equalsText(val, "trellis"))
			retVal = PatternType._pt_trellis;
		else if (ArchiveCodec.equalsText(val, "upDiag"))
			retVal = PatternType._pt_upDiag;
		else if (ArchiveCodec.equalsText(val, "vert"))
			retVal = PatternType._pt_vert;
		else if (ArchiveCodec.equalsText(val, "wave"))
			retVal = PatternType._pt_wave;
		else if (ArchiveCodec.equalsText(val, "wdDnDiag"))
			retVal = PatternType._pt_wdDnDiag;
		else if (ArchiveCodec.equalsText(val, "wdUpDiag"))
			retVal = PatternType._pt_wdUpDiag;
		else if (ArchiveCodec.equalsText(val, "weave"))
			retVal = PatternType._pt_weave;
		else if (ArchiveCodec.equalsText(val, "zigZag"))
			retVal = PatternType._pt_zigZag;

		return retVal;
	}

	/**
	 * Folds eleven preset dash names into fewer line styles. dash, dashDot, sysDashDot and
	 * sysDashDotDot give _ls_dashed; the three lgDash forms give _ls_dashed_long; dot and sysDash
	 * give _ls_dotted; and sysDot gives _ls_dotted_round. Unknown text, like solid, gives
	 * _ls_solid.
	 */
	public static LineStyle parseLineStyle(MutableString prstDash) {
		LineStyle retVal = LineStyle._ls_solid;
		if (ArchiveCodec.equalsText(prstDash, "dash"))
			retVal = LineStyle._ls_dashed;
		else if (ArchiveCodec.equalsText(prstDash, "dashDot"))
			retVal = LineStyle._ls_dashed;
		else if (ArchiveCodec.equalsText(prstDash, "dot"))
			retVal = LineStyle._ls_dotted;
		else if (ArchiveCodec.equalsText(prstDash, "lgDash"))
			retVal = LineStyle._ls_dashed_long;
		else if (ArchiveCodec.equalsText(prstDash, "lgDashDot"))
			retVal = LineStyle._ls_dashed_long;
		else if (ArchiveCodec.equalsText(prstDash, "lgDashDotDot"))
			retVal = LineStyle._ls_dashed_long;
		else if (ArchiveCodec.equalsText(prstDash, "solid"))
			retVal = LineStyle._ls_solid;
		else if (ArchiveCodec.equalsText(prstDash, "sysDash"))
			retVal = LineStyle._ls_dotted;
		else if (ArchiveCodec.equalsText(prstDash, "sysDashDot"))
			retVal = LineStyle._ls_dashed;
		else if (ArchiveCodec.equalsText(prstDash, "sysDashDotDot"))
			retVal = LineStyle._ls_dashed;
		else if (ArchiveCodec.equalsText(prstDash, "sysDot"))
			retVal = LineStyle._ls_dotted_round;
		return retVal;
	}

	/**
	 * null and "none" give _as_none, and the five named heads map to their types. Any other
	 * non-null text gives _as_line, which formatTypeName writes as "none".
	 */
	public static ArrowType parseArrowType(MutableString type) {
		ArrowType retVal = ArrowType._as_none;
		if (type != null) {
			if (ArchiveCodec.equalsText(type, "triangle"))
				retVal = ArrowType._as_triangle;
			else if (ArchiveCodec.equalsText(type, "stealth"))
				retVal = ArrowType._as_stealth;
			else if (ArchiveCodec.equalsText(type, "diamond"))
				retVal = ArrowType._as_diamond;
			else if (ArchiveCodec.equalsText(type, "oval"))
				retVal = ArrowType._as_oval;
			else if (ArchiveCodec.equalsText(type, "arrow"))
				retVal = ArrowType._as_arrow;
			else if (!ArchiveCodec.equalsText(type, "none"))
				retVal = ArrowType._as_line;
		}

		return retVal;
	}

	/**
	 * "sm" gives 0.25, "lg" gives 0.75, and anything else, "med" and null included, gives 0.5.
	 */
	public static double parseSizeFactor(MutableString w) {
		double f = .5f;
		if (w != null) {
			if (ArchiveCodec.equalsText(w, "sm"))
				f = .25f;
			else if (ArchiveCodec.equalsText(w, "lg"))
				f = .75f;
		}

		return f;
	}

	/**
	 * The thresholds at 0.3 and 0.6 fall between the three values parseSizeFactor returns, so
	 * 0.25, 0.5 and 0.75 map back to sm, med and lg.
	 */
	public static MutableString sizeFactorName(double f) {
		return f < 0.3 ? new MutableString("sm")
				: f < 0.6 ? new MutableString("med") : new MutableString("lg");
	}

	/**
	 * Picks a unit by substring search in the order em, ex, %, in, cm, mm, pt, and the first unit
	 * found wins. em, ex and % give a fixed 12 for any non-zero number and 0 otherwise. in, cm and
	 * mm convert at 72 points per inch, and pt is taken as is. A bare number is read as EMUs at
	 * 12700 per point, so 25400 gives 2.0.
	 */
	public static double toPointsValue(MutableString sVal) {
		double retVal = 0.0;
		double pVal = (sVal != null) ? sVal.toDouble() : 0.0;
		// Since the search is by substring, a value containing "in" anywhere is taken as inches
		// unless one of the earlier units matched first.
		if (ArchiveCodec.indexOfString(sVal, new MutableString("em")) != -1) {
			if (0.0 != pVal) retVal = 12.0;
		} else if (ArchiveCodec.indexOfString(sVal, new MutableString("ex")) != -1) {
			if (0.0 != pVal) retVal = 12.0;
		} else if (ArchiveCodec.indexOfString(sVal, new MutableString("%")) != -1) {
			if (0.0 != pVal) retVal = 12.0;
		} else if (ArchiveCodec.indexOfString(sVal, new MutableString("in")) != -1) retVal = pVal * 72.0;
		else if (ArchiveCodec.indexOfString(sVal, new MutableString("cm")) != -1) retVal = pVal / 2.54 * 72.0;
		else if (ArchiveCodec.indexOfString(sVal, new MutableString("mm")) != -1) retVal = pVal / 25.4 * 72.0;
		else if (ArchiveCodec.indexOfString(sVal, new MutableString("pt")) != -1) retVal = pVal;
		else if (0.0 != pVal) retVal = pVal / 12700.0;
		return retVal;
	}

	/**
	 * Reads "val N" formulas only: the text before the first space must be exactly "val", and the
	 * rest goes through toFraction, so "val 50000" gives 0.5. Text with no space, or with any
	 * other formula keyword, gives 0.
	 */
	public static double parseAdjValue(MutableString str) {
		double retVal = 0.0f;
		int iSpace = ArchiveCodec.indexOfChar(str, ' ');
		if (iSpace != -1) {
			// substring up to iSpace is the text before the first space. substring from iSpace +
			// 1 is the number after it.
			MutableString sType = ArchiveCodec.substring(str, 0, iSpace);
			if (ArchiveCodec.equalsString(sType, "val")) {
				MutableString sValue = ArchiveCodec.substring(str, iSpace + 1);
				retVal = toFraction(sValue);
				if (null != sValue)
					sValue.release();
			}
			if (null != sType)
				sType.release();
		}
		return retVal;
	}

}
