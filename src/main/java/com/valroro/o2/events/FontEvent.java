package com.valroro.o2.events;

import com.valroro.eventbus.Event;

/**
 * Carries text font parameters; any of them may be null.
 */
public class FontEvent extends Event<EventAction>
{
	/**
	 * Any field may be null. toString prints only non-null fields, skipping them independently.
	 */
	public final String faceName;
	public final Integer size;
	public final Boolean bold;
	public final Boolean italic;
	public final Boolean underline;
	/** Null leaves the scope to the text view; otherwise whether only the selection changes. */
	public final Boolean selectionOnly;
	/** The face name and size under the names the presentation view reads. */
	public final String fontName;
	public final Integer fontSize;

public FontEvent(EventAction action, String faceName, Integer size, Boolean bold,
    Boolean italic, Boolean underline, Boolean selectionOnly)
{
  super(action);
  this.faceName = faceName;
  this.size = size;
  this.bold = bold;
  this.italic = italic;
  this.underline = underline;
  this.selectionOnly = selectionOnly;
  this.fontName = faceName;
  this.fontSize = size;
}

@Override
public String toString()
{
	StringBuilder b = createBuilder();
	if (faceName!=null)
	{
		b.append("::faceName=").append(faceName);
	}
	if (size!=null)
	{
// Prints the plain integer, for example "::size=12".
b			.append("::size=")
			.append(size);

	}
	if (bold!=null)
	{
		b.append("::bold=").append(bold);
	}
	if (italic!=null)
	{
		b.append("::italic=").append(italic);
	}
	if (underline!=null)
	{
		b.append("::underline=").append(underline);
	}
	return b.toString();
}
	
}
