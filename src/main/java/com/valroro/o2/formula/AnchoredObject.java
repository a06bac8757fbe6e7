package com.valroro.o2.formula;

/**
 * A node of the word model's text that carries a drawing (its DrawingProps) at its position: the
 * layout places the drawing on the page that holds that position, at the frame the node's line is
 * laid out in. Making a floating drawing inline (DrawingProps.toInlineObject) gives one back.
 */
public interface AnchoredObject
{
	/** The node's position in the document text. */
	int getPosition();

	/** The drawing carried here. */
	DrawingProps getAnchor();
}
