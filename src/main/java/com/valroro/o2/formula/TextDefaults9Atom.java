/*
 * Record holding paragraph defaults followed by character defaults, both owned. Its size is the
 * base plus both parts, and read and write handle the paragraph part first.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TextDefaults9Atom extends GroupShape
{

	public ParagraphProps paragraphProps = null;
	public CharacterProperties2 charProps = null;

	public TextDefaults9Atom()
	{
		super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TextDefaults9Atom.getCode());
		this.paragraphProps = new ParagraphProps();
		this.charProps = new CharacterProperties2();
	}

	@Override
	public int getRecordVersion()
	{
		int size = 0;
		size += super.getRecordVersion();
		size += this.paragraphProps.size();
		size += this.charProps.getSize();
		return size;
	}

	@Override
	public boolean readAtom(ByteArrayReader rIn, IdCounter rContext)
	{
		ShapeContext dg = (ShapeContext)rContext;

	    // Because of the &&, a failed paragraph read skips reading charProps.
	    return this.paragraphProps.read(rIn, dg) && this.charProps.read(rIn, dg);
	}

	@Override
	public boolean writeAtom(BufferWriter rOut, IdCounter rContext)
	{
		ShapeContext dg = (ShapeContext)rContext;

	    // Likewise, a failed paragraph write skips writing charProps.
	    return this.paragraphProps.write(rOut, dg) && this.charProps.write(rOut, dg);
	}

	@Override
	public void dispose()
	{
		if (this.paragraphProps != null)
		{
			this.paragraphProps.release();
			this.paragraphProps = null;
		}

		if (this.charProps != null)
		{
			this.charProps.release();
			this.charProps = null;
		}
	}
	
}
