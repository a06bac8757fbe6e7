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
		// The container read this header ahead, so the next read starts at the body.
		this.diffGiven = true;
		return;
	}
	
	/** The record header read by the caller (SelectableRecord); readAtom reads on from there. */
	@Override
	public void setContext(ShapeGeometry ctx)
	{
		this.diffRecord.setContext(ctx);
	}
	
	/**
	 * Reads on after a header the caller already read: the whole diff header given by setDiff, or
	 * the record header given by setContext. The subclass's checked read runs without that header.
	 */
	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter context)
	{
		this.headerGiven = true;
		return readAtomChecked(reader, context);
	}
	
	@Override
	public boolean readAtomChecked(com.valroro.datetime.ByteArrayReader reader, IdCounter context)
	{
		boolean diffGiven = this.diffGiven, headerGiven = this.headerGiven;
		this.diffGiven = this.headerGiven = false;
		if (headerGiven && diffGiven)
			return true;
		return headerGiven ? this.diffRecord.readAtom(reader, context) : this.diffRecord.readAtomChecked(reader, context);
	}
	
	@Override
	public boolean writeAtomOptional(com.valroro.datetime.BufferWriter writer, IdCounter context)
	{
		return this.diffRecord.writeAtomOptional(writer, context);
	}
	
	public DocDiffRecord diffRecord = null;
	/** Set by setDiff, cleared by the next read: the diff header was copied from the container. */
	public boolean diffGiven = false;
	/** Set by readAtom, cleared by the next read: the caller read the record header. */
	public boolean headerGiven = false;
}
