package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * A range reference stored in the sheet XML, either in an attribute of an element (a table's or
 * a column's "ref", a data table's "r") or as the element's text. The resolver splits it into its
 * range tokens; refresh moves them with a block of cells and writes the new text back.
 */
class SheetRef extends BaseValue
{
	protected Element node = null;
	protected MutableString attribute = null;
	protected FormulaText resolver = null;

	/** The reference is the element's text. */
	public SheetRef(Element node)
	{
		this.node = node;
	}

	/** The reference is the value of the element's attribute. */
	public SheetRef(Element node, MutableString attribute)
	{
		this.node = node;
		this.attribute = attribute;
	}

	public Element getNode()
	{
		return node;
	}

	private MutableString readText()
	{
		if (node == null)
			return null;
		return attribute != null ? node.getAttributeValue(attribute.toString()) : node.getValue(true);
	}

	/** The range tokens of the reference, or null when there is no reference text. */
	public FormulaText getResolver()
	{
		if (resolver == null)
		{
			MutableString text = readText();
			if (text != null)
				resolver = new FormulaText(text, true);
		}
		return resolver;
	}

	/**
	 * Moves the references that fall in the block by the deltas (FormulaText.removeMatching) and,
	 * when any changed, stores the new text in the element. Returns whether the reference changed.
	 */
	public boolean refresh(int left, int top, int right, int bottom, int deltaRows, int deltaCols, boolean noRefEquiv, MutableString sheet)
	{
		FormulaText r = getResolver();
		if (r == null)
			return false;
		boolean changed = r.removeMatching(left, top, right, bottom, deltaRows, deltaCols, noRefEquiv, sheet);
		if (changed)
		{
			MutableString text = r.getSource();
			if (attribute != null)
				node.setAttribute(attribute.toString(), text);
			else
				node.setValue(text);
		}
		return changed;
	}

	@Override
	public void onRelease()
	{
		if (resolver != null)
		{
			resolver.release();
			resolver = null;
		}
	}
}
