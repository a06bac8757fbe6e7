/*
 * Base class for text runs that hold a text buffer, character properties and a bullet, with one
 * binary layout: the inherited block, a 4-byte little-endian byte count, the UTF-16LE text, a
 * 1-byte style flag, then the style block when the flag is set. computeByteSize, writeTo and
 * readFrom all follow this layout and must change together. setStyle stores the result of
 * style.copy() with its inner link pointed back at this run.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.StringEncoding;
import com.valroro.text.TextBuilder;

class TextRunBase extends ShapeContainer2 {
	public TextBuilder text = null;
	public CharacterProps style = null;
	protected HyperlinkBase bullet = null;

	public TextRunBase() {
		text = null;
		style = null;
		bullet = null;
	}

	@Override
    public LayoutNode2 getPreviousSibling() {
		return parent;
	}

	@Override
	public int computeByteSize(OwnedDirtyFlag ownedDirtyFlag) {
		// Example: text "abc" with no style gives the inherited size + 4 + 6 + 1.
		int length = super.computeByteSize(ownedDirtyFlag) + 4;

		if (text != null) {
			length += (ArchiveCodec.lengthOf(text) * 2);
		}

		length++;

		if (style != null) {
			length += style.getLength(ownedDirtyFlag);
		}

		return length;
	}

	public void appendChar(char c) {
		char actual = c;

		// Replace typographic punctuation codes (cp1252 positions) with plain ASCII
		switch (c) {
		case 145:
		case 146:
			actual = '\'';
			break;
		case 147:
		case 148:
			actual = '"';
			break;
		case 149:
			actual = '.';
			break;
		case 150:
		case 151:
			actual = '-';
			break;
		case 152:
			actual = '~';
			break;
		case 155:
			actual = '>';
			break;
		case 139:
			actual = '<';
			break;
		}

		// The buffer is created on the first append, so a run with no text has a null buffer until
		// then.
		text = (text == null) ? new TextBuilder() : text;
		ArchiveCodec.appendChar(text, actual);
	}

	public void setText(MutableString str) {
		if (text != null) {
			text.release();
			text = null;
		}

		// Any previous text is released first; the new value comes from makeKeyOrNull on the given
		// string.
		text = ArchiveCodec.makeKeyOrNull(str, false);
	}

	public void setBullet(HyperlinkBase value) {
		// Passing the current bullet does nothing. Otherwise the old bullet is released and the
		// result of value.copy() is stored.
		if (value != bullet) {
			if (bullet != null) {
				bullet.release();
				bullet = null;
			}

			bullet = ((value != null) ? value.copy() : null);
		}
	}

	@Override
    public void setParent(LayoutNode2 parent) {
		super.setParent(parent);
	}

	@Override
    public void copyStateTo(LayoutNode2 clone, FlagSet flags) {
		// The clone's style goes through setStyle, and its text is built by makeKeyOrNull from
		// this run's text.
		super.copyStateTo(clone, flags);
		((TextRunBase) clone).setStyle(style);
		((TextRunBase) clone).text = ArchiveCodec.makeKeyOrNull(text, false);
	}

	public CharacterProps getCharStyle() {
		return style;
	}

	public void setStyle(CharacterProps style) {
		// The old style is released before the new one is stored, which is why updateStyle skips
		// the call when given the current style object.
		if (this.style != null) {
			this.style.release();
			this.style = null;
		}

		if (style != null) {
			this.style = (CharacterProps) style.copy();
			((FlaggedExpression) this.style).setInner(this);
		}
	}

	@Override
	public void readFrom(byte[] buffer, ByteBuf n, OwnedDirtyFlag ownedDirtyFlag) {
		super.readFrom(buffer, n, ownedDirtyFlag);

		// little-endian byte length of the UTF-16 text
		int v = (((buffer[(n.position())]) & 255)) | (((buffer[(n.position() + 1)]) & 255) << 8)
				| (((buffer[(n.position() + 2)]) & 255) << 16)
				| (((buffer[(n.position() + 3)]) & 255) << 24);

		if (n != null) {
			n.setPosition(n.position() + 4);
		}

		// A byte count of zero or less reads no text and leaves the text field as it was.
		if (v > 0) {
			MutableString tempText = ArchiveCodec.decodeBytes(buffer, n.position(), v,
					StringEncoding.NSUnicodeStringEncoding);

			text = ArchiveCodec.makeKeyOrNull(tempText, false);
			if (tempText != null) {
				tempText.release();
			}

			if (n != null) {
				n.setPosition(n.position() + v);
			}
		}

		// The flag byte follows the text; any nonzero value means a style block comes next.
		boolean hasStyle = (((buffer[(n.position())]) != 0) ? true : false);

		if (n != null) {
			n.setPosition(n.position() + 1);
		}

		if (hasStyle) {
			style = new CharacterProps(this);
			style.readFrom(buffer, n, ownedDirtyFlag);
		}
	}

	public HyperlinkBase getBullet() {
		return bullet;
	}

	public int getTextLength() {
		return ArchiveCodec.lengthOf2(text);
	}

	public MutableString getText() {
		return text;
	}

	public void updateStyle(CharacterProps style) {
		if (this.style != style) {
			setStyle(style);
		}
	}

	@Override
	public void writeTo(byte[] buffer, ByteBuf n, OwnedDirtyFlag ownedDirtyFlag) {
		super.writeTo(buffer, n, ownedDirtyFlag);

		// The count is in bytes, two per UTF-16 code unit, so 3 characters give 6.
		int length = ((text == null) ? 0 : (ArchiveCodec.lengthOf(text) * 2));

		buffer[(n.position())] = (byte) (length & 255);
		buffer[(n.position() + 1)] = (byte) (((length & 65280) >>> 8));
		buffer[(n.position() + 2)] = (byte) (((length & 16711680) >>> 16));
		// The top-byte mask is a long literal because 0xFF000000 does not fit in a positive int.
		buffer[(n.position() + 3)] = (byte) ((int) ((length & 4278190080l) >>> 24));

		if (n != null) {
			n.setPosition(n.position() + 4);
		}

		if (length > 0) {
			byte[] bytes = ArchiveCodec.toUtf16LeBytes(text);

			ByteArrays.copy(buffer, n.position(), bytes, 0, length);
			if (n != null) {
				n.setPosition(length + n.position());
			}
		}

		buffer[(n.position())] = (byte) ((style != null) ? 1 : 0);

		if (n != null) {
			n.setPosition(n.position() + 1);
		}

		if (style != null) {
			style.writeTo(buffer, n, ownedDirtyFlag);
		}
	}

	public void attachStyle(CharacterProps style) {
		if (style != null) {
			// Unlike setStyle, the given object is stored directly and not passed through copy, so
			// this run and the caller share it.
			this.style = style;
			((FlaggedExpression) this.style).setInner(this);
		}
	}

	@Override
	public void dispose() {
		if (text != null) {
			text.release();
			text = null;
		}

		if (style != null) {
			style.release();
			style = null;
		}

		if (bullet != null) {
			bullet.release();
			bullet = null;
		}
	}

	@Override
	public int getSpan() {
		// The span is the text length as counted by lengthOf2.
		return ArchiveCodec.lengthOf2(text);
	}
}
