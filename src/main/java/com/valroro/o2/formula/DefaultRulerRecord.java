/*
 * Record whose body is a single RulerProperties block. Size is the base size plus the ruler's
 * size. Reading and writing hand the stream to the ruler with the context cast to ShapeContext,
 * and the ruler built in the constructor is released in dispose.
 */
package com.valroro.o2.formula;

class DefaultRulerRecord extends GroupShape
{
	public RulerProperties ruler = null;
	
	public DefaultRulerRecord()
	{
		super((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_DefaultRulerAtom.getCode());
		this.ruler = new RulerProperties();
	}

	@Override
	public void dispose()
	{
		if (this.ruler != null)
		{
			this.ruler.release();
			this.ruler = null;
		}
	}
	
	@Override
	public int getSize()
	{
		int result = super.getSize();
		result += this.ruler.getSize();
		return result;
	}
	
	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter context)
	{
		// Passing any other IdCounter type makes this cast throw ClassCastException.
		ShapeContext ctx = (ShapeContext) (context);
		return this.ruler.read(reader, ctx);
	}
	
	@Override
	public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter context)
	{
		ShapeContext ctx = (ShapeContext) (context);
		return this.ruler.write(writer, ctx);
	}
}
