/*
 * Holds one text value that lives either as a slice of a caller's char array (chars, offset2,
 * length2) or as an owned string in converted, which takes precedence whenever it is non-null. The
 * value may sit inside a pair of single or double quotes. The parsing, extraction and matching
 * methods skip those quotes, while matchesOption writes the value as stored, after the inherited
 * name and an '='. Entity references that begin with '&' are resolved through EntityCodec when
 * getValue is asked to decode and while matchesText compares. setValue always switches the value
 * to the owned form.
 */
package com.valroro.datetime;

import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

public class TextValue extends PathPattern {
	public char[] chars;
	public int offset2;
	public int length2;
	public MutableString converted;

	public TextValue(MutableString name, MutableString value) {
		super(name);
		this.chars = null;
		this.offset2 = 0;
		this.length2 = 0;
		this.converted = null;
		this.converted = value != null ? value.copy() : null;
	}

	public TextValue(char[] chars, int offset, int length, MutableString converted, boolean dummy) {
		super(chars, offset, length);
		this.chars = null;
		this.offset2 = 0;
		this.length2 = 0;
		this.converted = null;
		this.converted = converted != null ? converted.copy() : null;
	}

	/**
	 * Keeps a reference to c2 and the range without copying, so c2 must stay unchanged while this
	 * value is in use.
	 */
	public TextValue(char[] c, int ofs2, int count2, char[] c2, int ofs3, int count3) {
		super(c, ofs2, count2);
		this.chars = null;
		this.offset2 = 0;
		this.length2 = 0;
		this.converted = null;
		this.chars = c2;
		this.offset2 = ofs3;
		this.length2 = count3;
		this.converted = null;
	}

	/**
	 * Picks the constructor that matches the form in use; a copy of a slice refers to the same
	 * chars array as the original.
	 */
	@Override
	public PathPattern deepCopy() {
		return
				name != null
						?
						new TextValue(this.name, converted)
						:
						converted != null
								?
								new TextValue(this.buffer, this.offset, this.length, converted, false)
								:
								new TextValue(this.buffer, this.offset, this.length, this.chars,
										this.offset2, this.length2);
	}

	/**
	 * Skips the quotes, takes an optional sign, then stops at the first non-digit. "'-42'" gives
	 * endpos 3, the sign takes one of those, and reading '4', '2' returns -42.
	 */
	public int parseInt() {
		int num;
		boolean neg;
		int endpos;
		int endpos2;
		char c;
		boolean neg2;

		neg = false;

		// A leading quote is assumed to have a closing partner, so two characters come off the
		// length.
		if (converted == null) {
			endpos2 = offset2;
			endpos = length2;
			c = chars[endpos2];
			if (c == '"' || c == '\'') {
				endpos2++;
				endpos -= 2;
			}
			c = chars[endpos2];
			if (c == '+') {
				neg = false;
				endpos2++;
				endpos--;
			} else if (c == '-') {
				neg = true;
				endpos2++;
				endpos--;
			} else {
				neg = false;
			}
			num = 0;
			// The loop stops at the first non-digit, so a closing quote or any trailing text ends
			// the number.
			for (int i = 0; i < endpos; i++) {
				c = chars[endpos2++];
				if (c >= '0' && c <= '9') {
					c -= '0';
					num *= 10;
					num += c;
				} else
					break;
			}
			if (neg) {
				return -num;
			} else {
				return num;
			}
		} else {
			// Example: the text '+7', quotes included, has length 4, so endpos is 2; reading
			// starts at index 2, takes '7' and stops at the closing quote, giving 7.
			c = converted.charAt(0);
			if (c == '"' || c == '\'') {
				endpos = converted.length() - 2;
				c = converted.charAt(1);
				if (c == '+') {
					neg2 = false;
					endpos2 = 2;
				} else if (c == '-') {
					neg2 = true;
					endpos2 = 2;
				} else {
					neg2 = false;
					endpos2 = 1;
				}
				num = 0;
				for (int i = 0; i < endpos; i++) {
					c = converted.charAt(endpos2);
					endpos2 = endpos2 + 1;
					if (c >= '0' && c <= '9') {
						c -= '0';
						num *= 10;
						num += c;
					} else
						break;
				}
				if (neg2) {
					return -num;
				}
				return num;
			} else {
				return converted.toInt();
			}
		}
	}

