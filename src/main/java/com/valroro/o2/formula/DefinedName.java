/*
 * Reads a defined name from its element on demand. The reference text, the name attribute and the
 * localSheetId attribute are each fetched on first access and cached. getRange builds a
 * FormulaText from the reference once. setReference stores a copy of the new text and writes it
 * back to the element.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class DefinedName
	extends BaseValue
{
	public FormulaText range;
	public Element element_;
	public MutableString reference;
	public int localSheetId;
	public boolean loaded;
	public MutableString name;

	public DefinedName(Element element)
	{
		range = null;
		reference = null;
		element_ = element;
		// -1 means the element has no localSheetId attribute, and it stays -1 after loading in
		// that case.
		localSheetId = -1;
		loaded = false;
		name = null;
	}

	public FormulaText getRange()
	{
		// This is the same lazy fetch as in getReference, so the range can be built without
		// calling that method first.
		if (reference == null)
		{
			reference = element_.getValue(true);
		}
		if (range == null)
		{
			range = new FormulaText(reference);
		}
		return range;
	}

	public void setReference(MutableString value)
	{
		if (reference != null)
		{
			reference.release();
			reference = null;
		}
		// A copy is stored so that the caller keeps its own string; the copy is then written to
		// the element's value.
		reference = (value != null ? value.copy() : null);
		element_.setValue(reference);
	}

	public MutableString getReference()
	{
		if (reference == null)
		{
			reference = element_.getValue(true);
		}
		return reference;
	}

	public int getLocalSheetId()
	{
		if (!loaded)
		{
			loaded = true;
			MutableString value = element_.getAttributeValue("localSheetId");
			if (value != null)
			{
				// For example, an attribute of "0" gives 0; the attribute string is released once
				// it has been converted.
				localSheetId = value.toInt();
				if (value != null)
				{
					value.release();
				}
			}
		}
		return localSheetId;
	}

	public MutableString getName()
	{
		if (name == null)
		{
			name = element_.getAttributeValue("name");
		}
		return name;
	}

	public Element getElement()
	{
		return element_;
	}

	@Override
	public void dispose()
	{
		if (range != null)
		{
			range.release();
			range = null;
		}
		if (reference != null)
		{
			reference.release();
			reference = null;
		}
		if (name != null)
		{
			name.release();
			name = null;
		}
	}
}
