package com.valroro.o2.formula;

/**
 * A comment anchor in a paragraph's content; its id is the "w:id" of its element.
 */
class CommentRef extends ContentNode {

	public CommentRef(StyleEntry owner) {
		super(owner);
	}

	public int getId() {
		return element != null ? element.getIntAttribute(getLabel(), "id") : 0;
	}
}