	public MutableString getValue(boolean decode) {
		char tempChars[];

		tempChars = chars;
		int startOffset = offset2;
		int endOffset = length2;

		if (converted != null) {
			endOffset = ArchiveCodec.lengthOf2(converted);
			// The owned string is copied into a temporary array so both forms go through the same
			// index-based stripping.
			tempChars = new char[endOffset + 1];
			converted.getChars(tempChars);
			startOffset = 0;
		}
		// strip one leading and one trailing quote
		if (endOffset > 0) {
			char c = tempChars[startOffset];
			if (c == '"' || c == '\'') {
				startOffset++;
				endOffset--;
			}
		}
		// Each end is checked separately, so an unbalanced quote is removed only on its own side,
		// and a lone quote character leaves length 0.
		if (endOffset > 0) {
			char c = tempChars[startOffset + endOffset - 1];
			if (c == '"' || c == '\'') {
				endOffset--;
			}
		}

		MutableString s;
		if (endOffset > 0) {
			if (decode) {
				s = ArchiveCodec.fromChars(tempChars, startOffset, endOffset);
				s = EntityCodec.unescapeText(s);
			} else {
				s = ArchiveCodec.fromChars(tempChars, startOffset, endOffset);
			}
		} else {
			s = ArchiveCodec.getScratchBuffer();
		}

		return s;
	}

	/**
	 * Resets the slice and releases the old owned string before building the new one.
	 */
	public void setValue(MutableString value, boolean strip, boolean unstrip) {
		boolean allocated;
		MutableString converted2;

		allocated = false;
		chars = null;
		offset2 = 0;
		length2 = 0;
		if (converted != null) {
			converted.release();
			converted = null;
		}

		converted2 = value;
		// With strip or unstrip, an intermediate string is made from value and released at the
		// end; without them, value itself is used. In both cases value stays owned by the caller.
		if (strip || unstrip) {
			converted2 = ArchiveCodec.makeKeyOrNull(value, unstrip);
			if (strip)
				converted2 = ArchiveCodec.stripEnclosing(converted2, true);
			if (unstrip) {
				ArchiveCodec.appendChar2((TextBuilder) converted2, '"');
				ArchiveCodec.appendChar((TextBuilder) converted2, '"');
			}
			allocated = true;
		}
		converted =
				converted2 == null
						?
						null
						:
						converted2.copy();

		if (allocated) {
			if (converted2 != null) {
				converted2.release();
			}
		}
	}

	public boolean matches(MutableString wtxt) {
		String txt;
		if (wtxt == null) {
			txt = null;
		} else {
			txt = wtxt.toString();
		}
		return matchesText(txt);
	}

