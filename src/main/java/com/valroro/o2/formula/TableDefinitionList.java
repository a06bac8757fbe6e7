package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The table styles a sheet engine has built (TableDefinition), looked up by style name so a
 * style shared by several tables is built once.
 */
class TableDefinitionList extends BaseValue
{
	protected NodeList definitions = ArchiveCodec.getDefaultState();

	public TableDefinitionList()
	{
	}

	/** The definition named name, null when none was added. */
	public TableDefinition find(MutableString name)
	{
		for (int i = 0, n = ArchiveCodec.countItems(definitions); i < n; ++i)
		{
			TableDefinition definition = (TableDefinition) ArchiveCodec.itemAt2(definitions, i);
			if (ArchiveCodec.isEqualValue(definition.getName(), name))
				return definition;
		}
		return null;
	}

	/** Takes over the caller's reference, as TableDefinition.addElement does. */
	public void add(TableDefinition definition)
	{
		ArchiveCodec.appendItem(definitions, definition, false);
	}

	@Override
	public void onRelease()
	{
		ArchiveCodec.releaseChildren(definitions);
		if (definitions != null)
		{
			definitions.release();
			definitions = null;
		}
	}
}
