package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * A named range of the document text (a bookmark or a marked cell): its name and value, the
 * range from start to end, and the style, colour and node it is shown with. The name and value
 * are held as copies and released in dispose.
 */
public class Highlight extends BaseValue
{
	public MutableString name = null;
	public MutableString value = null;
	public int start = 0;
	public int end = 0;
	public int style = 0;
	public MutableString color = null;
	public BaseValue node = null;

	public void setName(MutableString name)
	{
		if (this.name != null)
			this.name.release();
		this.name = name != null ? name.copy() : null;
	}

	public void setValue(MutableString value)
	{
		if (this.value != null)
			this.value.release();
		this.value = value != null ? value.copy() : null;
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	public void setEnd(int end)
	{
		this.end = end;
	}

	public int getStart()
	{
		return start;
	}

	public int getEnd()
	{
		return end;
	}

	public int getStyle()
	{
		return style;
	}

	public MutableString getColor()
	{
		return color;
	}

	public BaseValue getNode()
	{
		return node;
	}

	@Override
	public void dispose()
	{
		if (name != null)
		{
			name.release();
			name = null;
		}
		if (value != null)
		{
			value.release();
			value = null;
		}
	}
}