	/**
	 * Walks the stored value and txt together, matching one stored character or entity against one
	 * character of txt, with the stored value's quotes skipped.
	 */
	public boolean matchesText(String txt) {
		boolean equal;
		boolean lastEquals;
		char c;
		MutableString wcw;

		int j = 0;
		equal = true;
		int wLen;
		if (txt == null) {
			wLen = 0;
		} else {
			wLen = txt.length();
		}
		if (converted == null) {
			int k = offset2;
			int len = length2;
			char n = chars[k];
			if (n == '"' || n == '\'') {
				k += 1;
				len -= 1;
				len -= 1;
			}
			int i = 0;
			j = 0;
			while (equal && i < len) {
				// txt running out first gives false, but extra characters left in txt once the
				// stored value ends do not; a null txt matches only an empty value.
				if (j >= wLen) {
					return false;
				}
				c = chars[k];
				if (c == '&') {
					// an entity runs up to the next ';'
					int l = i + 1;
					int m = k + 1;
					int semiPos = 0;
					while (l < len) {
						if (chars[m] == ';') {
							semiPos = m;
							break;
						} else {
							l++;
							m++;
						}
					}
					// With no ';' in the rest of the value, the '&' is compared as a plain
					// character.
					if (semiPos > 0) {
						MutableString wxs = ArchiveCodec.fromChars(chars, k, semiPos - k);
						c = EntityCodec.lookupEntityChar(wxs);
						if (wxs != null) {
							wxs.release();
						}
						// Moves to the ';' so the increments below step past it; the whole entity
						// counts as one character of txt.
						i = l;
						k = m;
					}
				}
				lastEquals = c == txt.charAt(j);
				j++;
				i++;
				k++;
				equal = lastEquals;
			}

		} else {

			int len = converted.length();
			int k;
			char n = converted.charAt(0);
			if (n == '"' || n == '\'') {
				k = 1;
				len -= 1;
				len -= 1;
			} else {
				k = 0;
			}
			j = 0;
			int i = 0;
			while (equal && i < len) {
				if (j >= wLen) {
					return false;
				}
				c = converted.charAt(k);
				if (c == '&') {
					// an entity runs up to the next ';'
					int l = i + 1;
					int m = k + 1;
					int semiPos = 0;
					while (l < len) {
						if (converted.charAt(m) == ';') {
							semiPos = m;
							break;
						}
						l++;
						m++;
					}
					if (semiPos > 0) {
						wcw = ArchiveCodec.substring(
								converted, k, semiPos - k);
						c = EntityCodec.lookupEntityChar(wcw);
						if (wcw != null) {
							wcw.release();
						}
						i = l;
						k = m;
					}
				}
				lastEquals = c == txt.charAt(j);
				j++;
				i++;
				k++;
				equal = lastEquals;
			}
		}
		return equal;
	}

	public double toDouble() {
		double ret;
		char c;
		MutableString s;
		int endPos;

		if (converted != null) {
			c = converted.charAt(0);
			if (c == '"' || c == '\'') {
				endPos = ArchiveCodec.lengthOf2(converted);
				s = ArchiveCodec.substring(
						converted, 1, endPos - 2);
				ret = s.toDouble();
				if (s != null) {
					s.release();
				}
				return ret;
			} else {
				ret = converted.toDouble();
				return ret;
			}
		} else {
			int i = offset2;
			endPos = length2;
			c = chars[i];
			if (c == '"' || c == '\'') {
				i += 1;
				endPos -= 2;
			}
			MutableString savedVal = ArchiveCodec.fromChars(chars, i, endPos);
			ret = savedVal.toDouble();
			if (savedVal != null) {
				savedVal.release();
			}
			return ret;
		}

	}

	@Override
	public boolean matchesOption(BiffWriter writer, Constants.TriState mode) {

		// hasplus records whether every write so far succeeded; once one fails, no further value
		// bytes are written and the result is false.
		boolean matching = true;
		boolean hasplus = false;

		if (write(writer)) hasplus = true;
		if (hasplus) {
			if (ArchiveCodec.writeByte(writer, (byte) '=')) hasplus = true;
			else hasplus = false;
		}

		if (converted != null) {
			if (!hasplus || !ArchiveCodec.writeUtf8(writer, converted, false))
				matching = false;
		} else {
			// Pure ASCII is written one byte per char, while a non-ASCII slice goes through a
			// temporary string so it is written as UTF-8.
			if (ArchiveCodec.containsNonAscii(chars, this.offset2, this.length2)) {
				MutableString tempDyn = ArchiveCodec
						.fromChars(chars, this.offset2, this.length2);
				if (!hasplus || !ArchiveCodec.writeUtf8(writer, tempDyn, false))
					matching = false;
				if (tempDyn != null) {
					tempDyn.release();
				}
			} else {
				for (int i = 0; i < length2; i++) {
					char c = chars[offset2 + i];
					if (hasplus) {
						if (ArchiveCodec.writeByte(writer, (byte) c)) hasplus = true;
						else hasplus = false;
					} else {
						break;
					}
				}
				matching = hasplus;
			}
		}

		return matching;
	}

	@Override
	public void dispose() {
		// Only the owned string is released; the slice array belongs to whoever passed it in.
		if (converted != null) {
			converted.release();
			converted = null;
		}
	}


}
