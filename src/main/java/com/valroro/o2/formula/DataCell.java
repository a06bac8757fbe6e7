/*
 * Models one paragraph of a layout tree: its children are text runs, fields, pictures, breaks and
 * comments in position order. When `numbered` is set, the paragraph also owns one trailing
 * position for the paragraph mark. Editing methods (applyChildRange, splitAt, getOrCreateLine,
 * applyFormat) split runs at range boundaries and then call relayout so that later document
 * positions shift by the amount added or removed. List labels come from walking neighbouring list
 * paragraphs: computeNumber recurses through findPrevListParagraph, and createBulletRun expands
 * the level's template with those numbers. writeTo, readFrom and computeByteSize share one layout:
 * the base data, a flag byte, the optional paragraph properties, then the `numbered` byte.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.SheetObject;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.o2.formula.TextEnums.ListType;

/**
 * A paragraph whose length is its children's length, plus one when `numbered` is set; that extra
 * last position reads back as '\r' from getCharAt.
 */
public class DataCell extends Paragraph2
{
	/**
	 * Paragraph properties held by this paragraph itself. When null, getParaProps falls back to
	 * the base class. ensureProps creates them on demand and dispose releases them.
	 */
	protected Paragraph3 paraProps;
	/**
	 * Adds the paragraph-mark position. computeLength, getSpan, getCharAt, findChildAt,
	 * collectInto and the serialized byte all read it. List numbering is read from the paragraph
	 * properties, not from this flag.
	 */
	protected boolean numbered;
	/** The paragraph runs right to left (set on import, read by the layout). */
	protected boolean rightToLeft = false;
	/**
	 * Returned by getHostLink and created by ensureOwnFormat. copyStateTo gives the target its own
	 * duplicate.
	 */
	protected CharacterProps ownFormat;
	/**
	 * The format written by setOwnFormat, applyOwnFormat and ensureInheritedFormat.
	 * getOrCreateLine also gives it to a newly created first text run.
	 */
	protected CharacterProps inheritedFormat;

	/**
	 * The argument becomes `numbered`. The properties and both formats start null, so getParaProps
	 * defers to the base class until properties are set.
	 */
	public DataCell(boolean bGeneratedTrailing)
	{
		paraProps = null;

		numbered = bGeneratedTrailing;
		ownFormat = null;
		inheritedFormat = null;
	}

	@Override
	public LayoutNode2 newInstance()
	{
		// Produces an empty paragraph that keeps only the mark flag; it has no children,
		// properties or formats.
		return new DataCell(numbered);
	}

	@Override
	public LayoutNode2 createCopy()
	{
		// Returns a ParagraphMarker, not a DataCell.
		return new ParagraphMarker();
	}

	@Override
	public Paragraph3 getParaProps()
	{
		// Local properties take priority; the inherited ones are used only when none were set
		// here.
		return (paraProps != null) ? paraProps : super.getParaProps();
	}

	/** The paragraph format of this cell (see getParaProps). */
	public Paragraph3 getFormat()
	{
		return getParaProps();
	}

	/**
	 * Removes up to nLimit positions starting at nMin and appends the removed nodes to `nodes`;
	 * the return value is the number of positions removed. A run that straddles a range edge is
	 * split first. A complex field that is only partly covered is handled through the text
	 * paragraphs inside it. After each direct removal, relayout pulls later positions back.
	 */
	@Override
	public int applyChildRange(int nMin, int nLimit, NodeList nodes)
	{
		int nTotal = 0;
		// Exclusive end of the requested range; nLimit shrinks as positions are removed.
		int nMax = nMin+nLimit;

		if(children != null)
		{
			// Start position of the current child. It does not advance past a removed child,
			// because the next child moves into that place.
			int nPos = getStart();
			int nCount = getChildCount();
			for(int i = 0; i < nCount && nLimit > 0; i++)
			{
				ShapeContainer2 shape = (ShapeContainer2)getChild(i);
				int nLen = shape.getLength();
				int nEnd = nPos+nLen;
				boolean bAfter = true;
				if(shape instanceof ComplexField)
				{
					// A field lying wholly inside the range skips this block and is removed whole
					// below. Otherwise, an overlapping field is cleared paragraph by paragraph:
					// findTextChild is called from nFirst until no paragraph remains or the limit
					// is used up.
					if(((nMin <= nPos) && (nEnd >= nMax)) == false)
					{
						if(((nMin >= nPos) && (nMin < nEnd)) ||
							((nMax >= nPos) && (nMax < nEnd)) ||
							((nMin <= nPos) && (nMax > nEnd)))
						{
							int nFirst = nPos;
							DataCell cell;
							do
							{
								cell = shape.findTextChild(nFirst, true, true);
								if(cell != null)
								{
									int nRemoved = cell.applyChildRange(nMin, nLimit, nodes);
									nFirst += cell.getLength();
									nTotal += nRemoved;
									nLimit -= nRemoved;
								}
							} while((cell != null) && (nLimit > 0));
						}
						// The outer loop steps over the field; only the recursive calls removed
						// its content.
						nPos+=nLen;
						bAfter = false;
					}
				}
				// HeaderFooterHolder children are never removed or split here.
				if(bAfter && (shape instanceof HeaderFooterHolder == false))
				{
					int nBufferEnd = 0;
					// The child starts before the range, so only the part from nMin onward can go.
					if(nPos < nMin)
					{
						if(nEnd > nMin)
						{
							// Worked example: a run at 10..20 with nMin 14 and nLimit 3. It is
							// split at 4, giving a tail at 14..20 of length 6. That exceeds 3, so
							// the piece at 17..20 is split off and reinserted at i+1, and
							// nBufferEnd becomes 3.
							TextRun2 run = ((TextRun2)shape).split(nMin-nPos, true);
							ArchiveCodec.appendItem(nodes, run, false);
							nBufferEnd = nEnd-nMin;
							if(nBufferEnd > nLimit)
							{
								insertChild(run.split(nLimit, true).asNode(), i+1);
								nCount++;
								nBufferEnd = nLimit;
							}
							nLen = nBufferEnd;
							nPos = nMin;
						}
						else
						{
							// The child ends at or before nMin, so it is skipped untouched.
							nPos += nLen;
							nLen = 0;
						}
					}
					else
					{
						// The child begins inside the range and fits the remaining limit, so it is
						// removed whole.
						if(nLen <= nLimit)
						{
							// False means nothing took the child's slot, so i and nCount step back
							// to visit the child that moved up. True means a placeholder now
							// occupies slot i, and the loop moves past it.
							if(removeChildAt(i, nodes) == false)
							{
								i--;
								nCount--;
							}
							nBufferEnd = nLen;
						}
						else
						{
							// A text run is removed and its part beyond nLimit is put back in the
							// same slot. Other shapes remove the part themselves and report how
							// many positions they removed.
							if(shape instanceof TextRun2)
							{
								removeChildAt(i, nodes);
								insertChild(((TextRun2)shape).split(nLimit, true).asNode(), i);
								nBufferEnd = nLimit;
								nLen = nLimit;
							}
							else
							{
								nLen = shape.applyChildRange(nMin, nLimit, nodes);
							}
						}
					}
					// nLen is the number of positions taken from this child. Only direct removals
					// (nBufferEnd > 0) trigger relayout here; a shape that handled its own removal
					// does not.
					if(nLen > 0)
					{
						nTotal += nLen;
						nLimit -= nLen;
						if(nBufferEnd > 0)
							relayout(nMin, -nBufferEnd, true, false);
					}
				}
			}
		}
		return nTotal;
	}

