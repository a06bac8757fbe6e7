package com.valroro.o2.events;

import com.valroro.eventbus.Event;

/**
 * Character format of the selection: font name and size, bold, italic and underline. A null field
 * is unchanged; shapeText applies the change to the text of the selected shape.
 */
public class FormatEvent extends Event<EventAction>
{
	public final String fontName;
	public final Integer fontSize;
	public final Boolean bold;
	public final Boolean italic;
	public final Boolean underline;
	public final Boolean shapeText;

	public FormatEvent(EventAction action, String fontName, Integer fontSize, Boolean bold, Boolean italic,
			Boolean underline, Boolean shapeText)
	{
		super(action);
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.shapeText = shapeText;
	}

	@Override
	public String toString()
	{
		StringBuilder b = createBuilder();
		if (fontName != null)
			b.append("::fontName=").append(fontName);
		if (fontSize != null)
			b.append("::fontSize=").append(fontSize);
		if (bold != null)
			b.append("::bold=").append(bold);
		if (italic != null)
			b.append("::italic=").append(italic);
		if (underline != null)
			b.append("::underline=").append(underline);
		return b.toString();
	}
}
