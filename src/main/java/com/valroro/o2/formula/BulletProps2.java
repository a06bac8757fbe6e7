/*
 * Holds the bullet settings of one paragraph level: type, character, font, size, colour, start
 * number and picture. The inherited flagBits record which settings were set explicitly: bit 7 for
 * character, none or auto mode, bit 8 for size, bit 9 for font and bit 10 for colour. applyTo
 * turns these into character properties for the bullet glyph and takes anything not set from the
 * text run. The string and picture fields are reference counted: setters release the old value
 * before retaining the new one, and release drops all three.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

class BulletProps2 extends ParaStyle {
	public ListStyles.BulletType bulletType;
	public MutableString bulletChar;
	public boolean noBullet;
	public boolean autoBullet;
	public double bulletSize;
	public boolean relativeSize;
	public MutableString bulletFont;
	public int bulletColor;
	/** The number an auto-numbered list starts at (a:buAutoNum startAt). */
	public int startAt = 1;
	/** The bullet is set in the theme's major or minor font (+mj-lt, +mn-lt) instead of bulletFont. */
	public boolean useMajorFont = false;
	public boolean useMinorFont = false;
	/** The picture of a picture bullet (a:buBlip); it is retained. */
	public BulletPicture bulletPicture = null;

	public BulletProps2() {
		this.bulletType = ListStyles.BulletType._plt_undefined;
		this.bulletChar = null;
		this.noBullet = false;
		this.autoBullet = false;
		this.bulletSize = 0.;
		this.relativeSize = false;
		this.bulletFont = null;
		// Only read by applyTo once setBulletColor has set bit 10; until then the run's text
		// colour is used.
		this.bulletColor = 0xffffff00;
	}

	public void setStartAt(int value) {
		startAt = value;
	}

	public void setUseMajorFont(boolean value) {
		useMajorFont = value;
	}

	public void setUseMinorFont(boolean value) {
		useMinorFont = value;
	}

	public MutableString getBulletChar() {
		return this.bulletChar;
	}

	public MutableString getBulletFont2() {
		return this.bulletFont;
	}

	public int getBulletColor2() {
		return this.bulletColor;
	}

	// The relative flag is handed back through the optional holder.
	public double getBulletSize(BoolHolder relative) {
		if (relative != null) {
			relative.setValue(relativeSize);
		}
		return bulletSize;
	}

	@Override
	public ParaStyle createEmpty() {
		return new BulletProps2();
	}

	@Override
	public CharacterProps applyTo(CharacterProps other) {
		// Stays null when the type is undefined or none, or when it is neither a circled-number
		// type nor has bit 7, 8 or 10 set, so callers must accept a null result.
		CharacterProps result = null;

		if ((bulletType != ListStyles.BulletType._plt_undefined) && (bulletType != ListStyles.BulletType._plt_none)) {
			// The two circled-number types always take the Wingdings font, whatever the flags say.
			boolean wingdings = ((bulletType == ListStyles.BulletType._plt_circleNumWdBlackPlain) || (bulletType == ListStyles.BulletType._plt_circleNumWdWhitePlain));
			if (wingdings || (flagBits & ((1 << 10) | (1 << 8) | (1 << 7))) != 0) {
				result = new CharacterProps();
				if (wingdings) {
					result.setFont(new MutableString("Wingdings"));
				} else {
					if ((bulletType == ListStyles.BulletType._plt_bullet) && (flagBits & (1 << 7)) != 0) {
						if (noBullet) {
							result.setSmallCapsFlag(true);
						} else if (autoBullet) {
							result.setAllCaps(true);
						} else if (bulletChar != null) {
							if (noBullet) {
								result.setSmallCapsFlag(true);
							} else if (autoBullet) {
								result.setAllCaps(true);
							} else {
								result.setFont(bulletChar);
							}
						}
					} else {
						// Without an explicit plain-bullet character, the glyph copies the run's
						// small caps, else its all caps, else its font, in that order of priority.
						if (other.hasSmallCaps()) {
							result.setSmallCapsFlag(true);
						} else if (other.isAllCapsRaw()) {
							result.setAllCaps(true);
						} else {
							result.setFont(other.getFont());
						}
					}
				}
				if ((flagBits & (1 << 8)) != 0) {
					// A relative size multiplies the run size, e.g. 0.75 with a run size of 20
					// gives 15; an absolute size is used as it stands.
					if (relativeSize) {
						result.setSpacingValue(bulletSize * other.getFontSize());
					} else {
						result.setSpacingValue(bulletSize);
					}
				} else {
					// Without bit 8 the glyph matches the run size, and without bit 10 it takes
					// the run's text colour.
					result.setSpacingValue(other.getFontSize());
				}
				if ((flagBits & (1 << 10)) != 0) {
					result.setHighlight(bulletColor);
				} else {
					result.setFillRgb(other.getTextColor());
				}
			}
		}
		return result;
	}

	public void setBulletSize(double size, boolean relative) {
		flagBits |= 1 << 8;
		bulletSize = size;
		relativeSize = relative;
	}

	public void setBulletColor(int rgb) {
		flagBits |= 1 << 10;
		bulletColor = rgb;
	}

	public void setBulletChar(MutableString bullet) {
		// An explicit character switches off both the none and the auto modes, which exclude it.
		flagBits |= (1 << 7);
		noBullet = false;
		autoBullet = false;
		// Passing the object already held skips the swap, so a value is never released just before
		// it would be retained again.
		if (bullet != bulletChar) {
			if (bulletChar != null) {
				bulletChar.unref();
				bulletChar = null;
			}
			bulletChar = (MutableString) ((bullet != null) ? bullet.retain() : null);
		}
	}

	public void setBulletStyle(AnimationTypes.ListType kind) {
		switch (kind) {
		case _pls_none:
			setBulletType(ListStyles.BulletType._plt_none);
			break;
		case _pls_bulleted:
			setBulletType(ListStyles.BulletType._plt_bullet);
			setBulletFont(new MutableString("\u2022"));
			setBulletChar(new MutableString("Arial"));
			break;
		case _pls_numbered:
			setBulletType(ListStyles.BulletType._plt_arabicPeriod);
			break;
		default:
			break;
		}
	}

	@Override
	public void copyTo(ParaStyle other) {
		super.copyTo(other);
		BulletProps2 them = (BulletProps2) other;

		them.bulletType = bulletType;
		// The picture goes through setBulletPicture, so the target retains it and releases any
		// picture it held before.
		them.bulletChar = ArchiveCodec.copyOrDefault(bulletChar, false, Constants.TriState._invalid_bool);
		them.noBullet = noBullet;
		them.autoBullet = autoBullet;
		them.bulletSize = bulletSize;
		them.relativeSize = relativeSize;
		them.bulletFont = ArchiveCodec.copyOrDefault(bulletFont, false, Constants.TriState._invalid_bool);
		them.bulletColor = bulletColor;
		them.startAt = startAt;
		them.useMajorFont = useMajorFont;
		them.useMinorFont = useMinorFont;
		them.setBulletPicture(bulletPicture);
	}

	public void setBulletPicture(BulletPicture picture) {
		if (picture != bulletPicture) {
			if (bulletPicture != null) {
				bulletPicture.release();
			}
			bulletPicture = picture != null ? (BulletPicture) picture.retain() : null;
		}
	}

	public BulletPicture getBulletPicture() {
		return bulletPicture;
	}

	public void setBulletType(ListStyles.BulletType typ) {
		bulletType = typ;
	}

	public void setNoBullet(boolean state) {
		noBullet = state;
		// Turning none on sets bit 7, clears auto mode and drops the character; turning it off
		// only clears the flag and leaves bit 7 set.
		if (noBullet) {
			flagBits |= 1 << 7;
			autoBullet = false;
			if (bulletChar != null) {
				bulletChar.unref();
				bulletChar = null;
			}
		}
	}

	@Override
	public AnimationTypes.ListType getBulletType() {
		AnimationTypes.ListType result = AnimationTypes.ListType._pls_none;
		// Maps the level type to a list kind: none stays none, a plain bullet is bulleted, and any
		// other type, undefined included, counts as numbered.
		ListStyles.BulletType typ = getBulletType3();
		if (typ == ListStyles.BulletType._plt_none) {
			result = AnimationTypes.ListType._pls_none;
		} else {
			result = (typ == ListStyles.BulletType._plt_bullet) ? AnimationTypes.ListType._pls_bulleted : AnimationTypes.ListType._pls_numbered;
		}
		return result;
	}

	public void setBulletFont(MutableString font) {
		flagBits |= 1 << 9;
		// A font of up to one character is retained as given; a longer one is rebuilt through
		// makeKeyOrNull and trimmed by deleteSpan from index 1, and that new object replaces
		// bulletFont without a further retain.
		int len = (font != null) ? ArchiveCodec.lengthOf2(font) : 0;
		if (len <= 1) {
			if (font != bulletFont) {
				if (bulletFont != null) {
					bulletFont.unref();
					bulletFont = null;
				}
				bulletFont = (MutableString) ((font != null) ? font.retain() : null);
			}
		} else {
			TextBuilder both = ArchiveCodec.makeKeyOrNull(font, false);
			ArchiveCodec.deleteSpan(both, 1, len - 1);
			if (bulletFont != null) {
				bulletFont.unref();
				bulletFont = null;
			}
			bulletFont = both;
		}
	}

	public void setAutoBullet(boolean state) {
		autoBullet = state;
		if (autoBullet) {
			flagBits |= 1 << 7;
			noBullet = false;
			if (bulletChar != null) {
				bulletChar.unref();
				bulletChar = null;
			}
		}
	}

	@Override
	public boolean equalsStyle(ParaStyle other) {
		boolean result = super.equalsStyle(other);
		BulletProps2 them = (BulletProps2) other;

		// In none or auto mode only the other side's matching mode flag is checked; otherwise the
		// characters are compared by value. Size, the relative flag, font and colour must match in
		// every case, and startAt, the theme-font flags and the picture are not compared.
		if (result && (bulletType == them.bulletType)) {
			if (noBullet) {
				result = them.noBullet;
			} else if (autoBullet) {
				result = them.autoBullet;
			} else if (!ArchiveCodec.isEqualValue(bulletChar, them.bulletChar)) {
				result = false;
			}
		} else {
			result = false;
		}
		result = (result && (bulletSize == them.bulletSize));
		result = (result && (relativeSize == them.relativeSize));
		result = (result && ArchiveCodec.isEqualValue(bulletFont, them.bulletFont));
		result = (result && (bulletColor == them.bulletColor));

		return result;
	}

	@Override
	public boolean isCompatible(ParaStyle other) {
		// Only the bullet type decides compatibility; every other setting may differ.
		return this.bulletType == ((BulletProps2) other).bulletType;
	}

	public ListStyles.BulletType getBulletType3() {
		return bulletType;
	}

	@Override
	public MutableString getBulletFont() {
		MutableString result = null;
		// Gives null for undefined or none, the stored font for a plain bullet, and a new "%%"
		// string for any other type.
		if ((bulletType != ListStyles.BulletType._plt_undefined) && (bulletType != ListStyles.BulletType._plt_none)) {
			result = (bulletType == ListStyles.BulletType._plt_bullet) ? bulletFont : new MutableString("%%");
		}
		return result;
	}

	@Override
	public void release() {
		if (bulletChar != null) {
			bulletChar.unref();
			bulletChar = null;
		}
		if (bulletFont != null) {
			bulletFont.unref();
			bulletFont = null;
		}
		// Going through setBulletPicture releases the picture and clears the field in one step.
		setBulletPicture(null);
	}

	public boolean isNoBullet() {
		return this.noBullet;
	}

	public boolean isAutoBullet() {
		return this.autoBullet;
	}
}
