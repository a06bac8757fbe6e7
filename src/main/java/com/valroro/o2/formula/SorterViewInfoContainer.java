/*
 * Reads an optional ViewInfoAtom: it peeks one record header, reads the atom only when the type is
 * RT_ViewInfoAtom, then steps back one header so the unconsumed header stays for the caller.
 * writeAtom writes the atom only when present, and otherwise writes nothing and returns true.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SorterViewInfoContainer extends GroupShape
{
	public ViewInfoAtom sorterInfo = null;

	public SorterViewInfoContainer()
	{
		super((byte) 15, (char) 1, (char)PptConstants.RecordType.RT_SorterViewInfo.getCode());
		
		this.sorterInfo = null;
	}

	@Override
	public boolean readAtom(ByteArrayReader buffer, IdCounter context)
	{
		ShapeContext shapeCtx = (ShapeContext)context;
		BlankRecord r = new BlankRecord();
		boolean ok = r.read(buffer);
		
		if(r.recordType == (char)PptConstants.RecordType.RT_ViewInfoAtom.getCode())
		{
			this.sorterInfo = new ViewInfoAtom();
			this.sorterInfo.setContext(r);
			
			ok = ok && this.sorterInfo.readAtom(buffer, shapeCtx) && r.read(buffer);
		}
		
		// After either branch the last header read is unconsumed, so one header size is always
		// rewound.
		buffer.rewind(BlankRecord.headerSize());
		
		if(r != null)
		{
			r.dispose();
		}
		
		return ok;
	}

	@Override
	public boolean writeAtom(BufferWriter output, IdCounter context)
	{
		boolean ok = true;
		
		if(this.sorterInfo != null)
		{
			ok = this.sorterInfo.writeAtomOptional(output, context);
		}
		
		return ok;
	}

	@Override
	public void release()
	{
		if(this.sorterInfo != null)
		{
			this.sorterInfo.dispose();
			this.sorterInfo = null;
		}
		
	}
}
