package com.valroro.wordprocessor;

/**
 * How a view lays out its text: the word processor uses STANDARD (WORD_COMPATIBLE for .doc and .rtf
 * files), a slide's text SINGLE_PAGE and a spreadsheet's cells FIXED. The flags are read by the
 * line spacing and paragraph border code.
 */
public enum DocumentLayoutPolicy {
	STANDARD(true, true, true, false),
	WORD_COMPATIBLE(false, true, true, true),
	SINGLE_PAGE(true, false, false, false),
	FIXED(true, false, false, false);

	/** Line spacing scales both line extents (DocumentLayoutManager.applyLineSpacing). */
	public final boolean scaleLineSpacing;
	/** A paragraph border keeps its left side on the first inline box (BorderInfo); a continuation
	 * page keeps the space before at its top (LayoutUtils.shouldSuppressOrphan). */
	public final boolean spaceBeforeAtStart;
	/** A paragraph border keeps its right side on the last inline box (BorderInfo). */
	public final boolean spaceAfterAtEnd;
	/** The previous paragraph's trailing space is taken off the border's inset (BorderInfo). */
	public final boolean collapseSpacing;

	DocumentLayoutPolicy(boolean scaleLineSpacing, boolean spaceBeforeAtStart, boolean spaceAfterAtEnd,
			boolean collapseSpacing) {
		this.scaleLineSpacing = scaleLineSpacing;
		this.spaceBeforeAtStart = spaceBeforeAtStart;
		this.spaceAfterAtEnd = spaceAfterAtEnd;
		this.collapseSpacing = collapseSpacing;
	}
}
