package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * One Override entry of a package's content types: the part name and its content type, and the
 * element it was read from. A part's relationships use the same entry for their targets.
 */
class OverrideEntry extends BaseValue
{
	public MutableString partName = null;
	public MutableString contentType = null;
	public Element element = null;
	/** As a part's relationship: the target's URI and the path it resolves to. */
	public MutableString uri = null;
	public MutableString path = null;

	public OverrideEntry()
	{
	}

	/** A copy with its own strings; the element is shared. */
	@Override
	public BaseValue copy()
	{
		OverrideEntry c = (OverrideEntry) super.copy();
		c.partName = partName != null ? new MutableString(partName.toString()) : null;
		c.contentType = contentType != null ? new MutableString(contentType.toString()) : null;
		c.uri = uri != null ? new MutableString(uri.toString()) : null;
		c.path = path != null ? new MutableString(path.toString()) : null;
		return c;
	}

	public OverrideEntry cloneValue()
	{
		return (OverrideEntry) copy();
	}

	@Override
	public void onRelease()
	{
		if (partName != null)
		{
			partName.release();
			partName = null;
		}
		if (contentType != null)
		{
			contentType.release();
			contentType = null;
		}
		if (uri != null)
		{
			uri.release();
			uri = null;
		}
		if (path != null)
		{
			path.release();
			path = null;
		}
	}
}