	@Override
	public int computeByteSize(OwnedDirtyFlag ctx)
	{
		// Size mirrors writeTo: the base bytes, one flag byte, the properties if present, and one
		// byte for `numbered`.
		int nTotal = super.computeByteSize(ctx);
		int nSize = 1+nTotal;
		if(paraProps != null)
		{
			nTotal = paraProps.getLength(ctx);
			nSize += nTotal;
		}
		nSize++;

		return nSize;
	}

	public PictureShape applyStyle(TextEnums.ShapeKind type, MutableString data, int nPos)
	{
		// A picture is inserted at nPos even for st_unknown. That kind leaves the picture without
		// a shape.
		PictureShape picture = newPictureAt(nPos);
		if(type != TextEnums.ShapeKind.st_unknown)
		{
			DiagramShape2 shape = (DiagramShape2)EngineObject.createShape(type, data, picture);
			picture.setShape(shape);
			if(shape != null)
				shape.release();
		}
		return picture;
	}

	/**
	 * Inserts a new paragraph after this one (the parent is cast to Document2) and copies this
	 * paragraph's state into it. It then moves everything from nIndex onward into the new
	 * paragraph and marks this one as ending in a paragraph mark. `child` and the children before
	 * it are never moved.
	 */
	public DataCell splitAt(int nIndex, ShapeContainer2 child)
	{
		int nCell = getIndexInParent();
		Document2 doc = (Document2)parent;
		DataCell next = doc.insertAt(nCell+1);

		// copyStateTo copies paragraph properties, flags and formats only when the mask is null or
		// has optionH set.
		FlagSet flags = new FlagSet(false, false, false, true);
		copyStateTo(next, flags);
		if(flags != null)
			flags.release();
		// This paragraph now owns a mark at its end; the relayout below accounts for that extra
		// position.
		numbered = true;
		next.resetCacheRecursive();
		int nSize = ArchiveCodec.countItems((ArrayValue)children);
		for(int i = 0; i < nSize; i++)
		{
			ShapeContainer2 shape = (ShapeContainer2)ArchiveCodec.itemAt2(children, i);
			int nStart = shape.getStart();
			int nLength = shape.getLength();
			int nEnd = nStart+nLength;
			// Children are ordered by position, so the first child that starts after nIndex ends
			// the search.
			if(nStart > nIndex)
				break;
			// Matches the child containing nIndex, or an empty child sitting exactly at nIndex.
			if((nIndex < nEnd) || ((nStart == nIndex) && (nLength == 0)))
			{
				// move every child behind the split point into the new paragraph
				for(int j = ArchiveCodec.countItems2((ArrayValue)children)-1; j > i; j--)
				{
					ShapeContainer2 tail = (ShapeContainer2)ArchiveCodec.itemAt2(children, j);
					if(tail == child)
						break;
					moveChildTo(tail, j, next, 0);
				}
				// nIndex falls inside the child: a text run's tail is split off to lead `next`,
				// and any other child type stays. When nIndex is at the child's start, the whole
				// child moves unless it is `child`.
				if(nStart < nIndex)
				{
					if(shape instanceof TextRun2)
						next.insertChild(((TextRun2)shape).split(nIndex-nStart, true).asNode(), 0);
				}
				else
				{
					if(shape != child)
						next.insertChild(((ShapeContainer2)ArchiveCodec.removeAt(children, i, false)).asNode(), 0);
				}
				break;
			}
		}
		// One position is added for this paragraph's new mark.
		relayout(nIndex, 1, false, false);
		return next;
	}

	@Override
	public LayoutNode2 findChildAt(int nIndex, ShapeContainer2 child, boolean bJoin)
	{
		// When the paragraph ends in a mark and bJoin is set, the mark's position (the last one)
		// has no child, so the result is null.
		return ((numbered == false) || ((nIndex < getStart()+getLength()-1) || (bJoin == false))) ? super.findChildAt(nIndex, child, bJoin) : null;
	}

	/**
	 * Inserts `data` at the cursor and returns the text run that received it. At a boundary
	 * between children it prefers the run ending there, so typing extends the previous run. If no
	 * text run is found, it makes one. If the found run's tracked-change state differs from the
	 * editor's, the text goes into a new empty run split in at the insertion point.
	 */
	public TextRun2 getOrCreateLine(TextCursor cursor, MutableString data, boolean copy)
	{
		int nCell = getStart();
		int nIndex = cursor.getPosition();
		ShapeContainer2 hit = findChildAtPosition(nIndex, true, null, cursor.isForward());
		ShapeContainer2 shape;
		// The run before the position is used when the cursor is past the paragraph start, no
		// child starts after it (hit is null or begins at nIndex), and the cursor is either
		// backward or forward onto the same run it would pick.
		if((nIndex > nCell) && ((hit == null) || (nIndex == hit.getStart())) && (!cursor.isForward() || (hit == cursor.findRunAt(false, null, false))))
			shape = findChildAtPosition(nIndex-1, true, null, true);
		else
			shape = hit;

		boolean bCreated = false;
		// No child covers the position: the last child is reused if it is a text run, and
		// otherwise a new run is appended.
		if(shape == null)
		{
			int nChild = getChildCount();
			if(nChild > 0)
				shape = (ShapeContainer2)getChild(nChild-1);
			if(!(shape instanceof TextRun2))
			{
				shape = newLineAt(nChild);
				bCreated = true;
			}
		}
		else if(!(shape instanceof TextRun2))
		{
			// A non-text child (a field, picture or break) sits here. The new run goes before it,
			// or is appended via Integer.MAX_VALUE when hit is null.
			shape = newLineAt((hit != null) ? getChildIndex(hit) : Integer.MAX_VALUE);
			bCreated = true;
		}
		TextRun2 line = (TextRun2)shape;
		int nLineStart = line.getStart();
		// Offset inside the run. A position before the run's start is clamped to 0.
		int nRange = (nIndex >= nLineStart) ? nIndex-nLineStart : 0;
		TextRun2 run;
		// Worked example: line "abcde" with nRange 2. The first split leaves "ab" and inserts
		// "cde" after it. The second split at 2 yields an empty run, placed between them, and the
		// text goes at its offset 0. With nRange 0, line itself is left empty and receives the
		// text.
		if(!bCreated && !matchesEditorState(line))
		{
			run = line.split(nRange, copy);
			int nInsert = getChildIndex(line)+1;
			insertChild(run.asNode(), nInsert);
			if(nRange > 0)
			{
				if(run.getLength() > 0)
				{
					run = line.split(nRange, true);
					insertChild(run.asNode(), nInsert);
				}
				nRange = 0;
			}
			else
				run = line;

			// The new run does not keep the bottomBorder it got from the split; matchesEditorState
			// treats that field as the insertion mark.
			if(run.bottomBorder != null)
			{
				run.bottomBorder.release();
				run.bottomBorder = null;
			}
		}
		else
			run = line;
		run.insertText(nRange, data);
		run.relayout(nIndex, ArchiveCodec.lengthOf(data), false, false);
		// A newly created run that is the first text in the paragraph takes inheritedFormat. The
		// format is set on the run and also applied through the model over the run's whole range.
		if((bCreated != false) && (inheritedFormat != null) && (hasPrecedingText(run) == false))
		{
			((TextRunBase)run).setStyle(inheritedFormat);
			DocumentEditor3 model = getDocument().getModel();
			TextCursor rangeStart = run.createRange();
			TextCursor rangeEnd = run.createRangeNoFlag(run.getLength());
			model.applyFrame(rangeStart, rangeEnd, inheritedFormat, false, true);
			if(rangeStart != null)
				rangeStart.release();
			if(rangeEnd != null)
				rangeEnd.release();
		}
		return run;
	}

