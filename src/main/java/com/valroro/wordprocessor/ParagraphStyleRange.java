package com.valroro.wordprocessor;

import com.valroro.iphone.BoundedRect;
import com.valroro.layout.Range;
import com.valroro.o2.formula.Paragraph3;

/**
 * A paragraph format recorded while a paragraph's text is collected (DocumentLayoutManager
 * .appendParagraph) and applied to range of the laid-out text afterwards. atParagraphStart says
 * the text begins at the paragraph's start, so first-line settings apply.
 */
public class ParagraphStyleRange {
	public Paragraph3 paragraph;
	public BoundedRect frame;
	public Range range;
	public boolean atParagraphStart;
}
