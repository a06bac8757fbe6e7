package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.o2.formula.SheetEnums.TableStyleType;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * A named table style of the sheet engine: its elements (TableColumnDef), and the row and column
 * stripe sizes that build takes from the stripe elements (1 when a style has none).
 */
class TableDefinition extends BaseValue
{
	protected MutableString name;
	protected NodeList elements = ArchiveCodec.getDefaultState();
	protected int firstRowStripeSize = 1;
	protected int secondRowStripeSize = 1;
	protected int firstColumnStripeSize = 1;
	protected int secondColumnStripeSize = 1;

	public TableDefinition(MutableString name)
	{
		this.name = name;
	}

	public MutableString getName()
	{
		return name;
	}

	public NodeList getElements()
	{
		return elements;
	}

	public void addElement(TableColumnDef element)
	{
		ArchiveCodec.appendItem(elements, element, false);
	}

	/** Takes the stripe sizes from the stripe elements; call once the elements are added. */
	public void build()
	{
		for (int i = 0, n = ArchiveCodec.countItems(elements); i < n; ++i)
		{
			TableColumnDef element = (TableColumnDef) ArchiveCodec.itemAt2(elements, i);
			TableStyleType type = element.getType();
			if (type == TableStyleType._tst_firstRowStripe)
				firstRowStripeSize = element.getSize();
			else if (type == TableStyleType._tst_secondRowStripe)
				secondRowStripeSize = element.getSize();
			else if (type == TableStyleType._tst_firstColumnStripe)
				firstColumnStripeSize = element.getSize();
			else if (type == TableStyleType._tst_secondColumnStripe)
				secondColumnStripeSize = element.getSize();
		}
	}

	public int getFirstRowStripeSize()
	{
		return firstRowStripeSize;
	}

	public int getSecondRowStripeSize()
	{
		return secondRowStripeSize;
	}

	public int getFirstColumnStripeSize()
	{
		return firstColumnStripeSize;
	}

	public int getSecondColumnStripeSize()
	{
		return secondColumnStripeSize;
	}

	@Override
	public void onRelease()
	{
		if (name != null)
		{
			name.release();
			name = null;
		}
		ArchiveCodec.releaseChildren(elements);
		if (elements != null)
		{
			elements.release();
			elements = null;
		}
	}
}
