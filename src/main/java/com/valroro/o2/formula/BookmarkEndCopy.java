package com.valroro.o2.formula;

/**
 * A "w:bookmarkEnd" in a paragraph's content: the id of the bookmark it closes, no text.
 */
class BookmarkEndCopy extends ContentNode {

	public int id = 0;

	public BookmarkEndCopy(Paragraph paragraph, int id) {
		super(paragraph);
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
