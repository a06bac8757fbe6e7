/*
 * Reads two fixed atoms, a control atom and an OLE object atom, then a run of optional records
 * chosen by the next header: CString records with instance 1, 2 and 3, and finally a metafile
 * record. readAtom reads each header itself into a BlankRecord, gives a matching header to the new
 * child through setContext, and fetches the next header after each child. The unmatched header is
 * pushed back for the caller. writeAtom emits the fixed atoms and then every optional child
 * present, in the same order. release disposes all six children.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ExternalOleControlContainer extends GroupShape
{

	// Fields
	public ExternalOleControlAtom	controlAtom;
	public ExternalOleObjectAtom	controlInfo;
	public DummyRecord				controlProperties;
	public DefaultRecordBase		controlBinary;
	public PlaceholderRecord2		controlImage;
	public MetaFileRecord			metaFile;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public ExternalOleControlContainer()
	{
		super((byte)0x0000000F, (char)0x00000000, (char)PptConstants.RecordType.RT_ExternalOleControl.getCode());
		controlAtom = null;
		controlInfo = null;
		controlProperties = null;
		controlBinary = null;
		controlImage = null;
		metaFile = null;
		controlAtom = new ExternalOleControlAtom();
		controlInfo = new ExternalOleObjectAtom();
		// The four optional fields stay null until readAtom meets their headers, and writeAtom
		// skips the null ones.
		controlProperties = null;
		controlBinary = null;
		controlImage = null;
		metaFile = null;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		boolean result = true;
		ShapeContext shape = (ShapeContext)idCounter;
		boolean ok = true;
		ok = ok ? controlAtom.readAtomChecked(reader, shape) : false;
		ok = ok ? controlInfo.readAtomChecked(reader, shape) : false;
		BlankRecord header = new BlankRecord();
		// From here on, the order of the checks is the order the records must appear in. For
		// example, a CString with instance 1 that comes after one with instance 2 is not read.
		ok = ok ? header.read(reader) : false;

		if (header.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && header.instance == 1)
		{
			controlProperties = new DummyRecord();
			controlProperties.setContext(header);
			ok = ok ? controlProperties.readAtom(reader, shape) : false;
			ok = ok ? header.read(reader) : false;
		}

		if (header.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && header.instance == 2)
		{
			controlBinary = new DefaultRecordBase();
			controlBinary.setContext(header);
			ok = ok ? controlBinary.readAtom(reader, shape) : false;
			ok = ok ? header.read(reader) : false;
		}

		if (header.recordType == (char)PptConstants.RecordType.RT_CString.getCode() && header.instance == 3)
		{
			controlImage = new PlaceholderRecord2();
			controlImage.setContext(header);
			ok = ok ? controlImage.readAtom(reader, shape) : false;
			ok = ok ? header.read(reader) : false;
		}

		// Example: after a CString with instance 3, a metafile header fills metaFile, the header
		// after it is read, and that header is left for the rewind.
		if (header.recordType == (char)PptConstants.RecordType.RT_MetaFile.getCode())
		{
			metaFile = new MetaFileRecord();
			metaFile.setContext(header);
			ok = ok ? metaFile.readAtom(reader, shape) : false;
			ok = ok ? header.read(reader) : false;
			result = !ok ? false : true;
		}
		else
		{
			result = ok;
		}

		// The rewind runs on success and failure alike. It moves back one header length so the
		// reader sits on the first unmatched record.
		reader.skip(-BlankRecord.headerSize());

		if (header != null)
			header.dispose();

		return result;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		boolean result = true;
		boolean ok = true;
		ok = ok ? controlAtom.writeAtomOptional(writer, idCounter) : false;
		ok = ok ? controlInfo.writeAtomOptional(writer, idCounter) : false;

		if (controlProperties != null)
		{
			ok = ok ? controlProperties.writeAtomOptional(writer, idCounter) : false;
		}

		if (controlBinary != null)
		{
			ok = ok ? controlBinary.writeAtomOptional(writer, idCounter) : false;
		}

		if (controlImage != null)
		{
			ok = ok ? controlImage.writeAtomOptional(writer, idCounter) : false;
		}

		// result mirrors ok unless a metafile is present, in which case the metafile's write
		// result decides.
		if (metaFile != null)
		{
			result = !ok ? false : metaFile.writeAtomOptional(writer, idCounter);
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
		if (controlAtom != null)
		{
			controlAtom.dispose();
			controlAtom = null;
		}

		if (controlInfo != null)
		{
			controlInfo.dispose();
			controlInfo = null;
		}

		if (controlProperties != null)
		{
			controlProperties.dispose();
			controlProperties = null;
		}

		if (controlBinary != null)
		{
			controlBinary.dispose();
			controlBinary = null;
		}

		if (controlImage != null)
		{
			controlImage.dispose();
			controlImage = null;
		}

		if (metaFile != null)
		{
			metaFile.dispose();
			metaFile = null;
		}
	}
}
