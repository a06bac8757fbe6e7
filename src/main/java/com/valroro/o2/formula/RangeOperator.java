/*
 * Base for volatile formula tokens built on one SingleRangeRef, which does their reading, writing
 * and sliding on move-cells actions.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class RangeOperator extends FormulaNode
{
	// fields
	protected SingleRangeRef ref = new SingleRangeRef();

	// constructors
	public RangeOperator(int targetTokenType)
	{
		super(targetTokenType);
	}

	@Override
	public boolean isVolatile()
	{
		return true;
	}

	public SingleRangeRef getRef()
	{
		return this.ref;
	}

	@Override
	public boolean readState(RecordReader bq)
	{
		return this.getRef().readFrom(bq);
	}

	@Override
	public boolean checkState(BiffWriter br)
	{
		return this.getRef().writeTo(br);
	}

	@Override
	public boolean acceptsAction(TextRange2 textRange2, char rowAdj, char colAdj)
	{
		// Other actions, or a disabled range, are accepted unchanged.
		return textRange2.getEnabled() && textRange2.getContext() == Constants.XlsActionType._xls_action_move_cells ? this.getRef().slideWithKeys(textRange2, rowAdj, colAdj) : true;
	}

	public void clearRef()
	{
		// ColumnEndOperator and the other range subclasses override dispose with an empty body, so
		// this clearing does not run for them.
		this.ref = null;
	}

	@Override
	public void dispose()
	{
		this.clearRef();
	}
}
