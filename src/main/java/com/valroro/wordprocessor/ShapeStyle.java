package com.valroro.wordprocessor;

/**
 * The look of an overlay drawn over text on a page (selection, search hit, tracked change, comment
 * range): its fill colour, its line colour and width, and where the line goes. A colour of 0 is not
 * drawn.
 */
public class ShapeStyle {
	public int fillColor;
	public int strokeColor;
	public float strokeWidth;
	public UnderlineStyle underline = UnderlineStyle._pvus_none;
}
