/*
 * Reads a hyperlink action atom followed by up to three optional CString records, told apart by
 * the instance field of their headers: 0 for the target, 1 for the blob and 3 for the extra
 * record. Each record that matches is read, and then the next header is fetched. Checks run in the
 * order 0, 1, 3, so a record out of that order is not picked up. The first header that matches
 * nothing is pushed back for the caller. writeAtom emits the optional records that are present in
 * the same order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ExternalHyperlinkContainer extends GroupShape
{

	// Fields
	public ExternalHyperlinkAtom	actionAtom;
	public ZeroByteSentinelRecord				linkTarget;
	public TableSeparatorRecord					linkBlob;
	public EmptyAtom				linkExtra;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public ExternalHyperlinkContainer()
	{
		super(((byte)0x0000000F), (char)0x00000000, (char)PptConstants.RecordType.RT_ExternalHyperlink.getCode());
		actionAtom = null;
		linkTarget = null;
		linkBlob = null;
		linkExtra = null;
		actionAtom = new ExternalHyperlinkAtom();
		// The three optional fields stay null unless readAtom finds their headers; writeAtom skips
		// null ones.
		linkTarget = null;
		linkBlob = null;
		linkExtra = null;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		ShapeContext shape = (ShapeContext)idCounter;
		boolean ok = true;
		ok = ok ? actionAtom.readAtomChecked(reader, shape) : false;
		BlankRecord header = new BlankRecord();
		ok = ok ? header.read(reader) : false;

		// Example: headers with instance 0 and then 3 fill linkTarget, fail the instance 1 check,
		// fill linkExtra, and leave the following header for the rewind.
		if (header.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && header.instance == 0)
		{
			linkTarget = new ZeroByteSentinelRecord();
			linkTarget.setContext(header);
			ok = ok ? linkTarget.readAtom(reader, shape) : false;
			ok = ok ? header.read(reader) : false;
		}

		if (header.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && header.instance == 1)
		{
			linkBlob = new TableSeparatorRecord();
			linkBlob.setContext(header);
			ok = ok ? linkBlob.readAtom(reader, shape) : false;
			ok = ok ? header.read(reader) : false;
		}

		if (header.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && header.instance == 3)
		{
			linkExtra = new EmptyAtom();
			linkExtra.setContext(header);
			ok = ok ? linkExtra.readAtom(reader, shape) : false;
			ok = ok ? header.read(reader) : false;
		}

		// Steps the reader back one header length so the unmatched header is read again by the
		// caller. This runs even when ok is false.
		reader.skip(-BlankRecord.headerSize());

		if (header != null)
			header.dispose();

		return ok;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		boolean result = true;
		boolean ok = true;
		ok = ok ? actionAtom.writeAtomOptional(writer, idCounter) : false;

		if (linkTarget != null)
		{
			ok = ok ? linkTarget.writeAtomOptional(writer, idCounter) : false;
		}

		if (linkBlob != null)
		{
			ok = ok ? linkBlob.writeAtomOptional(writer, idCounter) : false;
		}

		if (linkExtra != null)
		{
			result = !ok ? false : linkExtra.writeAtomOptional(writer, idCounter);
		}
		else
		{
			result = ok;
		}

		return result;
	}

	@Override
	public void release()
	{
		if (actionAtom != null)
		{
			actionAtom.dispose();
			actionAtom = null;
		}

		if (linkTarget != null)
		{
			linkTarget.dispose();
			linkTarget = null;
		}

		if (linkBlob != null)
		{
			linkBlob.dispose();
			linkBlob = null;
		}

		if (linkExtra != null)
		{
			linkExtra.dispose();
			linkExtra = null;
		}
	}
}
