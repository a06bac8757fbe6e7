package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * Text cursor within the layout tree.
 */
public class TextCursor extends BaseValue {
	protected LayoutNode2 node;
	protected int offset;

	protected int index;
	protected ShapeContainer2 run;
	protected boolean forward;

	protected DataCell paragraph = null;
	protected NodeList cache = null;
	protected boolean lenient = false;
	/**
	 * Which side of a line boundary the cursor belongs to: _true the end of the line before
	 * (trailing), _false the start of the line after (leading), _invalid_bool neither.
	 */
	protected Constants.TriState affinity = Constants.TriState._invalid_bool;

	/** Instantiates a new text cursor. */
	public TextCursor(LayoutNode2 nd, int ofs) {
		this.node = nd;
		this.offset = ofs;
		this.index = 0;
		this.run = null;
		this.forward = true;
		this.paragraph = null;
		this.cache = null;
		this.lenient = false;
	}

	/**
	 * Get the visible paragraph at the cursor (see getItemFrom).
	 */
	public Paragraph2 getCurrentItem() {
		return getItemFrom(this.index);
	}

	/**
	 * Gets the closest visible paragraph DataCell to the cursor node.
	 */
	public DataCell getParagraph() {
		DataCell pd = this.getParagraphAt(false, this.forward);
		if (pd == null && this.forward)
			pd = this.getParagraphAt(false, false);
		return pd;
	}

	/**
	 * Gets the closest visible run (see findRunAt).
	 */
	public ShapeContainer2 getRun() {
		ShapeContainer2 run = this.findRunAt(false, this.run, this.forward);

		// Try again without the explicit run, if nothing found.
		if (run == null && this.run != null)
			run = this.findRunAt(false, null, this.forward);

		return run;
	}

	/**
	 * Gets the deepest visible run (see findRunAt).
	 */
	public ShapeContainer2 getLeafRun() {
		ShapeContainer2 run = this.findRunAt(false, null, false);
		while (run instanceof HeaderFooterHolder || run instanceof ShapeTextRecord)
			run = this.findRunAt(false, run, false);
		return run;
	}

	/**
	 * Gets the closest enclosing TextRun2 of the run at the cursor.
	 */
	public TextRun2 getSection() {
		return this.findSection(null);
	}

	/**
	 * Gets the HyperlinkBase of the innermost field enclosing the cursor that
	 * has one, otherwise the bullet of the current section.
	 */
	public HyperlinkBase getLayoutInfo() {
		LayoutNode2 current = this.findBreakAt(0, true, null, this.forward);
		HyperlinkBase field = null;

		while (current != null) {
			if (current instanceof ComplexField && ((ComplexField) current).hasHyperlink()) {
				field = ((ComplexField) current).getHyperlink();
				break;
			}
			current = current.getOwner();
		}
		if (field == null) {
			TextRun2 section = this.getSection();
			if (section != null)
				field = section.getBullet();
		}
		return field;
	}

	/** Gets the run at the cursor if it is a NumberedField. */
	public NumberedField getNumberedField() {
		ShapeContainer2 found = this.findRunAt(false, null, true);
		if (found instanceof NumberedField)
			return (NumberedField) found;
		return null;
	}

	/**
	 * Move the cursor to the parent node.
	 */
	public void moveToParent() {
		// No parent for these.
		if (this.node instanceof DocumentEditor3)
			return;

		LayoutNode2 parent = this.node.getOwner();
		this.offset += this.node.getStart() - parent.getStart();
		this.node = parent;
	}

	/**
	 * Move the cursor to the root node.
	 */
	public void ascendToRoot() {
		while (!this.node.isTerminal()) {
			LayoutNode2 parent = this.node.getOwner();
			this.offset += this.node.getStart() - parent.getStart();
			this.node = parent;
		}
	}

	/**
	 * If the cursor is past the end, put it at the end.
	 */
	public void normalizeToEnd() {
		if (this.isBeforeEnd())
			this.moveToLineEnd();
	}

	/**
	 * Gets the node holding the cursor position.
	 */
	public Document2 findContainer() {
		if (this.node instanceof DocumentEditor3)
			return this.getContainer();

		LayoutNode2 current = this.node;
		do {
			if (current instanceof SectionPage || current instanceof MasterRecord)
				return (Document2) current;
			current = current.getOwner();
		} while (current != null);
		return null;
	}

