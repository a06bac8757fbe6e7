/*
 * Binds an XML element to a reference string held in a named attribute, or in the element's own
 * value when no name is given. resolveRef reads that string once and caches it. setRef writes a
 * new string to both the cache and the element. getResolver builds a FormulaText from the cached
 * string on first use, and refresh runs the resolver's removal pass, writing any changed source
 * back through setRef.
 */
package com.valroro.o2.formula;

class InputCell extends com.valroro.text.BaseValue {

	protected com.valroro.datetime.Element node = null;

	protected com.valroro.text.MutableString refName = null;

	protected com.valroro.text.MutableString refValue = null;

	protected FormulaText resolver = null;

	protected boolean relative = false;

	protected boolean resolved = false;

	public InputCell(com.valroro.datetime.Element node)
	{
		refName = null;
		refValue = null;
		this.node = node;
		resolver = null;
		relative = false;
		resolved = false;
	}

	public InputCell(com.valroro.datetime.Element node, com.valroro.text.MutableString refName)
	{
		// Keeps refName.copy() rather than the caller's object, and dispose later releases that
		// copy.
		this.refName = refName == null ? null : refName.copy();
		refValue = null;
		this.node = node;
		resolver = null;
		relative = false;
		resolved = false;
	}

	public InputCell(com.valroro.datetime.Element node, com.valroro.text.MutableString refName, boolean relative)
	{
		this.refName = refName == null ? null : refName.copy();
		refValue = null;
		this.node = node;
		resolver = null;
		this.relative = relative;
		resolved = false;
	}

	@Override
	public void dispose()
	{
		{
			if (refName != null)
			{
				refName.release();
				refName = null;
			}
		}
		{
			if (refValue != null)
			{
				refValue.release();
				refValue = null;
			}
		}
		{
			if (resolver != null)
			{
				resolver.release();
				resolver = null;
			}
		}
	}

	public com.valroro.datetime.Element getNode()
	{
		return node;
	}

	// without an attribute name the reference is the element's own value
	public com.valroro.text.MutableString resolveRef()
	{
		if (!resolved)
		{
			if (refName == null)
				refValue = node.getValue(true);
			else
				refValue = node.getAttributeValue(refName == null ? null : refName.toString());
			// Cached even when the read gives null, so a missing reference is not read again on
			// every call.
			resolved = true;
		}
		return refValue;
	}

	public void setRef(com.valroro.text.MutableString ref)
	{
		if (refValue != null)
		{
			refValue.release();
			refValue = null;
		}
		refValue = ref == null ? null : ref.copy();
		if (refName == null)
			node.setValue(refValue);
		else
			node.setAttribute(refName != null ? refName.toString() : null, refValue);
	}

	public FormulaText getResolver()
	{
		resolveRef();
		if (resolver == null)
			resolver = new FormulaText(refValue, relative);
		return resolver;
	}

	public boolean refresh(int col, int row, int flags, int fromTab, int toTab, int changeType, boolean drop, com.valroro.text.MutableString items)
	{
		resolveRef();
		if (!com.valroro.datetime.ArchiveCodec.isEmptyString(refValue))
		{
			getResolver();
			if (resolver.removeMatching(col, row, flags, fromTab, toTab, changeType, drop, items))
			{
				setRef(resolver.getSource());
				// Returns false only when removeMatching reported a change and tokens remain
				// afterwards; an empty reference or no change gives true.
				if (resolver.hasTokens())
					return false;
			}
		}
		return true;
	}

	public void clearRefName()
	{
		node.removeAttribute(refName == null ? null : refName.toString());
	}
}
