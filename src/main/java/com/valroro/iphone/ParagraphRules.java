package com.valroro.iphone;

import com.valroro.o2.formula.Paragraph3;

/**
 * The pagination rules of a paragraph that decide whether it may be split across columns or pages.
 * They are the paragraph queries PageSpread locks a spread with (see EngineUtil): keeping all lines
 * together is the left-page lock, widow control the right-page lock that holds fewer than 2 lines.
 */
public class ParagraphRules {

	/** The paragraph keeps its lines together: a partial fit moves it whole to the next column. */
	public static boolean orphanControlOn(Paragraph3 paragraph) {
		return EngineUtil.isAlreadyVisited(paragraph);
	}

	/** Widow control (on by default): a paragraph that would leave a single line moves whole. */
	public static boolean widowControlOn(Paragraph3 paragraph) {
		return EngineUtil.isRootDepthProfile(paragraph);
	}
}
