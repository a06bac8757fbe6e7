package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * The list overrides of a binary document (the PlfLfo of the table stream), as two parallel lists
 * with a shared index: keys holds a ListKey with the id of the list template each override
 * refers to, bodies the ListBody with that override's level entries (FormulaBlock items). The
 * lists own their items and release them in release.
 */
class ListDefinitions extends BaseValue
{
	public NodeList keys = ArchiveCodec.getDefaultState();
	public NodeList bodies = ArchiveCodec.getDefaultState();

	public ListDefinitions()
	{
	}

	@Override
	public void releaseChildren()
	{
		ArchiveCodec.releaseChildren(keys);
		ArchiveCodec.releaseChildren(bodies);
		keys.release();
		bodies.release();
	}
}
