/*
 * Diff tree container record whose two children are created in the constructor and released in
 * dispose. Each child is read with readAtomChecked and written with writeAtomOptional; a false
 * result from the holder skips the flags record and is returned as the result.
 */
package com.valroro.o2.formula;

/**
 * Container holding a DiffDocumentHolder then a FlaggedRecord, read and written in that order.
 */
class DiffTreeRecord extends GroupShape
{
	
	public DiffTreeRecord()
	{
		super((byte) 15, (char) 0, (char) PptConstants.RecordType.RT_DiffTree10.getCode());
		this.treeDiff = new DiffDocumentHolder();
		this.treeFlags = new FlaggedRecord();
	}
	
	@Override
	public void dispose()
	{
		if (this.treeDiff != null)
		{
			this.treeDiff.release();
			this.treeDiff = null;
		}
		if (this.treeFlags != null)
		{
			this.treeFlags.release();
			this.treeFlags = null;
		}
	}
	
	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter context)
	{
		// Entering the holder through readAtomChecked leaves its headerGiven false, since readAtom
		// is the only method shown that sets it. The holder therefore reads its diff record with
		// readAtomChecked and clears any pending diffGiven.
		boolean b = this.treeDiff.readAtomChecked(reader, context);
		if (b) b = this.treeFlags.readAtomChecked(reader, context);
		return b;
	}
	
	@Override
	public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter context)
	{
		boolean b = this.treeDiff.writeAtomOptional(writer, context);
		if (b) b = this.treeFlags.writeAtomOptional(writer, context);
		return b;
	}

	public DiffDocumentHolder treeDiff = null;
	public FlaggedRecord treeFlags = null;
}
