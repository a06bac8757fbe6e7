/*
 * Holds a retained MutableString, or null, and releases it when disposed, clearing the field.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

public class RefText extends ListHolder
{
	public RefText(MutableString s)
	{
		text = (s != null ? (MutableString)s.retain() : null);
	}

	@Override
	public void dispose()
	{
		if (text != null)
		{
			text.release();
			text = null;
		}
	}

	public MutableString text = null;
}