	/**
	 * Gets the Layout of the current document.
	 */
	public DocumentEditor2 getStyleLayout() {
		LayoutNode2 root = this.getRootNode();
		return root != null ? root.getDocument() : null;
	}

	/**
	 * Gets the root node in the layout tree.
	 */
	public LayoutNode2 getRootNode() {
		return this.node.getContainer();
	}

	/** Gets the index (if any) at which the cursor is resolved. */
	public int getIndex() {
		return this.index;
	}

	/**
	 * Gets the explicit run (if any) set on this cursor.
	 */
	public ShapeContainer2 getMarkerRun() {
		return this.run;
	}

	/**
	 * Whether lookups prefer the item after the cursor over the one before it.
	 */
	public boolean isForward() {
		return this.forward;
	}

	/**
	 * Gets the node at the cursor.
	 */
	public LayoutNode2 getNode() {
		return this.node;
	}

	/**
	 * Gets the cursor offset within the node.
	 */
	public int getOffset() {
		return this.offset;
	}

	/**
	 * Walks backward from the cursor to the nearest position that has character
	 * properties, and returns them.
	 */
	public CharacterProps findCharacterProps() {
		TextCursor cursor = null;
		int pos = this.getPosition();
		CharacterProps props = null;
		TextCursor probe = this;

		while (pos >= 0) {
			props = probe.getCharacterPropsAtCursor();
			if (props != null)
				break;
			if (cursor == null) {
				// Do not clone more than once.
				cursor = this.copy();
				probe = cursor;
			}
			--pos;
			cursor.moveBy(-1);
		}
		if (cursor != null)
			cursor.free();

		return props;
	}

	/** (Helper for findCharacterProps) Get the format at the cursor position, if any. */
	public CharacterProps getCharacterPropsAtCursor() {
		if (this.isAtBlockStart()) {
			TextRun2 section = this.getSection();
			if (section != null)
				return section.getCharacterProps();
			else {
				DataCell pd = this.getParagraph();
				return (pd != null) ? pd.getHostLink(false) : null;
			}
		} else {
			ShapeContainer2 found = this.node.getContainer().locateChar(this.getPosition() - 1, false, null, false);
			return (found instanceof TextRun2) ? ((TextRun2) found).getCharacterProps() : null;
		}
	}

	/** See DocumentEditor2. */
	public int getDataIndex() {
		return this.countInline(this.forward);
	}

	/** Return a copy with the given lenient flag, moved by delta. */
	public TextCursor copyWithFlag(int delta, Constants.TriState flag) {
		TextCursor cursor = this.copy();
		if (flag == Constants.TriState._true)
			cursor.lenient = true;
		else if (flag == Constants.TriState._false)
			cursor.lenient = false;
		cursor.moveBy(delta);
		return cursor;
	}

	/**
	 * Selects the word at the cursor, if the cursor is at a word boundary.
	 *
	 * @param forward        Direction passed to the boundary test
	 * @param allPunctuation Not used
	 */
	public TextRange selectRange(boolean forward, boolean allPunctuation) {
		TextRange tr = null;

		if (this.isWordBoundary(forward, false)) {
			TextCursor startCursor = this.copy();
			TextCursor endCursor = this.copy();
			startCursor.seekBoundary(true);
			endCursor.seekBoundary(false);

			// Cursors in different nodes are measured from the root node.
			if (startCursor.node == endCursor.node) {
				tr = new TextRange(startCursor.node, startCursor.offset, endCursor.offset);
			} else {
				int start = startCursor.getPosition();
				int end = endCursor.getPosition();
				LayoutNode2 ml = this.node.getContainer();

				tr = new TextRange(ml, start, end);
			}

			if (startCursor != null)
				startCursor.free();
			if (endCursor != null)
				endCursor.free();
		}
		return tr;
	}

	/** Finds the complex field at the cursor position; depth is not used. */
	public ComplexField findBreakAt(int depth, boolean flag, ShapeContainer2 after, boolean forward) {
		return this.node.getContainer().findTextNode(this.getPosition(), flag, after, forward);
	}

	/** Whether a complex field encloses the cursor (see getLayoutInfo). */
	public boolean isInsideField() {
		return this.findBreakAt(0, true, null, this.forward) != null;
	}

