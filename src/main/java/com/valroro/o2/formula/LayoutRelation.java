package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * One Relationship of a part's relationships: its Id, Type and Target, and the element it was
 * read from.
 */
class LayoutRelation extends BaseValue
{
	public MutableString id = null;
	public MutableString type = null;
	public MutableString target = null;
	public Element element = null;

	@Override
	public void onRelease()
	{
		if (id != null)
		{
			id.release();
			id = null;
		}
		if (type != null)
		{
			type.release();
			type = null;
		}
		if (target != null)
		{
			target.release();
			target = null;
		}
	}
}