	/**
	 * Applies `format` to positions nMin up to nMin+nLimit, splitting runs at both edges so that
	 * only the covered parts change. Worked example: a run at 0..10 with nMin 3 and nLimit 4 is
	 * split into 0..3, 3..7 and 7..10, and only 3..7 is styled. i is advanced past the inserted
	 * pieces so they are not visited twice.
	 */
	public void applyFormat(int nMin, int nLimit, CharacterProps format, boolean bAnchor, boolean copy)
	{
		if(children != null)
		{
			int nSize = getChildCount();
			int nMax = nMin+nLimit;
			for(int i = 0; i < nSize; i++)
			{
				ShapeContainer2 shape = (ShapeContainer2)getChild(i);
				int nStart = shape.getStart();
				int nPos = shape.getLength();
				int nEnd = nStart+nPos;
				if(nStart < nMin)
				{
					if((nEnd > nMin) && (shape instanceof TextRun2))
					{
						TextRun2 run = ((TextRun2)shape).split(nMin-nStart, copy);
						insertChild(run.asNode(), i+1);
						nSize++;
						i++;
						if(nEnd > nMax)
						{
							insertChild(run.split(nMax-nMin, true).asNode(), i+1);
							nSize++;
							i++;
						}
						run.setStyle(format, bAnchor);
					}
				}
				else
				{
					// A child inside the range, or an empty child exactly at nMin when the range
					// is empty, as at a caret.
					if((nStart < nMax) ||
						((nStart == nMin) && (nLimit == 0) && (nPos == 0)))
					{
						if(shape instanceof TextRun2)
						{
							if(nEnd <= nMax)
								((TextRun2)shape).setStyle(format, bAnchor);
							else
							{
								TextRun2 run = ((TextRun2)shape).split(nMax-nStart, copy);
								// When splitting without copying at nMin, the tail first receives
								// a copy of the shape's host-link style, and the shape's own style
								// is cleared before setStyle.
								if((nStart == nMin) && (copy == false))
								{
									run.attachStyle(((TextRun2)shape).getHostLink(false) != null ? (CharacterProps)(((TextRun2)shape).getHostLink(false)).copy() : null);
									((TextRun2)shape).updateStyle((CharacterProps)null);
								}
								insertChild(run.asNode(), i+1);
								nSize++;
								((TextRun2)shape).setStyle(format, bAnchor);
							}
						}
					}
					else
						break;
				}
			}
		}
		// The paragraph mark is styled too, but only when the range runs from the paragraph start
		// up to the mark position (start + length - 1).
		if(numbered)
		{
			int nCell = getStart();
			int nIndex = getLength()+nCell-1;
			if((nMin <= nCell) && (nMin+nLimit >= nIndex))
				applyOwnFormat(format, bAnchor);
		}
	}

	@Override
	public void collectInto(TextBuilder text, boolean bSkipNumbers)
	{
		super.collectInto(text, bSkipNumbers);
		if(numbered)
		{
			if(text == null)
				text = new TextBuilder();
			// The mark is emitted as '\r', followed by '\n' unless bSkipNumbers is set.
			ArchiveCodec.appendChar(text, '\r');
			if(bSkipNumbers == false)
				ArchiveCodec.appendChar((text == null) ? new TextBuilder() : text, '\n');
		}
	}

	public void initParaProps(DocumentEditor2 doc)
	{
		// Never replaces existing properties; the document creates new ones for this paragraph.
		if(paraProps == null)
			paraProps = doc.createParagraphProps(this);
	}

	@Override
	public void appendTo(TextCursor cursor, BaseValue value)
	{
		// Skipped only for the last paragraph of a CellRecord3 parent. With a mark, the line value
		// spans the whole paragraph length; without one, it is created at the cursor.
		if(!(parent instanceof CellRecord3) || ((getIndexInParent() < parent.getChildCount()-1)))
		{
			DocumentEditor2 doc = getDocument();
			TextCursor end = cursor.copy();
			BaseValue lineValue;
			if(numbered)
			{
				lineValue = doc.lineBuilder.createValue(this, cursor, true);
				end.moveBy(getLength());
			}
			else
				lineValue = doc.lineBuilder.createValueAt(cursor);
			int nIndex = cursor.getPosition();
			doc.lineBuilder.insertValue(this, lineValue, end, nIndex, false);
			if(end != null)
				end.release();
		}
		super.appendTo(cursor, value);
	}

	/**
	 * Consumes markers written by transformRangeTail. The properties are applied to the paragraph
	 * without its mark. buf2 adds up the lengths, and once it equals the marker's depth, buf1
	 * moves to the next marker.
	 */
	@Override
	public void transformRangeStep(TextCursor from, TextCursor to, NodeList nodes, ByteBuf buf1, ByteBuf buf2, LayoutEnums.Stepper stepper)
	{
		DocumentEditor2 doc = getDocument();
		TextCursor rangeStart = new TextCursor(this, 0);
		// The range ends before the mark, so the properties are applied only to the content.
		TextCursor rangeEnd = rangeStart.copyWithFlag(getLength()-(numbered ? 1 : 0), Constants.TriState._invalid_bool);
		ParagraphMarker marker = (ParagraphMarker)ArchiveCodec.itemAt(nodes, buf1.getPosition());
		Paragraph3 props = marker.content2;
		doc.lineBuilder.applyParagraphRange(rangeStart, rangeEnd, props, stepper);
		if(rangeStart != null)
			rangeStart.release();
		if(rangeEnd != null)
			rangeEnd.release();

		// Worked example: a marker with depth 12 followed by paragraphs of length 5 and 7. buf2
		// goes to 5 and then 12; 12 equals depth, so buf2 resets and buf1 moves to the next
		// marker.
		if(buf2 != null)
			buf2.setPosition((buf2.getPosition()+getLength()));
		if(buf2.getPosition() == marker.depth)
		{
			if(buf2 != null)
				buf2.setPosition(0);
			if(buf1 != null)
				buf1.setPosition((buf1.getPosition()+1));
		}
	}

	public void setParagraph(Paragraph3 props)
	{
		// Stores the given object itself, not a copy, and attaches it to this node. Null clears
		// the local properties, so getParaProps falls back to the base class.
		paraProps = props;
		if(paraProps != null)
			((FlaggedExpression)paraProps).attachTo(this);
	}

	public void applyParaProps(Paragraph3 props, boolean bForce)
	{
		// Creates local properties if needed, then copies the given values into them.
		ensureProps();
		paraProps.copyFrom(props, bForce);
	}

