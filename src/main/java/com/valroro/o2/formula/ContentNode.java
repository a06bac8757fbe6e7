package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;

/**
 * A node of a DOCX paragraph's content tree (run, w:ins/w:del group, hyperlink container,
 * marker). It wraps its XML element (element) and knows the node that holds it (owner); paragraph
 * and container are the owner seen as a paragraph or as a run container.
 */
class ContentNode extends StyleEntry {

	public StyleEntry owner = null;
	public Paragraph paragraph = null;
	public RunContainer container = null;

	public ContentNode(StyleEntry owner) {
		setOwner(owner);
	}

	/**
	 * Re-points this node at a new holder; the paragraph is the holder itself or the paragraph of
	 * the holding node.
	 */
	public void setOwner(StyleEntry owner) {
		this.owner = owner;
		this.container = (owner instanceof RunContainer) ? (RunContainer)owner : null;
		if (owner instanceof Paragraph) {
			this.paragraph = (Paragraph)owner;
		} else if (owner instanceof ContentNode) {
			this.paragraph = ((ContentNode)owner).paragraph;
		} else {
			this.paragraph = null;
		}
	}

	/**
	 * Drops the link to the holder; the holder removes the node from its own lists.
	 */
	public void detach() {
		this.owner = null;
		this.paragraph = null;
		this.container = null;
	}

	/** Visible character count; markers have none. */
	public int getLength() {
		return 0;
	}

	public int getDepth() {
		return length();
	}

	public int length() {
		return getLength();
	}

	/** Character count including deleted content. */
	public int totalLength() {
		return length();
	}

	public boolean hasBreak() {
		return false;
	}

	/** Returns the position of child among this node's children, or -1. */
	public int indexOfChild(ContentNode child) {
		return -1;
	}

	public void insertChild(ContentNode child, int index) {}

	/**
	 * The content item (text, drawing, break, ...) covering offset within the node, with its start
	 * written to start; null past the end. Markers hold no items; Run, RunContainer and
	 * RevisionGroup find theirs.
	 */
	public ElementCursor findCursor(int offset, ByteBuf start) {
		return null;
	}

	/** The item at offset of the run that covers it (see findCursor); runStart is that run's start. */
	protected static ElementCursor findCursorIn(Run run, int runStart, int offset, ByteBuf start) {
		if (run == null) return null;
		ElementCursor item = run.getCursor(offset - runStart, start);
		if (item != null && start != null) start.setValue(start.get() + runStart);
		return item;
	}
}
