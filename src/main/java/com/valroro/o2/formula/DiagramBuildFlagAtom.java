/*
 * Atom holding one build type code, TLDB_AsOneObject by default. readAtom reads an int with
 * countGroups and maps it through fromCode. writeAtom writes the code back with sliceValue, and
 * getSize adds four to the base size for it.
 */
package com.valroro.o2.formula;

class DiagramBuildFlagAtom extends GroupShape
{
	public DiagramBuildFlagAtom()
	{
		super((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_DiagramBuildAtom.getCode());
		this.flag = PptConstants.DiagramBuildType.TLDB_AsOneObject;
	}
	
	@Override
	public void dispose() {}
	
	@Override
	public int getSize()
	{
		int result = super.getSize();
		result += 4; // build type code
		return result;
	}
	
	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter context)
	{
		int code = com.valroro.datetime.ArchiveCodec.countGroups(reader);
		// Replaces the default set in the constructor with whatever fromCode returns for the
		// stored code.
		this.flag = PptConstants.DiagramBuildType.fromCode(code);
		return true;
	}
	
	@Override
	public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter context)
	{
		return com.valroro.datetime.ArchiveCodec.sliceValue(
			writer, this.flag.getCode());
	}

	public PptConstants.DiagramBuildType flag = PptConstants.DiagramBuildType.TLDB_AsOneObject;
}
