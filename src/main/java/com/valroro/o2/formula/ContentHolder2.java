/*
 * Wraps one FormatFlags: writeBytes hands bytes to its parse, and clear releases and nulls it, so
 * writeBytes must not follow clear.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/*
 * Holds a single FormatFlags
 */
class ContentHolder2 extends BaseValue
{
	public FormatFlags content;

	public ContentHolder2()
	{
		content = new FormatFlags();
	}

	public void writeBytes(byte[] bytes)
	{
		content.parse(bytes);
	}

	@Override
	public BaseValue clear()
	{
		if(content != null)
		{
			content.release();
			content = null;
		}
		return this;
	}
}
