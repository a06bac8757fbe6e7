/*
 * Formula token carrying a single error code byte: readState takes one byte from the record,
 * checkState writes that byte back, and evaluate turns it into error text through ErrorValues.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ErrorCodeOperator extends FormulaNode
{
	// fields
	protected byte code = 0;

	// constructors
	public ErrorCodeOperator(int targetTokenType)
	{
		super(targetTokenType);
	}

	public byte getCode()
	{
		return code;
	}

	@Override
	public MutableString evaluate(BorderWalker borderWalker, Worksheet2 sheet, char rowIndex, char colIns)
	{
		// When errorValueOf gives null the node evaluates to null; otherwise the text is
		// autoreleased before returning.
		MutableString result = ErrorValues.errorValueOf(this.getCode());

		if (result != null)
		{
			result.autorelease();
		}

		return result;
	}

	public void setCode(byte value)
	{
		this.code = value;
	}

	@Override
	public boolean readState(RecordReader br)
	{
		this.setCode(ArchiveCodec.readByte(br));

		return true;
	}

	@Override
	public boolean checkState(BiffWriter br)
	{
		return ArchiveCodec.writeByte(br, this.getCode());
	}

	@SuppressWarnings("unused")
	@Override
	public void dispose()
	{
	}
}
