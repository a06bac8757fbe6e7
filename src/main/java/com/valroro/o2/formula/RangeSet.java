package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * The settings of an expression or blank/error rule: its formula texts (MutableString items, the
 * first one is the condition) and the stored formula they were read with.
 */
class RangeSet extends BaseValue
{
	protected NodeList items = null;
	protected FormulaBundle bundle = null;

	public RangeSet()
	{
	}

	/**
	 * Takes over items and bundle (either may be null).
	 */
	public RangeSet(NodeList items, FormulaBundle bundle)
	{
		this.items = items;
		this.bundle = bundle;
	}

	public NodeList getItems()
	{
		return items;
	}

	public FormulaBundle getBundle()
	{
		return bundle;
	}

	@Override
	public void releaseMembers()
	{
		ArchiveCodec.releaseChildren(items);
		if (items != null) {
			items.release();
			items = null;
		}
		if (bundle != null) {
			bundle.release();
			bundle = null;
		}
	}
}
