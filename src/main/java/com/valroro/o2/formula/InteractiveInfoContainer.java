/*
 * Reads and writes a container made of an InteractiveInfo record, optionally followed by a CString
 * record kept in textInfo. readAtom reads the info record, then peeks at the next header and
 * creates textInfo only when that header's type is CString. writeAtom writes the two children in
 * the same order. getRecordVersion adds the children's values to the superclass value, counting
 * textInfo only when present.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/*
	Interactive info container: an InteractiveInfo record, optionally
	followed by a CString record.
*/
class InteractiveInfoContainer
extends GroupShape
{
	public InteractiveInfo   shapeInfo  = null;
	public DefaultPlaceholderRecord  textInfo  = null;

	public InteractiveInfoContainer()
		 /*---------------------------*/
	{

		super((byte)15,(char)1,
			  (char)PptConstants.RecordType.RT_InteractiveInfo.getCode());

		this.shapeInfo = new InteractiveInfo();
		// textInfo stays null unless readAtom meets a CString header.
		this.textInfo = null;
	}

	@Override
	public int getRecordVersion()
		 /*------------------------*/
	{
		int size = super.getRecordVersion();
		size += this.shapeInfo.getRecordVersion();
		if (this.textInfo != null)
			size += this.textInfo.getRecordVersion();
		return size;
	}

	@Override
	public boolean readAtom
		(ByteArrayReader input, IdCounter context)
		/*----------------------------*/
	{
		boolean result = true;
		ShapeContext dc = (ShapeContext)context;
		// The header is read only if the info record was read successfully; good records whether
		// both steps worked.
		boolean info_good = this.shapeInfo.readAtomChecked(input,dc);
		boolean good = false;
		BlankRecord hdr = new BlankRecord();
		if (info_good && hdr.read(input))
			good = true;

		// A header of any other type belongs to whatever follows this container and is handed back
		// by the rewind below.
		if (hdr.recordType ==
			(char)PptConstants.RecordType.RT_CString.getCode())
		{
			this.textInfo = new DefaultPlaceholderRecord();
			this.textInfo.setContext(hdr);

			// After the string, one more header is read so that the rewind below undoes exactly
			// one header read in either branch.
			if (!good || !this.textInfo.readAtom(input,dc) ||
				!hdr.read(input))
			{
				result = false;
			}
		}
		else
			result = good;
		// Steps back over the last header, so the stream is left just past this container's
		// content.
		input.rewind(BlankRecord.headerSize());
		if (hdr != null)
			hdr.release();
		return result;
	}

	@Override
	public boolean writeAtom
		(BufferWriter output, IdCounter context)
		/*-----------------------------------*/
	{
		// textInfo is written only after shapeInfo succeeds; a failure of either returns false.
		if (this.shapeInfo.writeAtomOptional(output,context))
		{
			if (this.textInfo != null)
			{
				return this.textInfo.writeAtomOptional(output,context);
			}
			return true;
		}
		return false;
	}

	@Override
	public void dispose()
		/*---------------------*/
	{
		if (this.shapeInfo != null)
		{
			this.shapeInfo.release();
			this.shapeInfo = null;
		}
		if (this.textInfo != null)
		{
			this.textInfo.release();
			this.textInfo = null;
		}
	}
}
