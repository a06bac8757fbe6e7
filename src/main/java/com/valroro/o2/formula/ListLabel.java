package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * The label a list paragraph is drawn with: its bullet or number text, and the character format of
 * that text (null when the label takes the format of the paragraph's first run).
 */
public class ListLabel
{
	private final MutableString text;
	private final CharacterProps style;

	public ListLabel(MutableString text, CharacterProps style)
	{
		this.text = text;
		this.style = style;
	}

	public MutableString getText()
	{
		return text;
	}

	public CharacterProps getStyle()
	{
		return style;
	}
}
