package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * A "w:bookmarkStart" in a paragraph's content: the bookmark's id and name, no text.
 */
class BookmarkStartCopy extends ContentNode {

	public int id = 0;
	public MutableString name = null;

	/** Keeps a duplicate of name; the caller still owns its argument. */
	public BookmarkStartCopy(Paragraph paragraph, int id, MutableString name) {
		super(paragraph);
		this.id = id;
		this.name = (name != null) ? (MutableString)name.duplicate() : null;
	}

	public int getId() {
		return id;
	}

	public MutableString getName() {
		return name;
	}

	/** The id as text, which is what the bookmark's end is matched by. */
	public MutableString getValue() {
		return new MutableString(String.valueOf(id));
	}

	@Override
	public void release() {
		if (name != null) {
			name.dispose();
			name = null;
		}
	}
}