	@Override
	public void copyStateTo(LayoutNode2 node, FlagSet mask)
	{
		super.copyStateTo(node, mask);
		if((mask == null) || mask.optionH)
		{
			DataCell cell = (DataCell)node;
			// Each format is duplicated and attached to the target node, so the target does not
			// share this paragraph's objects.
			cell.paraProps = (paraProps != null) ? (Paragraph3)paraProps.duplicate() : null;
			if(cell.paraProps != null)
				((FlaggedExpression)cell.paraProps).attachTo(node);
			cell.numbered = numbered;
			cell.rightToLeft = rightToLeft;
			cell.ownFormat = (ownFormat != null) ? (CharacterProps)ownFormat.duplicate() : null;
			if(cell.ownFormat != null)
				((FlaggedExpression)cell.ownFormat).attachTo(node);
			cell.inheritedFormat = (inheritedFormat != null) ? (CharacterProps)inheritedFormat.duplicate() : null;
			if(cell.inheritedFormat != null)
				((FlaggedExpression)cell.inheritedFormat).attachTo(node);
		}
	}

	public void writeRegion(NumericSeries2 region, boolean bUpdateSelection)
	{
		// Borders are written to local properties, which are created if absent.
		ensureProps();
		paraProps.setBorders(region, bUpdateSelection);
	}

	/**
	 * Replaces inheritedFormat, not ownFormat. The old one is released, and a non-null style is
	 * copied into a fresh CharacterStyleRef attached to this paragraph. A null style only clears
	 * it.
	 */
	public void setOwnFormat(CharacterProps style)
	{
		if(inheritedFormat != null)
		{
			inheritedFormat.release();
			inheritedFormat = null;
		}
		if(style != null)
		{
			inheritedFormat = new CharacterStyleRef(this);
			style.copyTo((FlaggedExpression)inheritedFormat);
			((FlaggedExpression)inheritedFormat).attachTo(this);
		}
	}

	public void applyOwnFormat(CharacterProps run, boolean bMore)
	{
		// Merges into inheritedFormat, creating it if needed, then reports the change to the
		// model.
		ensureInheritedFormat().applyStyle(run, bMore);
		getDocument().getModel().applyOwnStyle(this, run, bMore);
	}

	@Override
	public void readFrom(byte[] data, ByteBuf curs, OwnedDirtyFlag ctx)
	{
		super.readFrom(data, curs, ctx);
		// Reads in writeTo's order: a flag byte, the properties when the flag is nonzero, then the
		// `numbered` byte.
		boolean bParaProps = (data[curs.getPosition()] != 0);
		if(curs != null)
			curs.setPosition(curs.getPosition()+1);
		if(bParaProps)
		{
			// The properties are created through the context's owner before being filled from the
			// bytes.
			initParaProps(ctx.getOwner());
			paraProps.readFrom(data, curs, ctx);
		}
		numbered = data[curs.getPosition()] != 0;
		if(curs != null)
			curs.setPosition(curs.getPosition()+1);
	}

	/**
	 * Moves the child at index into extra. Returns true only when a HeaderFooterHolder placeholder was
	 * inserted at the same index, so the caller must not step back.
	 */
	public boolean removeChildAt(int index, NodeList extra)
	{
		// The child is moved into `extra` before any type-specific handling.
		ShapeContainer2 shape = (ShapeContainer2)getChild(index);
		ArchiveCodec.removeAt(children, index, false);
		ArchiveCodec.appendItem(extra, shape, false);
		DocumentEditor3 model = getDocument().getModel();
		if(shape instanceof TextRun2)
		{
			if(model.isTrackChangesOn())
			{
				// While changes are tracked, a removed run gets a placeholder unless both borders exist
				// and end at the same index.
				if((shape.bottomBorder == null) ||
					(shape.topBorder == null) ||
					(shape.bottomBorder.endIndex != shape.topBorder.endIndex))
				{
					// keep a placeholder for the removed run
					HeaderFooterHolder holder = newFieldHolderAt(index);
					holder.setText(((TextRun2)shape).getText());
					holder.setCharStyle(((TextRun2)shape).style);
					holder.setGroupId(shape.getNodeId());
					holder.bottomBorder = (shape.bottomBorder != null) ? (ListLevelState)shape.bottomBorder.copy() : null;
					holder.topBorder = (shape.topBorder != null) ? (ListLevelState)shape.topBorder.copy() : null;
					holder.ensureTopBorder();
					shape.setReplacedNode(holder);
					return true;
				}
			}
		}
		else
		{
			if(shape instanceof Comment)
			{
				// Comments, stub containers and numbered fields are removed from the model as well
				// as from the children.
				model.removeComment((Comment)shape, true);
				return false;
			}
			else if(shape instanceof StubContainer)
			{
				CellFormat3 format = getStyle();
				if(format instanceof DocumentEditor2)
					((DocumentEditor2)format).detachField(((StubContainer)shape).container);
				model.setMark((StubContainer)shape, true);
				return false;
			}
			else if(shape instanceof NumberedField)
			{
				model.removeDrawing((NumberedField)shape, true);
			}
		}
		return false;
	}

	/**
	 * Returns whether the list type is numbered. The level, and the computed number written into
	 * output, are passed through a ByteBuf's position.
	 */
	public boolean isNumberedAt(ByteBuf output)
	{
		int nNumber = 0;
		if(getStyle() instanceof SlideMaster2)
		{
		}
		boolean bNumbered = false;
		Paragraph3 props = getParaProps();
		if((props != null) && (props.getListType() == DrawingEnums.ListType._pls_numbered))
		{
			bNumbered = true;
			ByteBuf level = new ByteBuf(0);
			if(props.writeListLevel(level))
				nNumber = level.getPosition();
			if(output != null)
				output.setPosition(computeNumber(nNumber, nNumber));
		}
		return bNumbered;
	}

	public boolean matchesParagraph(DataCell cell)
	{
		boolean bSame = false;

		Paragraph3 curProps = getParaProps();
		Paragraph3 otherProps = cell.getParaProps();
		// False when either paragraph has no properties. Inside an editor, clearNumbering is
		// called on both before they are compared.
		if((curProps != null) && (otherProps != null))
		{
			CellFormat3 format = getStyle();
			if(format instanceof DocumentEditor2)
			{
				DocumentEditor3 model = ((DocumentEditor2)format).getModel();
				model.clearNumbering(curProps);
				model.clearNumbering(otherProps);
			}
			bSame = curProps.matchesParagraph(otherProps);
		}
		return bSame;
	}

	// true when the run's border state agrees with the editor's current state
	public boolean matchesEditorState(TextRun2 run)
	{
		boolean bMatch = false;
		DocumentEditor2 doc = getDocument();
		// False only when there is no document.
		if(doc instanceof DocumentEditor2)
		{
			DocumentEditor2 editor = doc;
			boolean bBorder = (run.bottomBorder != null);
			// The run's insertion mark (bottomBorder) agrees with tracking, and is the current author's
			// (authors are the document's shared copies, see registerAuthor).
			if((bBorder == editor.isTrackChangesOn()) && (!bBorder || (run.bottomBorder.author == editor.registerAuthor(editor.getAuthorName()))))
				bMatch = true;
		}
		return bMatch;
	}

	public boolean isListItemOnly()
	{
		// True only when the paragraph's sole child is a ListItemHandler (the node addPageBreak
		// creates).
		return (getChildCount() == 1) && (getChild(0) instanceof ListItemHandler);
	}

	public int getBaseLength()
	{
		// Length without the mark position.
		return super.computeLength();
	}

	public Paragraph3 getLocalParaProps()
	{
		return paraProps;
	}

