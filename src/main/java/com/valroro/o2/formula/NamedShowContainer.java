/*
 * One named-show group record, made of a required NamedShowHeader and an optional
 * NamedShowSlidesAtom after it. readAtom reads the header, then peeks at the next record header
 * and reads a slides atom only when that type matches. writeAtom emits the children in the same
 * order, and getRecordVersion adds their values to its own. release frees and nulls both children,
 * so it must be the last call on the object.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class NamedShowContainer extends GroupShape
{
	public NamedShowHeader header = null;
	public NamedShowSlidesAtom slidesAtom = null;

	public NamedShowContainer()
	{
		super((byte)0xf, (char)0, (char)PptConstants.RecordType
			.RT_NamedShow.getCode());

		header = new NamedShowHeader();

		slidesAtom = null;
	}

	@Override
	public int getRecordVersion()
	{
		int rs = super.getRecordVersion() + header.getRecordVersion();

		if (slidesAtom != null)
		{
			rs += slidesAtom.getRecordVersion();
		}

		return rs;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter tag)
	{
		boolean result = true;

		ShapeContext shapeContext = (ShapeContext)tag;
		result = result && header.readAtomChecked(reader, shapeContext);

		BlankRecord tempAtom = new BlankRecord();

		result = result && tempAtom.read(reader);
		if (tempAtom.recordType == PptConstants
			.RecordType.RT_NamedShowSlidesAtom.getCode())
		{
			slidesAtom = new NamedShowSlidesAtom();
			slidesAtom.setContext(tempAtom);

			result = result && slidesAtom.readAtom(reader, shapeContext);
			result = result && tempAtom.read(reader);
		}

		// Steps back one record header, because the last header read did not belong to this
		// container and must be left for the next reader. Without a slides atom this is the peeked
		// header; with one it is the header read after it.
		reader.skip(-BlankRecord.headerSize());

		if (tempAtom != null)
		{
			tempAtom.release();
		}

		return result;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter tag)
	{
		boolean result = true;

		result = result && header.writeAtomOptional(writer, tag);
		if (slidesAtom != null)
		{
			result = result && slidesAtom.writeAtomOptional(writer, tag);
		}

		return result;
	}

	@Override
	public void release()
	{
		if (header != null)
		{
			header.release();
			header = null;
		}

		if (slidesAtom != null)
		{
			slidesAtom.release();
			slidesAtom = null;
		}
	}
}
