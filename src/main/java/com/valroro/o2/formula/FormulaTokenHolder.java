/*
 * Holds a Guid, created with the object, and an optional token byte array; dispose releases the
 * Guid and drops the array reference, leaving both fields null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.Guid;
import com.valroro.text.BaseValue;

class FormulaTokenHolder
extends BaseValue
{
	public Guid expression = null;
	public byte[] tokenData = null;

	public FormulaTokenHolder()
		/*------------------------------------*/
	{

		this.expression = new Guid();
		this.tokenData = null;
	}

	public int getLength()
		 /*------------------*/
	{
		return 0;
	}

	public boolean evaluate (ByteArrayReader input)
		/*------------------------------------*/
	{
		return true;
	}

	public boolean evaluate (BufferWriter output)
		/*-------------------------------------*/
	{
		return true;
	}

	@Override
	public void dispose()
		/*---------------------*/
	{
		if (this.expression != null)
		{
			this.expression.release();
			this.expression = null;
		}
		this.tokenData = null;
	}
}
