package com.valroro.wordprocessor;

import com.valroro.o2.formula.TextCursor;

/**
 * Page questions the document view asks of the layout by text position.
 */
public final class PageUtils
{
	private PageUtils()
	{
	}

	/**
	 * The page that holds position starts a section (DocumentLayoutManager.startsSection: the first
	 * page, or a page whose section differs from the previous page's). False when no page holds it.
	 */
	public static boolean isSectionStart(DocumentLayoutManager layout, TextCursor position)
	{
		PageLayout page = position != null ? layout.findPage(position, false) : null;
		return page != null && layout.startsSection(page);
	}
}
