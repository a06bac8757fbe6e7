/*
 * Wraps a single RangeBounds record: reads and writes go straight to it, and getRecordVersion adds
 * its size to the superclass value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TextInteractiveInfoContainer
extends GroupShape
{
	public RangeBounds textInfo  = null;

	public TextInteractiveInfoContainer()                 // construct
		 /*-------------------------------*/
	{
		super((byte)0,(char)0,
			  (char)PptConstants.RecordType.RT_TextInteractiveInfoAtom.getCode());

		this.textInfo = new RangeBounds();
	}

	@Override
	public int getRecordVersion()
		 /*------------------------*/
	{
		// textInfo is null after dispose, so calling this afterwards throws a
		// NullPointerException.
		return (super.getRecordVersion() + this.textInfo.getSize());
	}

	@Override
	public boolean readAtom
		(ByteArrayReader input, IdCounter context)
		/*-----------------------------------------*/
	{
		// The context must be a ShapeContext; any other IdCounter throws a ClassCastException
		// here, and the same holds for writeAtom.
		ShapeContext dc = (ShapeContext)context;
		return this.textInfo.read(input,dc);
	}

	@Override
	public boolean writeAtom
		(BufferWriter output, IdCounter context)
		/*------------------------------------*/
	{
		ShapeContext dc = (ShapeContext)context;
		return this.textInfo.write(output,dc);
	}

	@Override
	public void dispose()
		 /*--------------------*/
	{
		if (this.textInfo != null)
		{
			this.textInfo.release();
			this.textInfo = null;
		}
	}
}
