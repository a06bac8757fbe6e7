/*
 * Reads a SlideViewInfoAtom, then an optional ViewInfoAtom2 and any run of GuideAtom records,
 * choosing each by peeking the next record header into a reused BlankRecord. The header that ends
 * the run is stepped back over so the caller sees it again. writeAtom emits the same children in
 * the same order, skipping the view info when absent.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class SlideViewInfoContainer2 extends GroupShape
{
	public SlideViewInfoAtom headerAtom = null;

	public ViewInfoAtom2 viewInfoAtom = null;

	/** Array of GuideAtom*. */
	public NodeList guides = null;

	public SlideViewInfoContainer2()
	{
		super((byte)15, (char)0, (char)PptConstants.RecordType.RT_SlideViewInfo.getCode());
		
		this.headerAtom = new SlideViewInfoAtom();
		this.viewInfoAtom = null;
		this.guides = ArchiveCodec.getDefaultState();
	}

	@Override
	public boolean readAtom(ByteArrayReader buffer, IdCounter context)
	{
		// A context that is not a ShapeContext throws ClassCastException here.
		ShapeContext ctx = (ShapeContext)context;
		boolean headerOk = this.headerAtom.readAtomChecked(buffer, ctx);
		BlankRecord r = new BlankRecord();
		boolean ok = headerOk && r.read(buffer);
		
		if(r.recordType == (char)PptConstants.RecordType.RT_ViewInfoAtom.getCode())
		{
			this.viewInfoAtom = new ViewInfoAtom2();
			this.viewInfoAtom.setContext(r);
			
			ok = ok && this.viewInfoAtom.readAtom(buffer, ctx) && r.read(buffer);
		}
		
		// A failed read leaves the header unchanged, so stop at the first failure.
		while(ok && r.recordType == (char)PptConstants.RecordType.RT_GuideAtom.getCode())
		{
			GuideAtom t = new GuideAtom();
			// Appended before its read, so a guide whose read fails stays in the list and is
			// written later.
			ArchiveCodec.appendItem(this.guides, t, false);
			t.setContext(r);
			
			ok = ok && t.readAtom(buffer, ctx) && r.read(buffer);
		}
		
		// The last r.read took a header that belongs to no child here; rewinding by one header
		// size leaves the reader on it.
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
		boolean ok = this.headerAtom.writeAtomOptional(output, context);
		
		if(this.viewInfoAtom != null)
		{
			ok = ok && this.viewInfoAtom.writeAtomOptional(output, context);
		}
		
		int len = ArchiveCodec.countItems((ArrayValue)this.guides);
		
		for(int i = 0; i < len; i++)
		{
			GuideAtom t = (GuideAtom)ArchiveCodec.itemAt2(this.guides, i);
			ok = ok && t.writeAtomOptional(output, context);
		}
		
		return ok;
	}

	@Override
	public void release()
	{
		if(this.headerAtom != null)
		{
			this.headerAtom.dispose();
			this.headerAtom = null;
		}
		
		if(this.viewInfoAtom != null)
		{
			this.viewInfoAtom.dispose();
			this.viewInfoAtom = null;
		}
		
		// Children are released before the list itself is disposed.
		ArchiveCodec.releaseChildren(this.guides);
		
		if(this.guides != null)
		{
			this.guides.dispose();
			this.guides = null;
		}
	}
}
