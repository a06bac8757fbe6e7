package com.valroro.o2.formula;

/**
 * All record I/O goes to the owned DocDiffRecord through the checked and optional entry points.
 */
class DiffDocumentHolder extends EmptyRecordHandler
{
	
	public DiffDocumentHolder()
	{
		this.diffRecord = new DocDiffRecord();
	}
	
	@Override
	public void dispose()
	{
		if (this.diffRecord != null)
		{
			this.diffRecord.release();
			this.diffRecord = null;
		}
	}
	
	public void setDiff(DocDiffRecord diff)
	{
		// Copies the fields of diff into the owned record. The caller's object is not kept.
		this.diffRecord.copyFrom(diff);
		return;
	}
	
	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter context)
	{
		// Plain readAtom always fails; readAtomChecked delegates instead.
		return false;
	}
	
	@Override
	public boolean readAtomChecked(com.valroro.datetime.ByteArrayReader reader, IdCounter context)
	{
		return this.diffRecord.readAtomChecked(reader, context);
	}
	
	@Override
	public boolean writeAtomOptional(com.valroro.datetime.BufferWriter writer, IdCounter context)
	{
		return this.diffRecord.writeAtomOptional(writer, context);
	}
	
	public DocDiffRecord diffRecord = null;
}
