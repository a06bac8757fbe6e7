/*
 * Formula token holding a start and end column as two chars, read and written in that order;
 * evaluating it always yields the error text for code 23.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ColumnSpanOperator extends FormulaNode
{
	// fields
	protected char startColumn = 1;
	/**
	 * startColumn begins at 1 and endColumn at 0, so a node never read from a record has a start
	 * greater than its end.
	 */
	protected char endColumn = 0;

	// constructors
	public ColumnSpanOperator(int targetTokenType)
	{
		super(targetTokenType);
	}

	public char getStartColumn()
	{
		return startColumn;
	}

	@SuppressWarnings("unused")
	@Override
	public MutableString evaluate(BorderWalker borderWalker, Worksheet2 sheet, char rowIndex, char colIns)
	{
		MutableString result = ErrorValues.errorValueOf(23);

		if (result != null)
		{
			// A null error value is returned without autorelease.
			result.autorelease();
		}

		return result;
	}

	public void setStartColumn(char startColumn)
	{
		this.startColumn = startColumn;
	}

	@Override
	public boolean readState(RecordReader bq)
	{
		this.setStartColumn(ArchiveCodec.charOf(bq));
		this.setEndColumn(ArchiveCodec.charOf(bq));

		return true;
	}

	@Override
	public boolean checkState(BiffWriter br)
	{
		// The && means endColumn is not written once the startColumn write fails.
		return ArchiveCodec.writeCharPair(br, this.getStartColumn()) && ArchiveCodec.writeCharPair(br, this.getEndColumn());
	}

	public char getEndColumn()
	{
		return endColumn;
	}

	public void setEndColumn(char value)
	{
		this.endColumn = value;
	}

	@SuppressWarnings("unused")
	@Override
	public void dispose()
	{
	}
}
