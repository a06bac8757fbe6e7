/*
 * Formula token holding a start and end column as two chars that evaluates to null. It reads and
 * writes both chars in that order, and on an enabled move-cells action it shifts them together
 * unless overlaps reports a clash.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class MoveAwareOperator extends FormulaNode
{
	// fields
	protected char startCol = 0;
	protected char endCol = 0;

	// constructors
	public MoveAwareOperator(int name)
	{
		super(name);
	}

	public char getStartCol()
	{
		return startCol;
	}

	@SuppressWarnings("unused")
	@Override
	public MutableString evaluate(BorderWalker borderWalker, Worksheet2 sheet, char rowIndex, char colIns)
	{
		MutableString result = null;

		return result;
	}

	public void setStartCol(char value)
	{
		this.startCol = value;
	}

	@Override
	public boolean readState(RecordReader bq)
	{
		this.setStartCol(ArchiveCodec.charOf(bq));
		this.setEndCol(ArchiveCodec.charOf(bq));

		return true;
	}

	@Override
	public boolean checkState(BiffWriter br)
	{
		return ArchiveCodec.writeCharPair(br, this.getStartCol()) && ArchiveCodec.writeCharPair(br, this.getEndCol());
	}

	@Override
	public boolean acceptsAction(TextRange2 textRange2, char rowAdj, char colAdj)
	{
		ByteSink startHolder = null;
		ByteSink endHolder = null;
		if (textRange2.getEnabled() && textRange2.getContext() == Constants.XlsActionType._xls_action_move_cells)
		{

			// ByteSink holders let shiftBoth change both values in place before they are copied
			// back to the fields.
			startHolder = new ByteSink(this.getStartCol());
			endHolder = new ByteSink(this.getEndCol());

			// if shifted and no overlap then at least partly shifted...
			if (!textRange2.overlaps(endHolder.value(), startHolder.value()))
			{
				// The end value goes first in both overlaps and shiftBoth; the fields change only
				// when shiftBoth returns true.
				if (textRange2.shiftBoth(endHolder, startHolder))
				{

					this.setStartCol(startHolder.value());
					this.setEndCol(endHolder.value());
				}
			}
		}
		// The action is accepted even when nothing was shifted or an overlap was found.
		return true;
	}

	public char getEndCol()
	{
		return endCol;
	}

	public void setEndCol(char value)
	{
		this.endCol = value;
	}

	@SuppressWarnings("unused")
	@Override
	public void dispose()
	{
	}
}