	public Paragraph3 getOrCreateParaProps()
	{
		ensureProps();
		return paraProps;
	}

	public Paragraph3 getDefaultParaProps()
	{
		return getDocument().getDefaultStyle();
	}

	public ComplexField addComplexField()
	{
		ComplexField field = new ComplexField();
		insertChild(field.asNode(), 0x7FFFFFFF);
		return field;
	}

	/** The run the import adds for text, tabs and line breaks: a new text run at nIndex. */
	public TextRunBase addTextRun(int nIndex)
	{
		return newLineAt(nIndex);
	}

	/** The column break the import adds for a w:br of type column: a ChildRecordContainer at nIndex. */
	public ChildRecordContainer addColumnBreak(int nIndex)
	{
		return newRecordContainerAt(nIndex);
	}

	/** The page break the import adds for a w:br of type page: a ListItemHandler at nIndex. */
	public ListItemHandler addPageBreak(int nIndex)
	{
		return newListItemAt(nIndex);
	}

	/** A field the import opens at a begin field character, appended at the end. */
	public ComplexField addField()
	{
		return addComplexField();
	}

	/** Puts node, as given, at nIndex among the children (Integer.MAX_VALUE appends). */
	public void setRun(LayoutNode2 node, int nIndex)
	{
		insertChild(node, nIndex);
	}

	public StubContainer addStubContainer()
	{
		StubContainer stub = new StubContainer();
		insertChild(stub.asNode(), 0x7FFFFFFF);
		return stub;
	}

	/** The note number mark the import adds for a w:footnoteRef or w:endnoteRef, appended at the end. */
	public MarkerNode addMarker()
	{
		MarkerNode marker = new MarkerNode();
		insertChild(marker.asNode(), 0x7FFFFFFF);
		return marker;
	}

	public NumberedField addNumberedField()
	{
		NumberedField field = new NumberedField();
		insertChild(field.asNode(), 0x7FFFFFFF);
		return field;
	}

	/** After a reader has put all runs, fields and the mark style in: the cached lengths and positions are recomputed. */
	public void finishLayout()
	{
		resetCacheRecursive();
	}

	public void ensureProps()
	{
		if(paraProps == null)
			initParaProps(getDocument());
	}

	public DataCell getNextParagraph()
	{
		boolean save = setUpdating(true);
		DataCell next = parent.findNextTextNode(this);
		setUpdating(save);
		return next;
	}

	/**
	 * Walks forward over paragraphs that have numbering and returns the first whose properties
	 * match this one's. Outside an editor, a non-matching paragraph whose outline level equals
	 * this paragraph's list index ends the search with null.
	 */
	public DataCell findNextListParagraph()
	{
		boolean bEditor = false;
		if(getStyle() instanceof DocumentEditor2)
			bEditor = true;

		int nOutline = getListIndex();

		DataCell cell = getNextParagraph();
		while(cell != null)
		{
			Paragraph3 props = cell.getParaProps();
			if((props != null) && props.hasNumbering())
			{
				if(matchesParagraph(cell))
					return cell;

				if(!bEditor && (nOutline == props.getOutlineLevelValue()))
					return null;
			}
			cell = cell.getNextParagraph();
		}
		return null;
	}

	public DataCell getNextAtOwnLevel()
	{
		int nOutline = getListIndex();
		// A paragraph without a list level (-1) has no next item.
		return (nOutline >= 0) ? findNextAtLevel(nOutline) : null;
	}

	public DataCell getPreviousParagraph()
	{
		boolean save = setUpdating(true);
		DataCell previous = parent.findPrevTextNode(this);
		setUpdating(save);
		return previous;
	}

	public DataCell findPrevListParagraph()
	{
		boolean bEditor = false;
		if(getStyle() instanceof DocumentEditor2)
			bEditor = true;

		int nOutline = getListIndex();

		DataCell previous = getPreviousParagraph();
		while(previous != null)
		{
			Paragraph3 props = previous.getParaProps();
			if((props != null) && props.hasNumbering())
			{
				if(matchesParagraph(previous))
					return previous;

				if(!bEditor && (nOutline == props.getOutlineLevelValue()))
					return null;
			}
			previous = previous.getPreviousParagraph();
		}
		return null;
	}

	public DataCell getPrevAtOwnLevel()
	{
		int nOutline = getListIndex();
		return (nOutline >= 0) ? findPrevAtLevel(nOutline) : null;
	}

	/**
	 * Reads the local properties directly, so they must exist. It walks backwards at the outline
	 * level until no earlier item is found and returns the last one reached; without numbering it
	 * returns null.
	 */
	public DataCell findListStart()
	{
		DataCell cell = this;
		DataCell last = null;
		if(paraProps.hasNumbering())
		{
			int nLevel = paraProps.getOutlineLevel();
			while(cell != null)
			{
				last = cell;
				cell = cell.findPrevAtLevel(nLevel);
			}
		}
		return last;
	}

	public int getListIndex()
	{
		// -1 when there are no properties or writeListLevel returns false; otherwise the level is
		// the ByteBuf's position.
		int nIndex = -1;
		Paragraph3 props = getParaProps();
		if(props != null)
		{
			ByteBuf level = new ByteBuf(0);
			if(props.writeListLevel(level))
				nIndex = level.getPosition();
		}
		return nIndex;
	}

	public double getMaxFontSize()
	{
		// Stays 0.0 when no text run has a style with a larger font size.
		double fMaxSize = 0.0;
		int nSize = ArchiveCodec.countItems((ArrayValue)children);
		for(int i = 0; i < nSize; i++)
		{
			ShapeContainer2 shape = (ShapeContainer2)ArchiveCodec.itemAt2(children, i);
			if(shape instanceof TextRun2)
			{
				CharacterProps style = ((TextRun2)shape).getCharStyle();
				double fSize;
				if((style != null) && ((fSize = style.getFontSize()) > fMaxSize))
					fMaxSize = fSize;
			}
		}
		return fMaxSize;
	}

	public CharacterProps ensureOwnFormat()
	{
		if(ownFormat == null)
			ownFormat = new CharacterProps(this);
		return ownFormat;
	}

	public CharacterProps getResolvedInheritedFormat()
	{
		return getInheritedFormat(true);
	}

	public CharacterProps ensureInheritedFormat()
	{
		if(inheritedFormat == null)
		{
			// The new reference's right side is set to the model's default paragraph style when
			// one exists.
			inheritedFormat = new CharacterStyleRef(this);
			StyleEntry2 entry = getDocument().getModel().getDefaultParagraphStyle();
			if(entry != null)
				((BinaryExpr)inheritedFormat).setRight(entry);
		}
		return inheritedFormat;
	}

	public boolean hasBullet()
	{
		// Reads the local properties directly, so they must be non-null.
		ParaStyle level = paraProps.getNumberingLevel();
		return (level != null) ? level.hasBulletInfo() : false;
	}

	public SheetObject getBulletColor()
	{
		return hasBullet() ? paraProps.getNumberingLevel().getBulletColor() : null;
	}

	public double getBulletRelativeSize()
	{
		if(hasBullet())
		{
			ParaStyle level = paraProps.getNumberingLevel();
			if(level instanceof BulletProps2)
			{
				BoolHolder bSet = new BoolHolder(false);
				double fValue = ((BulletProps2)level).getBulletSize(bSet);
				if(bSet.isSet())
					return fValue;
			}
		}
		// 1.0 when there is no bullet, the level is not BulletProps2, or no size is set.
		return 1.0f;
	}

