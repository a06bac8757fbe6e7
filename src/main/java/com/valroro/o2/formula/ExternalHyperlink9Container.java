/*
 * Reads a hyperlink reference atom, an optional CString record and a flags atom, in that order.
 * Because the string is optional, readAtom reads the next record header itself into a BlankRecord
 * and uses it to decide whether a string follows. The header after that goes to the flags atom
 * through setContext. writeAtom emits the same sequence, leaving out the string when none was
 * read.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ExternalHyperlink9Container extends GroupShape
{

	// Fields
	public ExternalHyperlinkRefAtom		hyperlinkAtom;
	public BlankRecord2					hyperlinkString;
	public ExternalHyperlinkFlagsAtom	hyperlinkFlags;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public ExternalHyperlink9Container()
	{
		super(((byte)0x0000000F), (char)0x00000000, (char)PptConstants.RecordType.RT_ExternalHyperlink9.getCode());
		hyperlinkAtom = null;
		hyperlinkString = null;
		hyperlinkFlags = null;
		hyperlinkAtom = new ExternalHyperlinkRefAtom();
		// The string child exists only after a read finds an RT_CString header; until then
		// writeAtom omits it.
		hyperlinkString = null;
		hyperlinkFlags = new ExternalHyperlinkFlagsAtom();
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		boolean result = true;
		ShapeContext shape = (ShapeContext)idCounter;
		boolean ok = true;
		ok = ok ? hyperlinkAtom.readAtomChecked(reader, shape) : false;
		BlankRecord header = new BlankRecord();
		// The header is read by hand here, so children built from it are read with readAtom after
		// setContext rather than with readAtomChecked.
		ok = ok ? header.read(reader) : false;

		if (header.recordType == (char)PptConstants.RecordType.RT_CString.getCode())
		{
			hyperlinkString = new BlankRecord2();
			hyperlinkString.setContext(header);
			ok = ok ? hyperlinkString.readAtom(reader, shape) : false;
			ok = ok ? header.read(reader) : false;
		}

		// Whatever record follows is read as the flags atom without checking its type. No rewind
		// is needed because this atom consumes the header just read.
		hyperlinkFlags.setContext(header);
		// If an earlier step failed, the flags body is not read and the result is false.
		result = !ok ? false : hyperlinkFlags.readAtom(reader, shape);

		if (header != null)
			header.dispose();

		return result;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		boolean result = true;
		boolean ok = true;
		ok = ok ? hyperlinkAtom.writeAtomOptional(writer, idCounter) : false;

		if (hyperlinkString != null)
		{
			ok = ok ? hyperlinkString.writeAtomOptional(writer, idCounter) : false;
		}

		result = !ok ? false : hyperlinkFlags.writeAtomOptional(writer, idCounter);
		return result;
	}

	@Override
	public void release()
	{
		if (hyperlinkAtom != null)
		{
			hyperlinkAtom.dispose();
			hyperlinkAtom = null;
		}

		if (hyperlinkString != null)
		{
			hyperlinkString.dispose();
			hyperlinkString = null;
		}

		if (hyperlinkFlags != null)
		{
			hyperlinkFlags.dispose();
			hyperlinkFlags = null;
		}
	}
}
