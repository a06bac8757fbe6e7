/*
 * Holds a border's style, color, width, spacing and shadow, with one flag bit per property
 * recording which ones were set on this border. Each fetch method returns the local value when its
 * bit is set and otherwise asks the border that resolveParent yields, so unset properties inherit
 * along a chain; the get methods fall back to fixed defaults when no level sets the property.
 * compare ranks two borders by presence, then style code times width, then style code, then color
 * darkness, and larger uses it to pick one. read and write move a 14-byte little-endian record:
 * style byte, color, size and space as four bytes each, then a shadow byte.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;

import com.valroro.o2.formula.DocumentEnums.BorderStyle;

public class Border extends BaseValue {
	/**
	 * Inheritance goes through this parent; resolveParent follows it only when it is a
	 * CharacterProps.
	 */
	protected BaseValue parent = null;
	// bits of explicitly set properties: 1 style, 2 color, 4 size, 8 space, 16 shadow
	protected char flags = (char) 0;
	protected BorderStyle style = BorderStyle._dbs_single;
	protected ColorValue color = null;
	protected int size = 0;
	protected int space = 0;
	protected boolean shadow = false;
	/**
	 * Multiplies the raw size into points; with the constructor's 0.125, the default raw size 4
	 * gives 0.5 points.
	 */
	protected double sizeUnit = 0.0d;
	/**
	 * The constructor sets this to 1.0, so a raw space is already in points.
	 */
	protected double spaceUnit = 0.0d;

	/**
	 * No flag bits are set, so every property starts out inherited.
	 */
	public Border(BaseValue parent) {
		this.parent = parent;
		this.flags = (char) 0;
		this.color = null;
		this.style = BorderStyle._dbs_single;
		this.size = 4;
		this.space = 0;
		this.shadow = false;
		this.sizeUnit = 0.125d;
		this.spaceUnit = 1.0d;
	}

	/**
	 * A null border loses to the other one, and two null borders give null; on a tie (compare
	 * returns 0) a is chosen.
	 */
	public static Border larger(Border a, Border b) {
		Border t = b;
		if ((a != null))
			if ((b == null))
				t = a;
			else {
				int n = a.compare(b);
				if (n >= 0) {
					t = a;
				}
			}
		return t;
	}

	/**
	 * Falls back to _dbs_single when no level of the chain sets a style.
	 */
	public BorderStyle getStyle() {
		BorderStyleHolder st = new BorderStyleHolder(BorderStyle._dbs_single);
		if ((!fetchStyle(st)))
			st.set(BorderStyle._dbs_single);
		return st.get();
	}

	/**
	 * Only flagged properties are copied, so unflagged ones keep constructor defaults and go on
	 * inheriting through the new parent p.
	 */
	public Border cloneWithParent(BaseValue p) {
		Border n = new Border(p);
		copyTo(n);
		return n;
	}

	public void setSize(int newValue) {
		setSize(newValue, sizeUnit);
	}

	/**
	 * A value of -1 clears bit 4 so the size is inherited again; the raw value and unit are stored
	 * either way. Example: setSize(8, 0.125) sets the bit and fetchSize then yields 1.0 point.
	 */
	public void setSize(int newValue, double baseSize) {
		if ((newValue != -1))
			flags = (char) (flags | (char) 4);
		else
			flags = (char) (flags & ((char) 4 ^ (char) -1));
		sizeUnit = baseSize;
		size = newValue;
	}

	public void setColor(ColorValue newColor) {
		storeColor(newColor);
	}

	public void setStyle(BorderStyle newStyle) {
		storeStyle(newStyle);
	}

	/**
	 * All flag bits are copied, but values only for set bits, and the color is duplicated rather
	 * than shared; sizeUnit and spaceUnit are not copied, so the target keeps its own units.
	 */
	public void copyTo(Border border) {
		border.flags = flags;
		if ((((flags & 1) != 0)))
			border.style = style;
		if ((((flags & 2) != 0)))
			border.color = color.duplicate();
		if ((((flags & 4) != 0)))
			border.size = size;
		if ((((flags & 8) != 0)))
			border.space = space;
		if ((((flags & 16) != 0))) {
			border.shadow = shadow;
		}
	}

	/**
	 * The bit is set even for false, so a local false hides an inherited true.
	 */
	public void setShadow(boolean newValue) {
		flags = (char) (flags | (char) 16);
		shadow = newValue;
	}

	/**
	 * Reads the layout that write produces, advancing loc past each field; flags and units are not
	 * changed by reading.
	 */
	public void read(byte[] strm, ByteBuf loc) {
		style = BorderStyle.fromCode(strm[loc.get()]);
		if ((loc != null))
			loc.set(loc.get() + 1);
		// Little-endian: the byte at loc is the lowest, so bytes 0x10 0x00 0x00 0x00 give 16.
		int n = (strm[loc.get()] & 0xFF) + ((strm[(loc.get() + 1)] & 0xFF) << 8) + ((strm[(loc.get() + 2)] & 0xFF) << 16)
				+ ((strm[(loc.get() + 3)] & 0xFF) << 24);
		color.setValue(n);
		if ((loc != null))
			loc.set(loc.get() + 4);
		size = ((strm[loc.get()] & 0xFF) + ((strm[(loc.get() + 1)] & 0xFF) << 8) + ((strm[(loc.get() + 2)] & 0xFF) << 16)
				+ ((strm[(loc.get() + 3)] & 0xFF) << 24));
		if ((loc != null))
			loc.set(loc.get() + 4);
		space = ((strm[loc.get()] & 0xFF) + ((strm[(loc.get() + 1)] & 0xFF) << 8) + ((strm[(loc.get() + 2)] & 0xFF) << 16)
				+ ((strm[(loc.get() + 3)] & 0xFF) << 24));
		if ((loc != null))
			loc.set(loc.get() + 4);
		// Any nonzero byte reads as true.
		shadow = (strm[loc.get()] != 0);
		if ((loc != null))
			loc.set(loc.get() + 1);
	}

	/**
	 * Returns whether any level has the property; pVal is written only then, so the caller's
	 * starting value survives a miss, and a null pVal tests presence alone.
	 */
	public boolean fetchShadow(BoolHolder pVal) {
		boolean bHadProp = false;
		if ((((flags & 16) != 0))) {
			if ((pVal != null))
				pVal.set(shadow);
			bHadProp = true;
		} else {
			Border b = resolveParent();
			if ((b != null))
				bHadProp = b.fetchShadow(pVal);
		}
		return bHadProp;
	}

	/**
	 * The raw size is first raised to the style's gapWidth and then scaled. Example: a
	 * thinThickSmallGap border with size 4 is raised to 12, giving 12 * 0.125 = 1.5 points; a
	 * parent level uses its own unit and style.
	 */
	public boolean fetchSize(MutableDouble pVal) {
		boolean bHadProp = false;
		if ((((flags & 4) != 0))) {
			if ((pVal != null)) {
				int n = size;
				int ng = gapWidth();
				if ((n < ng))
					n = ng;
				if ((pVal != null))
					pVal.set(n * sizeUnit);
			}
			bHadProp = true;
		} else {
			Border b = resolveParent();
			if ((b != null))
				bHadProp = b.fetchSize(pVal);
		}
		return bHadProp;
	}

	/**
	 * The holder receives the stored ColorValue itself, not a copy.
	 */
	public boolean fetchColor(CellHolder pVal) {
		boolean bHadProp = false;
		if ((((flags & 2) != 0))) {
			if ((pVal != null))
				pVal.setCell(color);
			bHadProp = true;
		} else {
			Border b = resolveParent();
			if ((b != null))
				bHadProp = b.fetchColor(pVal);
		}
		return bHadProp;
	}

	public boolean fetchStyle(BorderStyleHolder pVal) {
		boolean bHadProp = false;
		if ((((flags & 1) != 0))) {
			if ((pVal != null))
				pVal.set(style);
			bHadProp = true;
		} else {
			Border b = resolveParent();
			if ((b != null))
				bHadProp = b.fetchStyle(pVal);
		}
		return bHadProp;
	}

	/**
	 * Returns null when no level sets a color; the holder is released once its cell has been read.
	 */
	public ColorValue getColor() {
		ColorValue c = null;
		CellHolder v = new CellHolder();
		if (fetchColor(v)) {
			c = (ColorValue) v.getCell();
		}
		if ((v != null))
			v.release();
		return c;
	}

	/**
	 * Writes the raw fields whatever the flags, so unset properties go out with their stored
	 * values. Example: size 300 (0x12C) becomes bytes 0x2C, 0x01, 0x00, 0x00.
	 */
	public void write(byte[] strm, ByteBuf loc) {
		strm[loc.get()] = (byte) style.code();
		if ((loc != null))
			loc.set(loc.get() + 1);
		strm[loc.get()] = (byte) (color.getValue() & 0xFF);
		strm[(loc.get() + 1)] = (byte) ((color.getValue() & 0xFF00) >>> 8);
		strm[(loc.get() + 2)] = (byte) ((color.getValue() & 0xFF0000) >>> 16);
		strm[(loc.get() + 3)] = (byte) ((color.getValue() & 0xFF000000) >>> 24);
		if ((loc != null))
			loc.set(loc.get() + 4);
		strm[loc.get()] = (byte) (size & 0xFF);
		strm[(loc.get() + 1)] = (byte) ((size & 0xFF00) >>> 8);
		strm[(loc.get() + 2)] = (byte) ((size & 0xFF0000) >>> 16);
		strm[(loc.get() + 3)] = (byte) ((size & 0xFF000000) >>> 24);
		if ((loc != null))
			loc.set(loc.get() + 4);
		strm[loc.get()] = (byte) (space & 0xFF);
		strm[(loc.get() + 1)] = (byte) ((space & 0xFF00) >>> 8);
		strm[(loc.get() + 2)] = (byte) ((space & 0xFF0000) >>> 16);
		strm[(loc.get() + 3)] = (byte) ((space & 0xFF000000) >>> 24);
		if ((loc != null))
			loc.set(loc.get() + 4);
		strm[loc.get()] = (byte) (shadow ? 1 : 0);
		if ((loc != null))
			loc.set(loc.get() + 1);
	}

	/**
	 * Unlike fetchSize, the raw space is scaled by spaceUnit without any clamping.
	 */
	public boolean fetchSpace(MutableDouble pVal) {
		boolean bHadProp = false;
		if ((((flags & 8) != 0))) {
			if ((pVal != null))
				pVal.set(space * spaceUnit);
			bHadProp = true;
		} else {
			Border b = resolveParent();
			if ((b != null))
				bHadProp = b.fetchSpace(pVal);
		}
		return bHadProp;
	}

	public void setSpace(int newValue) {
		setSpace(newValue, spaceUnit);
	}

	/**
	 * As with setSize, -1 clears bit 8 so the space is inherited again.
	 */
	public void setSpace(int newValue, double baseSize) {
		if ((newValue != -1))
			flags = (char) (flags | (char) 8);
		else
			flags = (char) (flags & ((char) 8 ^ (char) -1));
		space = newValue;
		spaceUnit = baseSize;
	}

	/**
	 * The new color is retained before the old one is released. A null color clears the bit
	 * instead of storing an empty value.
	 */
	public void storeColor(ColorValue newColor) {
		ColorValue old = color;
		if ((newColor != null))
			flags = (char) (flags | (char) 2);
		else
			flags = (char) (flags & ((char) 2 ^ (char) -1));
		color = ((ColorValue) (newColor != null ? newColor.retain() : null));
		if ((old != null)) {
			old.release();
		}
	}

	/**
	 * Any style, _dbs_none included, sets bit 1, so a local style always hides an inherited one.
	 */
	public void storeStyle(BorderStyle newStyle) {
		flags = (char) (flags | (char) 1);
		style = newStyle;
	}

	/**
	 * Compares the raw local fields, not flags or inherited values.
	 */
	public boolean sameAs(Border newVal) {
		return (style == newVal.style) && (color.isSameAs(newVal.color)) && (size == newVal.size)
				&& (space == newVal.space) && (shadow == newVal.shadow);
	}

	/**
	 * Positive means this border ranks above b, negative below, 0 equal; styles _dbs_invalid,
	 * _dbs_none and _dbs_nil count as no border, and a present border beats an absent one.
	 */
	public int compare(Border b) {
		int n = 0;
		boolean bHasA = false;
		boolean bHasB = false;
		BorderStyle style_a = getStyle();
		bHasA = (style_a != BorderStyle._dbs_invalid) && (style_a != BorderStyle._dbs_none)
				&& (style_a != BorderStyle._dbs_nil);
		BorderStyle style_b = b.getStyle();
		bHasB = (style_b != BorderStyle._dbs_invalid) && (style_b != BorderStyle._dbs_none)
				&& (style_b != BorderStyle._dbs_nil);
		if ((!bHasA) && (!bHasB))
			n = 0;
		else if (!bHasB)
			n = 1;
		else if (!bHasA)
			n = -1;
		else {
			// The weight is style code times width in points. Example: single (1) at 0.5 pt weighs
			// 0.5 and double (3) at 0.5 pt weighs 1.5, so the double ranks higher.
			int style_code_a = styleCode();
			double w_a = style_code_a * getSizePoints();
			int style_code_b = b.styleCode();
			double w_b = style_code_b * b.getSizePoints();
			if ((w_a > w_b))
				n = 1;
			else if ((w_a < w_b))
				n = -1;
			else if ((style_code_a > style_code_b))
				n = 1;
			else if ((style_code_a < style_code_b))
				n = -1;
			else {
				// A missing or empty color counts as 255, which unpacks below to red 0, green 0,
				// blue 255.
				int c_a = 255;
				int c_b = 255;
				ColorValue color_a = getColor();
				bHasA = (color_a != null) && (!color_a.isEmpty());
				if ((bHasA))
					c_a = color_a.getValue();
				ColorValue color_b = b.getColor();
				bHasA = (color_b != null) && (!color_b.isEmpty());
				if ((bHasA))
					c_b = color_b.getValue();
				// The color value is read as 0xRRGGBB: bits 16-23 red, 8-15 green, 0-7 blue.
				char r1 = (char) ((c_a & 0xFF0000) >>> 16 & 0xFF);
				char g1 = (char) ((c_a & 0xFF00) >>> 8 & 0xFF);
				char b1 = (char) (c_a & 0xFF);
				char r2 = (char) ((c_b & 0xFF0000) >>> 16 & 0xFF);
				char g2 = (char) ((c_b & 0xFF00) >>> 8 & 0xFF);
				char b2 = (char) (c_b & 0xFF);
				// the darker color ranks higher
				int a_sum = b1 + g1 + 2 * r1;
				// Red counts twice. Example: black gives 0 and white 255 + 255 + 510 = 1020, so a
				// black border returns 1 against a white one.
				int b_sum = b2 + g2 + 2 * r2;
				if ((a_sum > b_sum))
					n = -1;
				else if ((a_sum < b_sum))
					n = 1;
				else {
					// On a tie blue is dropped, then red alone decides; the lower sum still ranks
					// higher, and if all match n stays 0.
					int a2_sum = g1 + 2 * r1;
					int b2_sum = g2 + 2 * r2;
					if ((a2_sum > b2_sum))
						n = -1;
					else if ((a2_sum < b2_sum))
						n = 1;
					else if ((r1 > r2))
						n = -1;
					else if ((r1 < r2))
						n = 1;
				}
			}
		}
		return n;
	}

	/**
	 * A border whose chain never sets a size reports 0.5 points.
	 */
	public double getSizePoints() {
		MutableDouble v = new MutableDouble(0.5d);
		if ((!fetchSize(v)))
			v.set(0.5d);
		return v.get();
	}

	/**
	 * A border whose chain never sets a space reports 0 points.
	 */
	public double getSpacePoints() {
		MutableDouble v = new MutableDouble(0.0d);
		if ((!fetchSpace(v)))
			v.set(0.0d);
		return v.get();
	}

	/**
	 * A border whose chain never sets a shadow reports false.
	 */
	public boolean getShadow() {
		BoolHolder v = new BoolHolder(false);
		if ((!fetchShadow(v)))
			v.set(false);
		return v.get();
	}

	/**
	 * Only a CharacterProps parent is followed: its link target is resolved and that style's shading
	 * border becomes the next level. Any other parent ends the chain.
	 */
	public Border resolveParent() {
		Border l = null;
		if ((parent != null) && (parent instanceof CharacterProps)) {
			LinkTargetResolver deref = new LinkTargetResolver((CharacterProps) parent, true, false);
			CharacterProps s = deref.resolve();
			// The resolver is released once it has given its result; a null result ends the chain
			// with null.
			if ((deref != null))
				deref.release();
			if ((s != null))
				l = s.getShadingValue();
		}
		return l;
	}

	/**
	 * Smallest raw size allowed for the current, possibly inherited, style, in the same units as
	 * size: 2 by default, 6 for wave and 3D styles, 12 for the thin-thick small-gap styles, 24 for
	 * dashDotStroked.
	 */
	public int gapWidth() {
		int w = 2;
		BorderStyle tp = getStyle();
		if ((tp == BorderStyle._dbs_wave) || (tp == BorderStyle._dbs_doubleWave)
				|| (tp == BorderStyle._dbs_threeDEmboss) || (tp == BorderStyle._dbs_threeDEngrave))
			w = 6;
		else if ((tp == BorderStyle._dbs_thinThickSmallGap) || (tp == BorderStyle._dbs_thickThinSmallGap))
			w = 12;
		else if (tp == BorderStyle._dbs_thinThickThinSmallGap)
			w = 12;
		else if (tp == BorderStyle._dbs_dashDotStroked)
			w = 24;
		return w;
	}

	/**
	 * Keeps the same parent, so unset properties inherit from the same chain as this border.
	 */
	public Border copy() {
		Border d = new Border(parent);
		copyTo(d);
		return d;
	}

	/**
	 * Sums the style byte, the color's own byte count, the size and space ints and the shadow
	 * byte.
	 */
	public int serializedSize() {
		return 1 + color.byteSize() + 4 + 4 + 1;
	}

	/**
	 * Ranks the current, possibly inherited, style 1 to 25; any style not listed gives 0, which
	 * makes its weight in compare 0.
	 */
	public int styleCode() {
		int tp = 0;
		switch (getStyle()) {
		case _dbs_single:
			tp = 1;
			break;
		case _dbs_thick:
			tp = 2;
			break;
		case _dbs_double:
			tp = 3;
			break;
		case _dbs_dotted:
			tp = 4;
			break;
		case _dbs_dashed:
			tp = 5;
			break;
		case _dbs_dotDash:
			tp = 6;
			break;
		case _dbs_dotDotDash:
			tp = 7;
			break;
		case _dbs_triple:
			tp = 8;
			break;
		case _dbs_thinThickSmallGap:
			tp = 9;
			break;
		case _dbs_thickThinSmallGap:
			tp = 10;
			break;
		case _dbs_thinThickThinSmallGap:
			tp = 11;
			break;
		case _dbs_thinThickMediumGap:
			tp = 12;
			break;
		case _dbs_thickThinMediumGap:
			tp = 13;
			break;
		case _dbs_thinThickThinMediumGap:
			tp = 14;
			break;
		case _dbs_thinThickLargeGap:
			tp = 15;
			break;
		case _dbs_thickThinLargeGap:
			tp = 16;
			break;
		case _dbs_thinThickThinLargeGap:
			tp = 17;
			break;
		case _dbs_wave:
			tp = 18;
			break;
		case _dbs_doubleWave:
			tp = 19;
			break;
		case _dbs_dashSmallGap:
			tp = 20;
			break;
		case _dbs_dashDotStroked:
			tp = 21;
			break;
		case _dbs_threeDEmboss:
			tp = 22;
			break;
		case _dbs_threeDEngrave:
			tp = 23;
			break;
		case _dbs_outset:
			tp = 24;
			break;
		case _dbs_inset:
			tp = 25;
			break;
		default:
			break;
		}
		return tp;
	}

	@Override
	public void dispose() {
		if ((color != null)) {
			color.release();
			this.color = null;
		}
	}

	/** The border width in points (see getSizePoints). */
	public double getWidth() {
		return getSizePoints();
	}

	/** The space between border and text in points (see getSpacePoints). */
	public double getSpacing() {
		return getSpacePoints();
	}

	/** A copy that belongs to no parent. */
	public Border cloneDetached() {
		return cloneWithParent(null);
	}

	/**
	 * Same as read, layout and loc advance included.
	 */
	public void readFrom(byte[] strm, ByteBuf loc) {
		read(strm, loc);
	}

	/**
	 * Same as write, layout and loc advance included.
	 */
	public void writeTo(byte[] strm, ByteBuf loc) {
		write(strm, loc);
	}
}