	/** The bullet's size relative to the text (1.0 when none is set). */
	public double getBulletScale()
	{
		return getBulletRelativeSize();
	}

	/** The list label as a run; null for a picture bullet (see createBulletRun). */
	public TextRun2 buildBulletLine()
	{
		return createBulletRun();
	}

	/**
	 * Builds a label run parented to this paragraph but not inserted among its children. It
	 * returns null when hasBullet is true or there is no numbering. setUpdating is turned on
	 * during the build and then restored.
	 */
	public TextRun2 createBulletRun()
	{
		boolean save = setUpdating(true);
		TextRun2 run = null;
		if(hasBullet() == false)
		{
			BulletProps bullets = paraProps.getNumbering();
			if(bullets != null)
			{
				run = new TextRun2();
				boolean bNumeric = bullets instanceof ListFormat;
				((TextRunBase)run).setParent(this);
				int nLevel = 0;
				ByteBuf levelBuf = new ByteBuf(0);
				if(paraProps.writeListLevel(levelBuf))
					nLevel = levelBuf.getPosition();
				DrawingEnums.ListType type = bullets.getBulletType(nLevel);
				// For a bulleted list this string is the run's text; for a numbered list it is the
				// template expanded below.
				MutableString data = bullets.getBulletFontName(nLevel);
				if(type != DrawingEnums.ListType._pls_none)
				{
					if(type == DrawingEnums.ListType._pls_bulleted)
					{
						((TextRunBase)run).setText(data);
					}
					else
					{
						// "%%" stands for the own level, "%1".."%9" for the given level
						com.valroro.datetime.TextBuilder buf = new com.valroro.datetime.TextBuilder();
						int nMax = ArchiveCodec.lengthOf2(data);
						for(int i = 0; i < nMax; i++)
						{
							int nCode = -1;
							char nChar = ArchiveCodec.charAt(data, i);
							if((nChar == '%') && (i+1 < nMax))
							{
								char nNext = ArchiveCodec.charAt2(data, i+1);
								if(nNext == '%')
								{
									nCode = nLevel;
									i++;
								}
								else if(('1' <= nNext) && (nNext <= '9'))
								{
									nCode = nNext-'1';
									i++;
								}
							}
							if(nCode == -1)
								buf.appendChar(nChar);
							else
							{
								// Worked example: template "%1.%%" at level 1. "%1" gives code 0,
								// below the level, so computeNumber(0, 1) is formatted with level
								// 0's list type. "." is copied. "%%" gives the own level, and its
								// number comes from isNumberedAt, giving for instance "2.3". Codes
								// deeper than the own level produce no text.
								if(nCode <= nLevel)
								{
									if(nCode == nLevel)
									{
										ByteBuf numberBuf = new ByteBuf(0);
										int nNumber;
										if(isNumberedAt(numberBuf))
											nNumber = numberBuf.getPosition();
										else
											nNumber = 0;
										MutableString str;
										if(bNumeric)
											str = ListNumbering.formatNumber(((ListFormat)bullets).getListType(nLevel), nNumber);
										else
											str = ListNumbering.formatBulletText(((ParagraphListFormat)bullets).getBulletType2(nLevel), nNumber);
										buf.appendText(str);
										if(str != null)
											str.release();
									}
									else
									{
										int nNumber = computeNumber(nCode, nLevel);
										MutableString str = ListNumbering.formatNumber(((ParagraphProperties2)bullets.getRunStyle(nCode)).getListType(), nNumber);
										buf.appendText(str);
										if(str != null)
											str.release();
									}
								}
							}
						}
						((TextRunBase)run).setText(buf.toText(false));
						if(buf != null)
							buf.release();
					}
				}
				CharacterProps style = null;
				TextCursor cursor = createRange();
				// Numeric lists take the host link of the cursor's section run; others take the
				// character properties at the cursor. getBulletStyleOr uses this as the fallback
				// for the level's style.
				if(bNumeric)
				{
					TextRun2 section = cursor.getSection();
					if(section != null)
						style = section.getHostLink(false);
				}
				else
					style = cursor.findCharacterProps();
				if(cursor != null)
					cursor.release();
				run.attachStyle(bullets.getBulletStyleOr(nLevel, style));
			}
		}
		setUpdating(save);
		return run;
	}

	/**
	 * Returns the item number for level nBuffer, starting from 1 for non-numbered paragraphs. It
	 * walks earlier list paragraphs until a deciding one is found. A match at level nBuffer
	 * continues from that paragraph's own number, plus one if it shares this level. A deeper level
	 * than nStep is skipped but remembered. A shallower level restarts from this paragraph's
	 * getListLevel value. When nothing decides, that value is used.
	 */
	public int computeNumber(int nBuffer, int nStep)
	{
		int nActual = 1;
		boolean bExclude = false;
		if(getStyle() instanceof DocumentEditor2)
			bExclude = true;

		Paragraph3 props = getParaProps();
		if((props != null) && (props.getListType() == DrawingEnums.ListType._pls_numbered))
		{
			ByteBuf level = new ByteBuf(0);
			int nNumber = props.writeListLevel(level) ? level.getPosition() : 0;

			DataCell previous = findPrevListParagraph();
			boolean bKnown = false;
			int nResult = 1;
			boolean bPop = false;
			// Worked example in an editor: A, B and this paragraph, all at level 0, with A's
			// getListLevel value 1. A has no predecessor and returns 1; B adds one to A's number,
			// giving 2; this paragraph gives 3.
			for(; (bKnown == false) && (previous != null); previous = previous.findPrevListParagraph())
			{
				Paragraph3 prevProps = previous.getParaProps();
				if(prevProps == null)
					continue;
				// empty paragraphs count only when they carry a paragraph mark inside an editor
				if((previous.getBaseLength() == 0) && ((bExclude == false) || (previous.hasLineBreak() == false)))
					continue;

				int nIndex = 0;
				if(prevProps.writeListLevel(level))
					nIndex = level.getPosition();
				if(nIndex == nBuffer)
				{
					if(bExclude == false)
					{
						int nAim = props.getListLevel();
						DataCell first = findListStart();
						// Outside an editor, when the list start's getListLevel value differs from
						// this paragraph's, that value of this paragraph wins and the walk ends.
						if((first == null) || (first.getParaProps().getListLevel() != nAim))
						{
							bKnown = true;
							nResult = nAim;
						}
					}
					if(bKnown)
						continue;
					nResult = previous.computeNumber(nBuffer, nBuffer);
					if(nIndex == nNumber)
					{
						nResult++;
						bKnown = true;
						continue;
					}
				}
				else
				{
					if(nIndex > nStep)
					{
						bPop = true;
						continue;
					}
					if(nIndex >= nBuffer)
						continue;
					nResult = props.getListLevel();
					// After passing deeper items, a direct parent level of nStep adds one to the
					// restarted value.
					if((bPop != false) && ((nIndex+1) == nStep))
					{
						nResult++;
						bKnown = true;
						continue;
					}
				}
				// Any other case ends the walk with the current result.
				bKnown = true;
			}
			nActual = (bKnown == false) ? props.getListLevel() : nResult;
		}
		return nActual;
	}