	/** Finds the run at the cursor position. */
	public ShapeContainer2 findRunAt(boolean flag, ShapeContainer2 after, boolean forward) {
		return this.node.getContainer().locateChar(this.getPosition(), flag, after, forward);
	}

	/**
	 * Finds the closest TextRun2 among the runs enclosing the cursor.
	 *
	 * @param after Run to continue the search from, or null.
	 */
	public TextRun2 findSection(ShapeContainer2 after) {
		TextRun2 section;
		ShapeContainer2 found = findRunAt(false, after, false);
		if (found != null)
			section = found instanceof TextRun2 ? (TextRun2) found : findSection(found);
		else
			section = null;
		return section;
	}

	/** Clear cached objects to save memory. */
	public void release() {
		if (this.paragraph != null) {
			this.paragraph.free();
			this.paragraph = null;
		}

		ArchiveCodec.releaseChildren(this.cache);
		if (this.cache != null) {
			this.cache.free();
			this.cache = null;
		}
	}

	/** Moves the cursor by ofs characters and drops cached nodes it has left. */
	public void moveBy(int ofs) {
		int nodeStart;
		if (ofs < 0) {
			while (-ofs > this.offset) {
				// Move up the tree...
				this.moveToParent();
				if (this.node instanceof DocumentEditor3)
					break;
			}
			this.offset += ofs;
			if (!this.lenient && this.offset < 0)
				this.offset = 0;
			nodeStart = this.getPosition();
		} else {
			this.offset += ofs;
			nodeStart = this.getPosition();
			if (!this.lenient) {
				LayoutNode2 nctr = this.node.getContainer();
				int nsize = nctr.getLength();
				if (nodeStart > nsize) {
					// Clamp to node bounds...
					this.node = nctr;
					this.offset = nsize;
					nodeStart = nsize;
				}
			}
		}

		// Erase cached nodes
		if (this.paragraph != null) {
			int pdStart = this.paragraph.getStart();
			int pdEnd = pdStart + this.paragraph.getLength();
			if (nodeStart < pdStart || nodeStart >= pdEnd) {
				if (this.paragraph != null) {
					this.paragraph.free();
					this.paragraph = null;
				}
			}
		}
		if (this.cache != null) {
			int clen = ArchiveCodec.countItems((ArrayValue) this.cache);
			for (int c = 0; c < clen; ++c) {
				Schedule schedule = (Schedule) ArchiveCodec.itemAt2(this.cache, c);
				if (schedule != null) {
					int cdnStart = schedule.getStart();
					int cdnEnd = cdnStart + schedule.getLength();
					if (nodeStart < cdnStart || nodeStart >= cdnEnd) {
						ArchiveCodec.padWithNulls(this.cache, c, null);
					}
				}
			}
		}
	}

	/**
	 * Replaces cached nodes with the given node id by a copy of content.
	 */
	public void replaceNode(int endpoint, int borderSize, BaseValue content) {
		if (this.paragraph != null && endpoint == this.paragraph.getNodeId()) {
			if (this.paragraph != null) {
				this.paragraph.free();
				this.paragraph = null;
			}
			this.paragraph = (DataCell) (content != null ? content.duplicate() : null);
		}
		int clen = ArchiveCodec.countItems((ArrayValue) this.cache);
		for (int c = 0; c < clen; ++c) {
			Schedule schedule = (Schedule) ArchiveCodec.itemAt2(this.cache, c);
			if (schedule != null && endpoint == schedule.getNodeId())
				ArchiveCodec.insertAt(this.cache, content, c);
		}
	}

	/** Copies the position, cached nodes and lenient flag of another cursor. */
	public void copyFrom(TextCursor other) {
		this.release();
		this.node = other.node;
		this.offset = other.offset;
		this.paragraph = (DataCell) (other.paragraph == null ? null : other.paragraph.duplicate());
		if (other.cache != null) {
			this.cache = ArchiveCodec.getDefaultState();
			int clen = ArchiveCodec.countItems((ArrayValue) other.cache);
			for (int c = 0; c < clen; ++c) {
				Schedule source = (Schedule) ArchiveCodec.itemAt2(other.cache, c);
				Schedule copied = (source != null) ? (Schedule) (source == null ? null : source.duplicate()) : null;
				ArchiveCodec.appendItem(this.cache, copied, false);
			}
		}
		this.lenient = other.lenient;
		this.affinity = other.affinity;
	}

