/*
 * A text run in the layout tree that adds editing to TextRunBase: inserting text, splitting at an
 * offset, and applying or transferring character styles. Styling reaches the document through one
 * of two paths: doc.textBridge when it is set, otherwise the content holder's content. Each path
 * is given positions derived from the run's start, offset and span. transformRange and
 * transformRangeWithLimit work as a pair: the first records each run's style and length into
 * TextStyleHolder nodes, and the second walks those holders back over the runs.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class TextRun2 extends TextRunBase {
	/** The list level state of a run that belongs to a numbered list; null otherwise. */
	public ListLevelState listLevel = null;

	@Override
	public LayoutNode2 newInstance() {
		return new TextRun2();
	}

	@Override
	public LayoutNode2 createCopy() {
		// The copy is a fresh TextStyleHolder, not a TextRun2, so it carries no text.
		return new TextStyleHolder();
	}

	@Override
	public int computeByteSize(OwnedDirtyFlag ownedDirtyFlag) {
		return super.computeByteSize(ownedDirtyFlag);
	}

	/** The run as a node of the text tree, for insertChild. */
	public LayoutNode2 asNode() {
		return this;
	}

	public void insertText(int position, MutableString str) {
		if (str != null) {
			if (text == null) {
				// The text buffer is created on the first insert; a null string leaves the run
				// unchanged.
				text = ArchiveCodec.newStringBuilder();
			}

			text.insert(str, position);
		}
	}

	@Override
	public void collectInto(TextBuilder text, boolean selectedOnly) {
		if (this.text != null) {
			ArchiveCodec.appendIfNotNull(text != null ? text : new TextBuilder(), this.text);
		}
	}

	@Override
	public void appendTo(TextCursor cursor, BaseValue textWithStyle) {
		// textWithStyle is released at the end whenever it is non-null, whichever branch runs, so
		// the caller hands over ownership of it.
		if (!ArchiveCodec.isEmptyString(text)) {
			DocumentEditor2 doc = getDocument();
			int start = getStart();
			int length = getLength();
			
			// A run with a top border and no list level goes straight to the document. Either
			// removeSpan is called with its offset and span, or it is inserted into content at its
			// offset within the paragraph. Example: run start 25 in a paragraph starting at 20
			// gives offset 5.
			if ((listLevel == null)
					&& (topBorder != null)) {
				DataCell para = (DataCell) parent;
				int offset = start - para.getStart();

				if (doc.textBridge != null) {
					int offsetInParent = getOffsetInParent();
					int span = getSpan();

					doc.textBridge.removeSpan(topBorder, offsetInParent, span);
				} else if (((ContentHolder) doc.contentHolder).content != null) {
					Paragraph p = (Paragraph) para.style;
					ElementCursor cur = (ElementCursor) ArchiveCodec.firstElement(((Run) textWithStyle).elements);

					((ContentHolder) doc.contentHolder).content.insertRun(p, (Run) textWithStyle, cur, offset, length);
				}
			} else {
				BaseValue text = doc.rangeOps.applyTo(this, cursor, this.text);
				TextCursor rangeStart = this.createRange();
				TextCursor rangeEnd = this.createRangeNoFlag(length);

				// The style is applied between the cursors from createRange and
				// createRangeNoFlag(length). Those cursors and the value returned by applyTo are
				// released afterwards.
				doc.rangeOps.applyStyle(this.style, rangeStart, rangeEnd, true, true);
				if (listLevel != null)
				{
					doc.rangeOps.refresh(this, start, length);
				}

				if (rangeStart != null) {
					rangeStart.release();
				}

				if (rangeEnd != null) {
					rangeEnd.release();
				}

				if (text != null) {
					text.release();
				}
			}
		}

		if (textWithStyle != null) {
			textWithStyle.release();
		}
	}

	@Override
	public void transformRange(TextCursor start, TextCursor end, NodeList children) {
		// Each call appends one holder with the run's length and the result of style.copy(), whose
		// inner link is set to the holder.
		TextStyleHolder holder = (TextStyleHolder) cloneDeep(false);

		if (style != null) {
			holder.style = (CharacterProps) style.copy();
			((FlaggedExpression) holder.style).setInner(holder);
		}

		holder.length = getLength();
		ArchiveCodec.appendItem(children, holder, false);
	}

	@Override
	public void transformRangeWithLimit(TextCursor s, TextCursor e, NodeList children, ByteBuf nodeIndex,
			ByteBuf length) {
		// nodeIndex selects the holder, and length accumulates the characters consumed from it.
		// Example: a holder of length 5 over runs of 2 and 3 characters. After the first run
		// length is 2; after the second it reaches 5, resets to 0, and nodeIndex moves to the next
		// holder.
		TextStyleHolder p = (TextStyleHolder) ArchiveCodec.itemAt2(children, nodeIndex.position());
		CharacterProps clone = p.style;

		applyStyle(s, e, clone);

		// A holder with no style clears this run's style. Otherwise the holder's style is copied
		// into this run's style, or set as it, and its inner link is pointed at this run.
		if (clone != null) {
			if (style != null) {
				clone.copyTo((FlaggedExpression) style);
			} else {
				setStyle(clone);
			}

			((FlaggedExpression) style).setInner(this);
		} else {
			if (style != null) {
				style.release();
				style = null;
			}
		}

		if (length != null)
		{
			length.setPosition(length.position() + ArchiveCodec.lengthOf(this.text));
		}

		if (length.position() == p.length) {
			if (length != null) {
				length.setPosition(0);
			}

			if (nodeIndex != null) {
				nodeIndex.setPosition(nodeIndex.position() + 1);
			}
		}
	}

	public void applyStyle(TextCursor start, TextCursor end, CharacterProps style) {
		Paragraph endPara = null;
		int endOffset = 0;
		int startOffset = 0;
		DocumentEditor2 doc = getDocument();

		// With textBridge, the style covers the run's offset and span. Otherwise offsets are
		// measured within the start and end paragraphs. Example: start 12 in a paragraph starting
		// at 10 gives startOffset 2; span 5 with an end paragraph starting at 15 gives endOffset
		// 2.
		if (doc.textBridge != null)
		{
			int offsetInParent = getOffsetInParent();
			int span = getSpan();

			doc.textBridge.applyRange(offsetInParent, span, style, true);
		} else if (((ContentHolder) doc.contentHolder).content != null)
		{
			int startIdx = start.getPosition();
			int span = start.computeDistance(end);
			DataCell cStart = start.getParagraph();
			Paragraph startPara = null;

			// If the start cell is missing or not Paragraph-styled, both paragraphs stay null and
			// both offsets stay 0.
			if ((cStart != null) && (cStart.style instanceof Paragraph)) {
				startPara = (Paragraph) cStart.style;
				startOffset = startIdx - cStart.getStart();

				DataCell cEnd = end.getParagraph();

				if (cEnd != null) {
					endPara = (Paragraph) cEnd.style;
					endOffset = (startIdx + span) - cEnd.getStart();
				}
			}

			((ContentHolder) doc.contentHolder).content.applyStyleRun(startPara, startOffset, endPara, endOffset, span, style,
					true, true);
		}
	}

	public void copyStyleTo(TextRun2 run) {
		CharacterProps srcStyle = getCharacterProps();

		run.getOrCreateCharacterProps().copyFrom(srcStyle);
	}

	/**
	 * With no style yet, the given style goes through updateStyle; otherwise it is merged into the
	 * existing one with the bullet flag.
	 */
	public void setStyle(CharacterProps style, boolean isBullet) {
		if (this.style == null) {
			updateStyle(style);
		} else {
			this.style.applyStyle(style, isBullet);
		}
	}

	@Override
	public void readFrom(byte[] buffer, ByteBuf n, OwnedDirtyFlag ownedDirtyFlag) {
		super.readFrom(buffer, n, ownedDirtyFlag);
	}

	public CharacterProps getOrCreateCharacterProps() {
		ensureStyle();
		return style;
	}

	public void ensureStyle() {
		if (style == null) {
			style = new CharacterProps(this);
		}
	}

	@Override
	public void writeTo(byte[] buffer, ByteBuf n, OwnedDirtyFlag ownedDirtyFlag) {
		super.writeTo(buffer, n, ownedDirtyFlag);
	}

	@Override
	public char getCharAt(int position) {
		// position is absolute; subtracting the run's start gives the index into this run's text.
		int offset = position - getStart();

		return ArchiveCodec.charAt(text, offset);
	}

	/**
	 * This run keeps the text before offset and the new run takes the rest, along with a copy of
	 * the list level and, if requested, the style. Cached values carry over. Example: start 10,
	 * length 6 and offset 4 give a new run at 14 with length 2, and this run's length becomes 4.
	 */
	public TextRun2 split(int offset, boolean copyStyle) {
		TextRun2 run = new TextRun2();

		run.listLevel = (ListLevelState) ((listLevel == null) ? null : listLevel.copy());
		run.text = ArchiveCodec.charValueAt(text, offset);

		TextBuilder left = ArchiveCodec.groupSubstring(text, offset);

		if (text != null) {
			text.release();
			text = null;
		}

		text = left;

		if ((style != null) && copyStyle) {
			run.setStyle(style);
		}

		if (startValid) {
			run.cachedStart = cachedStart + offset;
			run.startValid = true;

			if (lengthValid) {
				run.cachedLength = cachedLength - offset;
				run.lengthValid = true;
			}

			cachedLength = offset;
			lengthValid = true;
		} else {
			// Without a valid start, this run's new length is not computed here, so the cached
			// length is marked invalid.
			if (lengthValid) {
				lengthValid = false;
			}
		}

		if (offsetValid) {
			run.cachedOffset = cachedOffset + offset;
			run.offsetValid = true;

			if (spanValid) {
				run.cachedSpan = cachedSpan - offset;
				run.spanValid = true;
			}

			cachedSpan = offset;
			spanValid = true;
		} else {
			if (spanValid) {
				spanValid = false;
			}
		}

		return run;
	}

	@Override
	public CharacterProps getHostLink(boolean createIfNull) {
		CharacterProps s = style;

		// Falls back to the inherited lookup only when the run has no style of its own and
		// creation is requested.
		if ((s == null) && createIfNull) {
			s = super.getHostLink(createIfNull);
		}

		return s;
	}

	@Override
	public void dispose() {

	}

	@Override
	public int computeLength() {
		return ArchiveCodec.lengthOf2(text);
	}

	/** The run's own character properties, or null when it has none. */
	public CharacterProps getCharacterProps() {
		return style;
	}

	public CharacterProps getCharStyle() {
		return style;
	}

	public CharacterProps getRunStyle() {
		return style;
	}
}
