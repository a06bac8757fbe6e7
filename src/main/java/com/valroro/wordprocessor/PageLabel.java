/*
 * Holds a section with its text flow, bounds, hidden flag and a page label computed once in the
 * constructor.
 */
package com.valroro.wordprocessor;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.layout.TextFlow;
import com.valroro.o2.formula.Comment;
import com.valroro.o2.formula.DataCell;

public class PageLabel
{
	public Comment section;
	public TextFlow layoutInfo;
	public BoundedRect bounds;
	private String label;
	/** The note is laid out with the page's hidden notes (getOrAddHiddenImage) and takes no room. */
	private boolean hidden = false;

	public PageLabel(Comment section)
	{
		super();
		this.section = section;
		// The label is one-based: index 0 gives page 1, written with toRoman when the section
		// reports isNumeric, otherwise as plain digits.
		int page = this.section.getIndex() + 1;
		label = isNumeric() ? GraphicsUtils.toRoman(page) : Integer.toString(page);
	}

	public String getLabel()
	{
		return label;
	}

	public void setBounds(BoundedRect bounds)
	{
		this.bounds = bounds;
	}

	public DataCell getContent()
	{
		DataCell content = section.getBody(false);
		return content;
	}

	public BoundedRect getBounds()
	{
		return bounds;
	}

	public boolean isNumeric()
	{
		return section.isNumeric();
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
}
