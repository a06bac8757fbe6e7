/*
 * Container record that pairs a BuildAtom with a DiagramBuildFlagAtom; both are created in the
 * constructor and released in dispose. Reading and writing visit the children in that fixed order
 * and stop at the first false result, so the flag atom is skipped after the build atom fails.
 * getSize adds the build atom's getRecordVersion value and the flag atom's size to the base.
 */
package com.valroro.o2.formula;

class DiagramBuildRecord extends GroupShape
{
	
	public DiagramBuildRecord()
	{
		super((byte) 15, (char) 0, (char) PptConstants.RecordType.RT_DiagramBuild.getCode());
		this.dataRecord = new BuildAtom();
		this.flagRecord = new DiagramBuildFlagAtom();
	}
	
	@Override
	public void dispose()
	{
		if (this.dataRecord != null)
		{
			this.dataRecord.release();
			this.dataRecord = null;
		}
		if (this.flagRecord != null)
		{
			this.flagRecord.release();
			this.flagRecord = null;
		}
	}
	
	@Override
	public int getSize()
	{
		int result = super.getSize();
		result += this.dataRecord.getRecordVersion();
		result += this.flagRecord.getSize();
		return result;
	}
	
	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter context)
	{
		// The children go through readAtomChecked and writeAtomOptional rather than through their
		// plain readAtom and writeAtom.
		boolean b = this.dataRecord.readAtomChecked(reader, context);
		if (b) b = this.flagRecord.readAtomChecked(reader, context);
		return b;
	}
	
	@Override
	public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter context)
	{
		boolean b = this.dataRecord.writeAtomOptional(writer, context);
		if (b) b = this.flagRecord.writeAtomOptional(writer, context);
		return b;
	}

	public BuildAtom dataRecord = null;
	public DiagramBuildFlagAtom flagRecord = null;
}