	/** Test if this character should be considered whitespace. */
	public boolean isWhitespace(char ch, boolean allPunctuation) {
		return (ch >= '\t' && ch <= '\r') // tab, etc.
				|| ch == ' ' || ch == 8194 || ch == 8195 || ch == '\u0007' // space
				|| ch == '\0'
				|| (allPunctuation && !((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')));
	}

	/** Move to the start of a word if moving backwards, else to its end. */
	public boolean seekBoundary(boolean backward) {
		if (backward) {
			while (!this.isAtWordStart()) {
				if (this.isAtDocumentStart())
					return false;
				this.moveBy(-1);
			}
		} else {
			while (!this.isAtWordEnd()) {
				if (this.isAtNodeEnd())
					return false;
				this.moveBy(1);
			}
		}
		return true;
	}

	/** Returns the signed distance from this cursor to the other one. */
	public int distanceTo(TextCursor other) {
		return this.computeDistance(other);
	}

	/**
	 * Sets the explicit run, keeping a copy of it.
	 */
	public void setRun(ShapeContainer2 run) {
		if (this.run != run) {
			if (this.run != null) {
				this.run.free();
				this.run = null;
			}
			this.run = (ShapeContainer2) (run != null ? run.duplicate() : null);
		}
	}

	/**
	 * Move to the start or end of the paragraph, depending on this flag.
	 */
	public void seekEdge(boolean start) {
		if (start)
			while (!this.isAtBlockStart() && this.getPosition() > 0)
				this.moveBy(-1);
		else
			while (!this.isAtBlockEnd()) {
				if (!this.isAtNodeEnd()) {
					this.moveBy(1);
				} else {
					break;
				}
			}
	}

	/**
	 * Returns whether the cursor is at a word boundary.
	 */
	public boolean isWordBoundary(boolean backward, boolean allPunctuation) {
		boolean result = true;
		LayoutNode2 nctr = this.node.getContainer();
		int nodeStart = this.getPosition();
		char ch = nctr.getCharAt(nodeStart);
		boolean is1 = this.isWhitespace(ch, allPunctuation);

		if (nodeStart == 0) {
			result = (backward && !is1);
		} else {
			ch = nctr.getCharAt(nodeStart - 1);
			// Previous character.
			boolean is2 = this.isWhitespace(ch, allPunctuation);
			result = !((is1 || is2) && (!is1 || is2 || backward) && (is1 || !is2 || !backward));
		}
		return result;
	}

	/**
	 * Moves the cursor to the root node and sets its offset there. Clears
	 * cached objects when the offset changes.
	 */
	public void setOffset(int ofs) {
		this.ascendToRoot();
		if (this.offset != ofs) {
			this.offset = ofs;
			if (this.paragraph != null) {
				this.paragraph.free();
				this.paragraph = null;
			}
			ArchiveCodec.releaseChildren(this.cache);
			if (this.cache != null) {
				this.cache.free();
				this.cache = null;
			}
		}
	}

	/**
	 * Utility: compute the distance between this cursor and another one. See
	 * distanceTo.
	 */
	public int computeDistance(TextCursor other) {
		int start = this.getPosition();
		int end = other.getPosition();
		return end - start;
	}

	/** See DocumentEditor2. */
	public void setForward(boolean forward) {
		this.forward = forward;
	}

	/**
	 * Lookup the visible paragraph DataCell at the cursor, using the cached one
	 * when it still fits.
	 */
	public DataCell getParagraphAt(boolean heading, boolean forward) {
		if (this.paragraph != null) {
			boolean toc = this.paragraph.getOwner() instanceof TocFieldNode;
			if ((toc && !heading) || (!toc && heading)) {
				// Only allow headings if we want them.
				if (this.paragraph != null) {
					this.paragraph.free();
					this.paragraph = null;
				}
			} else {
				boolean isCollapsed = (this.paragraph.getLength() == 0);
				if ((forward && isCollapsed) || (!forward && !isCollapsed)) {
					if (this.paragraph != null) {
						this.paragraph.free();
						this.paragraph = null;
					}
				}
			}
		}
		if (this.paragraph == null) {
			this.paragraph = this.node.getContainer().findTextChild(this.getPosition(), heading, forward);
			if (this.paragraph != null)
				this.paragraph.retain();
		}
		return this.paragraph;
	}

	/**
	 * Returns the paragraph, or the schedule one level below anIndex when the
	 * paragraph is nested deeper than anIndex.
	 */
	public Paragraph2 getItemFrom(int anIndex) {
		DataCell pd = this.getParagraph();
		Paragraph2 item = pd;
		if (item != null) {
			if (pd.getDepthCount() > anIndex)
				item = this.getScheduleAt(anIndex + 1);
		}
		return item;
	}

	/**
	 * Returns a copy of this cursor.
	 */
	public TextCursor copy() {
		TextCursor cursor = new TextCursor(this.node, this.offset);
		cursor.index = this.index;
		cursor.lenient = this.lenient;
		cursor.affinity = this.affinity;
		cursor.run = (ShapeContainer2) (this.run != null ? this.run.duplicate() : null);
		cursor.forward = this.forward;
		cursor.column = this.column;
		return cursor;
	}

	/**
	 * Asks the document for its count at the cursor position; 0 when the root
	 * is not a DocumentEditor3.
	 */
	public int countInline(boolean atEnd) {
		LayoutNode2 nctr = this.node.getContainer();
		int count = 0;

		if (nctr instanceof DocumentEditor3) {
			int charpos = this.getPosition();
			count = ((DocumentEditor3) nctr).getDocument().applyStyleAt(charpos, this.run, atEnd);
		}
		return count;
	}

	/** Returns a copy of this cursor moved to the root node. */
	public TextCursor copyAtLineStart() {
		TextCursor cursor = this.copy();
		cursor.ascendToRoot();
		return cursor;
	}

	/**
	 * Gets the schedule at the given level, looking it up and caching it when
	 * not cached yet.
	 */
	public Schedule getScheduleAt(int index) {
		int index2 = index != Integer.MAX_VALUE ? index : 0;
		Schedule schedule = (Schedule) ArchiveCodec.itemAt((ArrayValue) this.cache, index2);
		if (schedule == null) {
			this.cache = this.cache != null ? this.cache : new NodeList();
			schedule = this.node.getContainer().findCharNodeAt(this.getPosition(), index);
			ArchiveCodec.padWithNulls(this.cache, index2, schedule);
		}
		return schedule;
	}

	/** Absolute text position within the text segment. */
	public int getPosition() {
		return this.node.getStart() + this.offset;
	}

	/** Gets the ancestor of the cursor's anchor whose depth is at most lowerLevel. */
	public LayoutNode2 getAncestorAtDepth(int lowerLevel) {
		LayoutNode2 current;
		if (this.node instanceof Comment) {
			current = ((Comment) this.node).getAnchorNode(false);
			if (current == null)
				current = this.node;
		} else
			current = this.getParagraphAt(true, this.forward);

		while (current != null && current.getDepthCount() > lowerLevel)
			current = current.getOwner();

		return current;
	}

	/** Finds the complex field at the cursor; the argument is not used. */
	public LayoutNode2 findComplexFieldAt(int what) {
		return this.findBreakAt(what, false, null, this.forward);
	}

	/** Moves the cursor to the start of the container. */
	public void resetToStart() {
		if (!(this.node instanceof DocumentEditor3)) {
			this.node = this.node.getPageContainer();
			if (this.node instanceof SectionPage)
				this.node = this.node.getContainer();
		}
		this.offset = 0;
		this.release();
	}

	/** Moves the cursor to the last character of its container. */
	public void moveToLineEnd() {
		this.node = this.node.getContainer();
		while (this.node.getChildCount() > 0) {
			LayoutNode2 child = this.node.getLastChild();

			if (!(child.getLength() > 0 && !(child instanceof ShapeContainer2)))
				break;

			this.node = child;
		}
		this.offset = this.node.getLength() - 1;
		this.release();
	}

	/** Finds an ancestor with the specified flags, from the current item upward. */
	public LayoutNode2 findNodeNear(int wFlags) {
		LayoutNode2 found = this.getAncestorAtDepth(this.index);
		if (found != null)
			found = found.findAncestorWithFlags(wFlags);

		if (found == null) {
			Schedule schedule = null;
			if (this.index > 0)
				schedule = this.getScheduleAt(this.index);

			if (schedule != null)
				found = schedule.findAncestorWithFlags(wFlags);

			if (found == null)
				found = this.getContainer().findAncestorWithFlags(wFlags);
		}
		return found;
	}

	/**
	 * Selects from the start of the paragraph up to the cursor.
	 */
	public TextRange selectToEnd() {
		TextRange tr = null;

		if (!this.isAtBlockStart()) {
			TextCursor startCursor = this.copy();

			do {
				startCursor.moveBy(-1);
			} while (!startCursor.isAtBlockStart() && startCursor.getPosition() > 0);

			int distance = startCursor.computeDistance(this);
			tr = new TextRange(startCursor.node, startCursor.offset, distance + startCursor.offset);

			if (startCursor != null)
				startCursor.free();
		}
		return tr;
	}

	/**
	 * Sets the index at which the cursor is resolved.
	 */
	public void setIndex(int at) {
		this.index = at;
	}

	/** Test if this is the start of a word. */
	public boolean isAtWordStart() {
		LayoutNode2 nctr = this.node.getContainer();
		int nodeStart = this.getPosition();
		char ch = nctr.getCharAt(nodeStart);

		if (!this.isWhitespace(ch, false)) {
			if (nodeStart == 0)
				return true;

			char ch2 = nctr.getCharAt(nodeStart - 1);
			return this.isWhitespace(ch2, false);
		}
		return false;
	}

	/** Test if this is the end of a word. */
	public boolean isAtWordEnd() {
		int nodeStart = this.getPosition();

		if (nodeStart > 0) {
			LayoutNode2 nctr = this.node.getContainer();
			if (nodeStart >= nctr.getLength())
				return true;

			char prev = nctr.getCharAt(nodeStart - 1);
			if (!(prev >= '\t' && prev <= '\r') // tab, etc.
					&& prev != ' ' && prev != 8194 && prev != 8195) {
				char ch = nctr.getCharAt(nodeStart);
				return this.isWhitespace(ch, false);
			}
		}
		return false;
	}

	/** Whether the cursor is currently at the start of the schedule at its index. */
	public boolean isAtScheduleStart() {
		Schedule schedule = this.getScheduleAt(this.index);
		return schedule != null && schedule.getStart() == this.getPosition();
	}

	/** Releases cached objects to reduce memory loss. */
	@Override
	public void dispose() {
		if (this.run != null) {
			this.run.free();
			this.run = null;
		}
		this.release();
	}

	/**
	 * Whether the cursor is at the start of the CellRecord3 owning its paragraph.
	 */
	public boolean isAtListStart() {
		DataCell pd = this.getParagraph();
		if ((pd != null) && pd.getOwner() instanceof CellRecord3) {
			CellRecord3 boxRecord = (CellRecord3) pd.getOwner();
			int nodeStart = this.getPosition();
			if (boxRecord.getStart() == nodeStart) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the cursor is at the last character of the CellRecord3 owning its
	 * paragraph.
	 */
	public boolean isAtListEnd() {
		DataCell pd = this.getParagraph();
		if ((pd != null) && pd.getOwner() instanceof CellRecord3) {
			CellRecord3 boxRecord = (CellRecord3) pd.getOwner();
			int nodeStart = this.getPosition();
			int start = boxRecord.getStart();
			int end = start + boxRecord.getLength() - 1;
			if (end == nodeStart) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether this cursor is at the start of a paragraph.
	 */
	public boolean isAtBlockStart() {
		DataCell pd = this.getParagraph();
		if (pd != null) {
			int nodeStart = this.getPosition();
			if (pd.getStart() == nodeStart) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether this cursor is at the end of a paragraph that has a line break.
	 */
	public boolean isAtBlockEnd() {
		DataCell pd = this.getParagraph();
		if (pd != null && pd.hasLineBreak()) {
			int nodeStart = this.getPosition();
			int start = pd.getStart();
			int end = start + pd.getLength() - 1;
			if (end == nodeStart) {
				return true;
			}
		}
		return false;
	}

	/** The word around the cursor, before it or after it (see selectRange). */
	public TextRange getSurroundingRange(boolean forward, boolean allPunctuation) {
		return selectRange(forward, allPunctuation);
	}

	/** Whether the cursor is on a paragraph's closing mark (see isAtBlockEnd). */
	public boolean isAtParagraphBreak() {
		return isAtBlockEnd();
	}

	/**
	 * Determines if this is the start of the current section.
	 */
	public boolean isAtSectionStart() {
		int nodeStart = this.getPosition();
		SectionPage pd = this.getContainer();
		return pd != null && pd.getStart() == nodeStart;
	}

	/** Whether the cursor is on a section's closing break character (see isAtBlockEnd). */
	public boolean isAtSectionBreak() {
		SectionPage pd = this.getContainer();
		return pd != null && pd.hasLineBreak() && pd.getEndOffset() == this.getPosition();
	}

	/**
	 * Is at end of container.
	 */
	public boolean isAtContainerEnd() {
		int nodeStart = this.getPosition();
		SectionPage pd = this.getContainer();
		return pd != null && pd.getEndOffset() == nodeStart;
	}

	/**
	 * Is this at start of document.
	 */
	public boolean isAtDocumentStart() {
		int nodeStart = this.getPosition();
		return nodeStart == 0;
	}

	/**
	 * Determines if this is the end of the node.
	 */
	public boolean isAtNodeEnd() {
		LayoutNode2 nctr = this.node.getContainer();
		int nodeStart = this.getPosition();
		int end = nctr.getEndIndex() - 1;
		return (end <= nodeStart);
	}

	/**
	 * Determines if the cursor is past the end of the document.
	 */
	public boolean isBeforeEnd() {
		LayoutNode2 nctr = this.node.getContainer();
		int nodeStart = this.getPosition();
		int end = nctr.getEndIndex() - 1;
		return (end < nodeStart);
	}

	/**
	 * Gets the section containing the cursor.
	 */
	public SectionPage getContainer() {
		LayoutNode2 owner = this.node.findAncestorWithFlags(3);
		if (owner instanceof SectionPage)
			return (SectionPage) owner;
		else if (owner instanceof DocumentEditor3) {
			int charpos = this.getPosition();
			return ((DocumentEditor3) owner).getDocument().findSectionAt(charpos);
		}
		return null;
	}

	/** Moves the cursor by ofs characters (see moveBy). */
	public void advance(int ofs) {
		this.moveBy(ofs);
	}

	/** Moves the cursor by ofs characters (see moveBy). */
	public void move(int ofs) {
		this.moveBy(ofs);
	}

	/** Puts this cursor where the other one is (see copyFrom). */
	public void setTo(TextCursor other) {
		this.copyFrom(other);
	}

	/** Moves the cursor to the start of its container (see resetToStart). */
	public void moveToStart() {
		this.resetToStart();
	}

	/** Moves the cursor to the last character of its container (see moveToLineEnd). */
	public void moveToEnd() {
		this.moveToLineEnd();
	}

	/** Sets the absolute position within the root node (see setOffset). */
	public void setPosition(int position) {
		this.setOffset(position);
	}

	/** The paragraph at the cursor (see getParagraph). */
	public DataCell getCell() {
		return this.getParagraph();
	}

	/** The paragraph at the cursor (see getParagraph). */
	public DataCell getCurrentCell() {
		return this.getParagraph();
	}

	/** The table at the given level (see getScheduleAt). */
	public Schedule getTable(int level) {
		return this.getScheduleAt(level);
	}

	/** The character properties in effect at the cursor (see findCharacterProps). */
	public CharacterProps getStyleAtCursor() {
		return this.findCharacterProps();
	}

	public CharacterProps getStyle() {
		return this.findCharacterProps();
	}

	/** Orders two cursors by position as distanceTo does: positive when other is after this cursor. */
	public int compareTo(TextCursor other) {
		return Integer.compare(other.getPosition(), this.getPosition());
	}

	/** Orders two cursors by position (see compareTo). */
	public int compare(TextCursor other) {
		return this.compareTo(other);
	}

	/** Whether the cursor is on the last character of its container (see isAtNodeEnd). */
	public boolean isAtEnd() {
		return this.isAtNodeEnd();
	}

	/** Whether the cursor is on the last character of the document (see isAtNodeEnd). */
	public boolean isAtDocumentEnd() {
		return this.isAtNodeEnd();
	}

	/** Whether the cursor is at the start of the document. */
	public boolean isAtStart() {
		return this.isAtDocumentStart();
	}

	/** Whether the cursor is at the start of its paragraph (see isAtBlockStart). */
	public boolean isAtParagraphStart() {
		return this.isAtBlockStart();
	}

	/** Whether the cursor is at the start of the table cell at its level (see isAtScheduleStart). */
	public boolean isAtCellStart() {
		return this.isAtScheduleStart();
	}

	/** Whether the cursor is between the start and the end of its paragraph. */
	public boolean isMidParagraph() {
		return !this.isAtBlockStart() && !this.isAtBlockEnd();
	}

	/** The document block holding the cursor (see findContainer). */
	public Document2 getBlock() {
		return this.findContainer();
	}

	/** The level the cursor is resolved at (see getIndex). */
	public int getDepth() {
		return this.getIndex();
	}

	/** Greater than 0 when the cursor is inside a table (see findNodeNear). */
	public int getNestingLevel() {
		return this.getDepth();
	}

	/** The table holding the cursor at the given level (see getScheduleAt). */
	public Schedule getCdnAt(int index) {
		return this.getScheduleAt(index);
	}

	/** The paragraph or table holding the cursor at the given level (see getItemFrom). */
	public Paragraph2 getContainer(int level) {
		return this.getItemFrom(level);
	}

	/** Moves the cursor to the end of the complex field that encloses it, if any. */
	public void exitField() {
		ComplexField field = this.findBreakAt(0, true, null, this.forward);
		if (field != null)
			this.setPosition(field.getStart() + field.getLength());
	}

	/** Whether the character at the cursor is a line break (U+2028, as the import writes it). */
	public boolean isAtLineBreak() {
		DocumentEditor2 doc = this.getStyleLayout();
		int position = this.getPosition();
		return doc != null && position < doc.getLength() && doc.getCharAt(position) == '\u2028';
	}

	public void setAffinity(Constants.TriState affinity) {
		this.affinity = affinity;
	}

	public boolean hasTrailingAffinity() {
		return this.affinity == Constants.TriState._true;
	}

	public boolean hasLeadingAffinity() {
		return this.affinity == Constants.TriState._false;
	}

	/**
	 * The nearest node around the cursor of one of the kinds in flags (see
	 * LayoutNode2.findAncestorWithFlags: 1 body, 2 section, 4 header or footer, 8 note or comment,
	 * 16 paragraph, 32 table, 64 row, 128 cell, 256 field, 512 table of contents).
	 */
	public LayoutNode2 getNodeOfType(int flags) {
		return this.node.findAncestorWithFlags(flags);
	}

	/** The story the cursor is in: the body, a header or footer, or a note or comment. */
	public LayoutNode2 getStory() {
		return this.getNodeOfType(13);
	}

	/** The row of its table the cursor was last resolved in (see getIndex). */
	public void setRowIndexHint(int row) {
		this.index = row;
	}

	/**
	 * The node that is not text (a break, picture, field, anchor or object) at offset characters
	 * from the cursor, or null where that character is text. The paragraph's children are walked
	 * by their lengths from its start, as the layout walks them.
	 */
	public LayoutNode2 getNodeAt(int offset) {
		TextCursor at = this.copyWithFlag(offset, Constants.TriState._invalid_bool);
		try {
			int position = at.getPosition();
			DataCell cell = at.getParagraph();
			if (cell == null)
				return null;
			int start = cell.getStart();
			for (int i = 0, count = cell.getChildCount(); i < count; i++) {
				LayoutNode2 child = cell.getChild(i);
				int length = child.getLength();
				if (position >= start && position < start + length)
					return child instanceof TextRun2 ? null : child;
				start += length;
			}
			return null;
		} finally {
			at.free();
		}
	}

	/** The run (shape container) at the cursor (see getRun). */
	public ShapeContainer2 getShape() {
		return this.getRun();
	}

	/** The grid column a table selection's cursor stands in (see DocumentEditor2.setTableRow); -1 when none. */
	protected int column = -1;

	public void setColumn(int column) {
		this.column = column;
	}

	public int getColumn() {
		return this.column;
	}

	/**
	 * Drops what the cursor has cached (paragraph, tables, run), so it is resolved afresh at its
	 * position; done before an edit at the cursor changes the nodes (see DocumentEditor2.pasteAt).
	 */
	public void collapse() {
		this.release();
		if (this.run != null)
			this.run.free();
		this.run = null;
	}
}
