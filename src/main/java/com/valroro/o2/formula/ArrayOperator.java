/*
 * Array-style formula token that keeps a header count and an optional ListOperand of ranges.
 * readState stores the header count, writeState builds a new list and lets it parse its ranges,
 * and checkState and verifyState write the count and the list back. Move-cells actions are passed
 * on to the list, and every instance reports itself as volatile.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ArrayOperator extends FormulaNode
{
	// fields
	protected int count = 0;
	protected ListOperand items = null;

	// constructors
	public ArrayOperator(int targetTokenType)
	{
		super(targetTokenType);
	}

	@Override
	public boolean isVolatile()
	{
		return true;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int value)
	{
		this.count = value;
	}

	public void setItems(ListOperand value)
	{
		this.items = value;
	}

	@Override
	public boolean readState(RecordReader bq)
	{
		this.setCount(ArchiveCodec.getHeaderCount(bq));

		return true;
	}

	@Override
	public boolean checkState(BiffWriter br)
	{
		return ArchiveCodec.matchesAt(br, this.getCount());
	}

	@Override
	public boolean acceptsAction(TextRange2 textRange2, char rowAdj, char colAdj)
	{
		boolean result = true;
		ListOperand listOperand = null;

		if (textRange2.getEnabled() && textRange2.getContext() == Constants.XlsActionType._xls_action_move_cells)
		{
			// delegate the action to list operand
			listOperand = this.getItems();
			// Without a list there is nothing to adjust, so the action is accepted.
			if (listOperand != null)
				result = listOperand.acceptsAction(textRange2, rowAdj, colAdj);
		}

		return result;
	}

	public ListOperand getItems()
	{
		return items;
	}

	@Override
	public boolean writeState(RecordReader bq)
	{
		ListOperand listOperand = null;
		boolean result = true;

		// The new list is stored before parsing, so items holds it even when readFrom fails
		// partway.
		listOperand = new ListOperand();
		this.setItems(listOperand);
		result = listOperand.readFrom(bq);

		return result;
	}

	@Override
	public boolean verifyState(BiffWriter br)
	{
		ListOperand listOperand = this.getItems();
		// A missing list writes nothing and counts as valid.
		return listOperand != null ? listOperand.validate(br) : true;
	}

	public void clearItems()
	{
		this.items = null;
	}

	@Override
	public void dispose()
	{
		this.clearItems();
	}
}
