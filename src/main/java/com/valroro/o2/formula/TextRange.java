package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** Range in the layout tree, defined by two TextCursor values. */
public class TextRange extends BaseValue {
	/** The start position. */
	public TextCursor start;

	/** The end position. */
	public TextCursor end;

	/**
	 * Both ends are copies, so later moves of the passed cursors do not change this range.
	 */
	public TextRange(TextCursor start, TextCursor end) {
		this.start = null;
		this.end = null;
		this.start = start.copy();
		this.end = end.copy();
	}

	/**
	 * Both offsets are relative to node, and last is an offset, not a length.
	 */
	public TextRange(LayoutNode2 node, int first, int last) {
		this.start = null;
		this.end = null;
		this.start = new TextCursor(node, first);
		this.end = new TextCursor(node, last);
	}

	/**
	 * Gets the Layout in which this range resides.
	 */
	public DocumentEditor2 getLayout() {
		return this.start.getStyleLayout();
	}

	/** The document the range lies in (see getLayout). */
	public DocumentEditor2 getDocument() {
		return getLayout();
	}

	/** Set start only. */
	public void setStart(TextCursor startIn) {
		this.start.copyFrom(startIn);
	}

	/** Copies both ends from another range. */
	public void copyFrom(TextRange other) {
		this.start.copyFrom(other.start);
		this.end.copyFrom(other.end);
	}

	/** Returns a new range of the same length, anchored at the start cursor's node. */
	public TextRange collapseToStart() {
		// wid is the difference of absolute positions; for example, start offset 4 and wid 6 give
		// offsets 4 and 10 in the start node.
		int wid = this.start.computeDistance(this.end);
		return new TextRange(this.start.getNode(), this.start.getOffset(), wid + this.start.getOffset());
	}

	/** Set end only. */
	public void setEnd(TextCursor endIn) {
		this.end.copyFrom(endIn);
	}

	/** Gets the start position. */
	public TextCursor getStart() {
		return this.start;
	}

	/** Gets the end position. */
	public TextCursor getEnd() {
		return this.end;
	}

	/** Whether the range is empty. */
	public boolean isCollapsed() {
		// Compares absolute positions, so ends in different nodes at the same position count as
		// empty.
		return this.start.distanceTo(this.end) == 0;
	}

	/**
	 * Deallocate cached objects in the cursors used for this range. Does not
	 * set the cursors to deallocated state.
	 */
	public BaseValue clear() {
		this.start.release();
		this.end.release();
		return this;
	}

	@Override
	public void dispose() {
		// After dispose both ends are null and the range cannot be used again.
		if (this.start != null) {
			this.start.free();
			this.start = null;
		}
		if (this.end != null) {
			this.end.free();
			this.end = null;
		}
	}

	public TextCursor getStartCursor() {
		return getStart();
	}

	public TextCursor getEndCursor() {
		return getEnd();
	}

	/** Puts this range where the other one is. */
	public void setRange(TextRange other) {
		setStart(other.getStart());
		setEnd(other.getEnd());
	}
}
