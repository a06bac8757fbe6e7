/*
 * Formula token holding a start and end row as two chars, read and written in that order;
 * evaluating it always gives the error text for code 23.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class RowSpanOperator extends FormulaNode
{
	// fields
	protected char startRow = 1;
	/**
	 * endRow starts at 0 and startRow at 1, so until readState runs the start exceeds the end.
	 */
	protected char endRow = 0;

	// constructors
	public RowSpanOperator(int targetTokenType)
	{
		super(targetTokenType);
	}

	public char getStartRow()
	{
		return startRow;
	}

	@SuppressWarnings("unused")
	@Override
	public MutableString evaluate(BorderWalker borderWalker, Worksheet2 sheet, char rowIndex, char colIns)
	{
		MutableString result = ErrorValues.errorValueOf(23);

		if (result != null)
		{
			// Skipped when errorValueOf returns null, which is then returned as is.
			result.autorelease();
		}

		return result;
	}

	public void setStartRow(char value)
	{
		this.startRow = value;
	}

	@Override
	public boolean readState(RecordReader bq)
	{
		this.setStartRow(ArchiveCodec.charOf(bq));
		this.setEndRow(ArchiveCodec.charOf(bq));

		return true;
	}

	@Override
	public boolean checkState(BiffWriter br)
	{

		// Short-circuit: the endRow write is skipped if the startRow write fails.
		return ArchiveCodec.writeCharPair(br, this.getStartRow()) && ArchiveCodec.writeCharPair(br, this.getEndRow());
	}

	public char getEndRow()
	{
		return endRow;
	}

	public void setEndRow(char value)
	{
		this.endRow = value;
	}

	@SuppressWarnings("unused")
	@Override
	public void dispose()
	{
	}
}
