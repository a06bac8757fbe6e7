/*
 * Diff record with a fixed body layout: a BlankRecord header, one flag byte, three padding bytes
 * and a kind code. readAtom and writeAtom follow that layout in the same order, and getSize counts
 * it as the BlankRecord header size plus 8. copyFrom takes the base state, the blank record and
 * both fields from another DocDiffRecord, which is how DiffDocumentHolder.setDiff fills this
 * record.
 */
package com.valroro.o2.formula;

class DocDiffRecord extends GroupShape
{
	
	public DocDiffRecord()
	{
		super((byte) 15, (char) 0, (char) PptConstants.RecordType.RT_Diff10.getCode());
		this.docDiff = new BlankRecord();
		this.diffFlag = 0;
		this.diffKind = PptConstants.DiffType.Diff_DocDiff;
	}
	
	@Override
	public void dispose()
	{
		if (this.docDiff != null)
		{
			this.docDiff.release();
			this.docDiff = null;
		}
	}
	
	@Override
	public int getSize()
	{
		int result = super.getSize();
		result += BlankRecord.headerSize();
		// Flag byte, three padding bytes and four for the kind code: 1 + 1 + 1 + 1 + 4 = 8.
		result += 1;
		result += 1;
		result += 1;
		result += 1;
		result += 4;
		return result;
	}
	
	@Override
	public void copyFrom(GroupShape source)
	{
		super.copyFrom(source);
		// Any other GroupShape subclass makes this cast throw ClassCastException.
		DocDiffRecord value = (DocDiffRecord) source;
		this.docDiff.copyFrom(value.docDiff);
		this.diffFlag = value.diffFlag;
		this.diffKind = value.diffKind;
		return;
	}
	
	@Override
	public boolean readAtom(com.valroro.datetime.ByteArrayReader reader, IdCounter context)
	{
		// Only the BlankRecord result is returned; the fields after it are read regardless.
		boolean b = this.docDiff.read(reader);
		this.diffFlag = com.valroro.datetime.ArchiveCodec.readByte(reader);
		// The three padding bytes are skipped here, and writeAtom writes them as zeros.
		reader.skip(3);
		int code = com.valroro.datetime.ArchiveCodec.countGroups(reader);
		this.diffKind = PptConstants.DiffType.fromCode(code);
		return b;
	}
	
	@Override
	public boolean writeAtom(com.valroro.datetime.BufferWriter writer, IdCounter context)
	{
		boolean b = this.docDiff.write(writer);
		if (b) b = com.valroro.datetime.ArchiveCodec.writeByte(writer, this.diffFlag);
		if (b) b = com.valroro.datetime.ArchiveCodec.writeByte(writer, (byte) 0);
		if (b) b = com.valroro.datetime.ArchiveCodec.writeByte(writer, (byte) 0);
		if (b) b = com.valroro.datetime.ArchiveCodec.writeByte(writer, (byte) 0);
		// Each write after a failed one is skipped, so b reports the first failure.
		if (b) b = com.valroro.datetime.ArchiveCodec.sliceValue(writer, this.diffKind.getCode());
		return b;
	}


	public BlankRecord docDiff = null;
	public byte diffFlag = 0;
	public PptConstants.DiffType diffKind = PptConstants.DiffType.Diff_DocDiff;
}
