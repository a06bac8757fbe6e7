package com.valroro.o2.formula;

/**
 * A node of the word model's text that anchors a shape drawn on the page (not in the line). The
 * layout gives it a zero-width character at its position and hands it to the page it falls on.
 */
public interface ShapeAnchor
{
	/** The anchor's position in the document text. */
	int getPosition();
}