	@Override
	public void transformRangeTail(TextCursor from, TextCursor to, NodeList nodes)
	{
		int nDepth = getLength();
		// Records this paragraph's length as the marker depth along with duplicated properties;
		// transformRangeStep consumes these markers in order.
		ParagraphMarker marker = (ParagraphMarker)cloneDeep(false);
		if(paraProps != null)
		{
			marker.content2 = (Paragraph3)paraProps.duplicate();
			((FlaggedExpression)marker.content2).attachTo(marker);
		}
		marker.depth = nDepth;
		ArchiveCodec.appendItem(nodes, marker, false);
	}

	public void applyFormatBoth(CharacterProps step)
	{
		// Replaces inheritedFormat via setOwnFormat, then notifies the model.
		setFormat(step);
		notifyFormat(step);
	}

	@Override
	public void setEnabled(boolean bEnabled)
	{
		super.setEnabled(bEnabled);
		int nCount = getChildCount();
		// Enabling an empty paragraph first gives it an empty text run, so there is a run to
		// enable.
		if((bEnabled != false) && (nCount == 0))
		{
			newLineAt(0);
			nCount++;
		}
		for(int i = 0; i < nCount; i++)
		{
			ShapeContainer2 child = (ShapeContainer2)getChild(i);
			if(child instanceof TextRun2)
				((TextRun2)child).setEnabled(bEnabled);
		}
	}

	@Override
	public void writeTo(byte[] data, ByteBuf curs, OwnedDirtyFlag ctx)
	{
		super.writeTo(data, curs, ctx);
		// Properties are written only when set locally; a false flag byte means readFrom leaves
		// them inherited.
		boolean bParaProps = false;
		if(paraProps != null)
			bParaProps = true;
		data[curs.getPosition()] = (byte)(bParaProps ? 1 : 0);
		if(curs != null)
			curs.setPosition(curs.getPosition()+1);
		if(bParaProps)
			paraProps.writeTo(data, curs, ctx);
		data[curs.getPosition()] = (byte)((numbered == false) ? 0 : 1);
		if(curs != null)
			curs.setPosition(curs.getPosition()+1);
	}

	public boolean hasPrecedingText(TextRun2 run)
	{
		boolean bMore = false;
		// Only children before the run count, and only non-empty text runs among them.
		int nIndex = getChildIndex(run);
		if(nIndex > 0)
		{
			for(int i = 0; i < nIndex; i++)
			{
				LayoutNode2 node = getChildAt(i);
				if((node instanceof TextRun2) && (((TextRun2)node).getLength() > 0))
				{
					bMore = true;
					break;
				}
			}
		}
		return bMore;
	}

	/**
	 * Returns the first child that covers nIndex and comes after `child`, or after nothing when
	 * `child` is null. A child starting exactly at nIndex also counts unless bSkipStyles is set,
	 * which lets an empty child be found. With bJoin, a complex field is searched inside via
	 * locateChar.
	 */
	public ShapeContainer2 findChildAtPosition(int nIndex, boolean bJoin, ShapeContainer2 child, boolean bSkipStyles)
	{
		boolean bFound = (child == null);
		int nSize = ArchiveCodec.countItems((ArrayValue)children);
		for(int i = 0; i < nSize; i++)
		{
			ShapeContainer2 shape = (ShapeContainer2)ArchiveCodec.itemAt2(children, i);
			int nStart = shape.getStart();
			int nEnd = shape.getLength()+nStart;
			if(nStart > nIndex)
				break;
			if((((nStart == nIndex) && (bSkipStyles == false)) || (nEnd > nIndex)) && (bFound != false))
			{
				if((shape instanceof ComplexField) && bJoin)
					shape = shape.locateChar(nIndex, bJoin, child, bSkipStyles);
				return shape;
			}
			if(shape == child)
				bFound = true;
		}
		return null;
	}

	public void setFormat(CharacterProps style)
	{
		setOwnFormat(style);
	}

	/**
	 * Uses the same scan, but returns a result only when the first qualifying child is a
	 * ComplexField; any other child yields null. With bDetect, the search descends into the field
	 * through findTextNode.
	 */
	public ComplexField findComplexFieldAt(int nIndex, boolean bDetect, ShapeContainer2 child, boolean bSkipStyles)
	{
		boolean bFound = (child == null);
		int nSize = ArchiveCodec.countItems((ArrayValue)children);
		for(int i = 0; i < nSize; i++)
		{
			ShapeContainer2 shape = (ShapeContainer2)ArchiveCodec.itemAt2(children, i);
			int nStart = shape.getStart();
			int nEnd = shape.getLength()+nStart;
			if(nStart > nIndex)
				break;
			if((((nStart != nIndex) || bSkipStyles) && (nEnd <= nIndex)) || (bFound == false))
			{
				if(shape == child)
					bFound = true;
				continue;
			}
			if(shape instanceof ComplexField)
			{
				ComplexField field = null;
				if(bDetect)
					field = shape.findTextNode(nIndex, bDetect, child, bSkipStyles);
				return field != null ? field : (ComplexField)shape;
			}
			break;
		}
		return null;
	}

	public void notifyFormat(CharacterProps style)
	{
		getDocument().getModel().notifyStyleChange(this, style);
	}

	@Override
	public char getCharAt(int nIndex)
	{
		// The mark position reads back as '\r' and never reaches a child.
		return ((numbered == false) || ((getStart()+getLength()-1 > nIndex))) ? super.getCharAt(nIndex) : '\r';
	}

	/** A new text run put in at nIndex (Integer.MAX_VALUE appends), as newLineAt makes it. */
	public TextRun2 runAt(int nIndex)
	{
		return newLineAt(nIndex);
	}

	public TextRun2 newLineAt(int nIndex)
	{
		TextRun2 run = new TextRun2();
		insertChild(run, nIndex);
		if(run != null)
			run.release();
		return run;
	}

	@Override
	public CharacterProps getHostLink(boolean bResolve)
	{
		// When ownFormat is set, or resolution is not requested, it is returned as is, even if
		// null; otherwise the base class resolves it.
		return ((ownFormat != null) || (bResolve == false)) ? ownFormat : super.getHostLink(bResolve);
	}

	public HeaderFooterHolder newFieldHolderAt(int nIndex)
	{
		HeaderFooterHolder holder = new HeaderFooterHolder();
		insertChild(holder.asNode(), nIndex);
		return holder;
	}

	public void setNumbered(boolean bNumbered)
	{
		if(numbered != bNumbered)
		{
			numbered = bNumbered;
			// the trailing paragraph mark adds or removes one position at the end
			if(getDocument() != null)
				relayout(getEndIndex()-(bNumbered ? 0 : 1), bNumbered ? 1 : -1, bNumbered ? false : true, false);
		}
	}

	public boolean isRightToLeft()
	{
		return rightToLeft;
	}

	public void setRightToLeft(boolean value)
	{
		rightToLeft = value;
	}

	public Comment addComment(boolean bFlag)
	{
		Comment comment = new Comment();
		comment.setNumeric(bFlag);
		insertChild(comment.asNode(), 0x7FFFFFFF);
		return comment;
	}

	public PictureShape newRectAt(int nIndex)
	{
		PictureShape picture = newPictureAt(nIndex);
		// Creates a picture whose shape is a PictureShape2 named "rect".
		DiagramShape2 shape = new PictureShape2(picture, new MutableString("rect"));
		picture.setShape(shape);
		if(shape != null)
			shape.release();
		return picture;
	}

