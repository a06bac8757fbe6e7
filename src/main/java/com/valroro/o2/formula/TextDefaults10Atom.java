/*
 * Record wrapper around an owned TextDefaults10Props. The size adds the props' size to the base,
 * and read and write cast the context to ShapeContext and delegate.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TextDefaults10Atom extends GroupShape
{

	public TextDefaults10Props props = null;

	public TextDefaults10Atom()
	{
		super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TextDefaults10Atom.getCode());
		this.props = new TextDefaults10Props();
	}

	@Override
	public int getRecordVersion()
	{
		int size = 0;
		size += super.getRecordVersion();
		size += this.props.size();
		return size;
	}

	@Override
	public boolean readAtom(ByteArrayReader rIn, IdCounter rContext)
	{
		ShapeContext dg = (ShapeContext)rContext;
		return this.props.read(rIn, dg);
	}

	@Override
	public boolean writeAtom(BufferWriter rOut, IdCounter rContext)
	{
		ShapeContext dg = (ShapeContext)rContext;
		return this.props.write(rOut, dg);
	}

	@Override
	public void dispose()
	{
		// The null check lets dispose run again after props has been dropped.
		if (this.props != null)
		{
			this.props.release();
			this.props = null;
		}
	}
	
}