	@Override
	public void dispose()
	{
		if(paraProps != null)
		{
			paraProps.release();
			paraProps = null;
		}
		if(ownFormat != null)
		{
			ownFormat.release();
			ownFormat = null;
		}
		if(inheritedFormat != null)
		{
			inheritedFormat.release();
			inheritedFormat = null;
		}
	}

	public PictureShape newPictureAt(int nIndex)
	{
		PictureShape picture = new PictureShape();
		insertChild(picture.asNode(), nIndex);
		return picture;
	}

	public BoolAtom addBoolAtom(boolean bTopMargin)
	{
		BoolAtom atom = new BoolAtom(bTopMargin);
		insertChild(atom.asNode(), 0x7FFFFFFF);
		return atom;
	}

	public CharacterProps getInheritedFormat(boolean bResolve)
	{
		return ((inheritedFormat != null) || (bResolve == false)) ? inheritedFormat : super.getHostLink(bResolve);
	}

	public ChildRecordContainer newRecordContainerAt(int nIndex)
	{
		ChildRecordContainer container = new ChildRecordContainer();
		insertChild(container.asNode(), nIndex);
		return container;
	}

	@Override
	public boolean isEnabled()
	{
		boolean bDefined = false;
		boolean bEnabled = false;
		if(paraProps != null)
		{
			BoolHolder bSet = new BoolHolder(false);
			bDefined = paraProps.hasDefinedFlag(bSet);
			if(bDefined)
				bEnabled = bSet.isSet();
		}
		// A defined flag in the local properties overrides the base class's answer.
		return (bDefined == false) ? super.isEnabled() : bEnabled;
	}

	public ListItemHandler newListItemAt(int nIndex)
	{
		ListItemHandler item = new ListItemHandler();
		insertChild(item.asNode(), nIndex);
		return item;
	}

	/**
	 * Steps through list paragraphs: deeper levels are skipped, the first one at nLevel is
	 * returned, and a shallower one ends the search with null. The return value of writeListLevel
	 * is not checked, so the level is 0 when nothing is written.
	 */
	public DataCell findNextAtLevel(int nLevel)
	{
		if(getStyle() instanceof SlideMaster2)
		{
		}
		DataCell result = null;
		DataCell cell = findNextListParagraph();
		while(cell != null)
		{
			Paragraph3 props = cell.getParaProps();
			if(props != null)
			{
				ByteBuf level = new ByteBuf(0);
				props.writeListLevel(level);
				if(level.getPosition() < nLevel)
					return result;
				if(level.getPosition() == nLevel)
					return cell;
			}
			cell = cell.findNextListParagraph();
		}
		return result;
	}

	public DataCell findPrevAtLevel(int nLevel)
	{
		if(getStyle() instanceof SlideMaster2)
		{
		}
		DataCell result = null;
		DataCell previous = findPrevListParagraph();
		while(previous != null)
		{
			Paragraph3 props = previous.getParaProps();
			if(props != null)
			{
				ByteBuf level = new ByteBuf(0);
				props.writeListLevel(level);
				if(level.getPosition() < nLevel)
					return result;
				if(level.getPosition() == nLevel)
					return previous;
			}
			previous = previous.findPrevListParagraph();
		}
		return result;
	}

	@Override
	public int computeLength()
	{
		int nLength = getBaseLength();
		// One extra position for the paragraph mark.
		return numbered ? nLength+1 : nLength;
	}

	@Override
	public boolean hasLineBreak()
	{
		return numbered;
	}

	@Override
	public int getSpan()
	{
		// Recomputed only when the cache is invalid; the base call refills cachedSpan, and one is
		// added for the mark.
		if(spanValid == false)
		{
			super.getSpan();
			if(numbered)
				cachedSpan++;
		}
		return cachedSpan;
	}

	public DataCell getNext()
	{
		return getNextParagraph();
	}

	public DataCell next()
	{
		return getNextParagraph();
	}

	public Paragraph3 getParagraphStyle()
	{
		return getParaProps();
	}

	public Paragraph3 getParagraphProperties()
	{
		return getParaProps();
	}

	public void setParaProps(Paragraph3 props)
	{
		setParagraph(props);
	}

	public TextCursor getStartCursor()
	{
		return createCursor();
	}

	public int getStartOffset()
	{
		return getStart();
	}

	public int getPosition()
	{
		return getStart();
	}

	public int getExtent()
	{
		return getLength();
	}

	public boolean endsWithBreak()
	{
		return hasLineBreak();
	}

	public boolean endsWithParagraphMark()
	{
		return hasLineBreak();
	}

	public Paragraph3 ensureParaProps()
	{
		return getOrCreateParaProps();
	}

	public TextCursor getCursor()
	{
		return createCursor();
	}

	/** A copy of the paragraph format, which the caller owns; null without one. */
	public Paragraph3 copyParagraphStyle()
	{
		Paragraph3 style = getParagraphStyle();
		return style != null ? (Paragraph3) style.copy() : null;
	}

	public int getOutlineLevelValue()
	{
		return getParaProps().getOutlineLevelValue();
	}

	/** The node document positions are counted in: the document's body. */
	public LayoutNode2 getOwnerNode()
	{
		return getDocument().getBody();
	}

	/** The picture of a picture bullet (see getBulletColor, which reads it from the list level), or null. */
	public SheetObject getBulletImage()
	{
		return getBulletColor();
	}

	/** The list label (bullet or number text and its format), or null for a picture bullet or no list (see createBulletRun). */
	public ListLabel getListLabel()
	{
		TextRun2 run = createBulletRun();
		if(run == null)
			return null;
		// The label keeps the run's text and style, and the temporary run is released.
		ListLabel label = new ListLabel(run.getText(), run.getRunStyle());
		run.release();
		return label;
	}

	/** The run the paragraph's break follows (its last run), or null when it has none; see DeleteParagraphBreakAction. */
	public ShapeContainer2 getBreakRun()
	{
		int nCount = getChildCount();
		// The last child of any type, not only text runs.
		return (nCount > 0) ? (ShapeContainer2)getChild(nCount-1) : null;
	}

	/** The paragraph's first text run, or null when it has none. */
	public TextRun2 getCharacterRun()
	{
		int nSize = ArchiveCodec.countItems((ArrayValue)children);
		for(int i = 0; i < nSize; i++)
		{
			LayoutNode2 child = (LayoutNode2)ArchiveCodec.itemAt2(children, i);
			if(child instanceof TextRun2)
				return (TextRun2)child;
		}
		return null;
	}

	/** What the paragraph's formats resolve against: the document, or a slide master for slide text (see getStyle). */
	public CellFormat3 getStyleParent()
	{
		return getStyle();
	}

	/** No list marker is drawn for a paragraph without a list (neither numbering nor a bullet). */
	public boolean hidesListMarker()
	{
		return (paraProps == null) || ((paraProps.getNumbering() == null) && !hasBullet());
	}

	/** Whether this is the last paragraph of its parent (a table cell's end mark is drawn there). */
	public boolean isLastInCell()
	{
		LayoutNode2 parent = getParent();
		return (parent != null) && (parent.getLastChild() == this);
	}

	/** The position of the paragraph mark: the end of the paragraph's content. */
	public int getContentEnd()
	{
		// With a mark, this is the mark's position; without one, it is the last content position.
		return getStart()+getLength()-1;
	}
}
