/*
 * Reads and writes a container that holds two required atoms, an ExternalOleEmbedAtom and an
 * ExternalOleObjectAtom, followed by up to four optional records. A CString with instance 1 goes
 * to name, instance 2 to path and instance 3 to type, and a MetaFile record goes to metafile.
 * readAtom reads one header ahead to decide which optional record comes next, then steps back over
 * the last header it does not use. writeAtom writes whichever members are non-null in the same
 * fixed order.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalOleEmbedContainer extends GroupShape {

	public ExternalOleEmbedAtom embedAtom = null;
	public ExternalOleObjectAtom objectAtom = null;
	public DummyRecord name = null;
	public CStringAtom path = null;
	public PlaceholderRecord2 type = null;
	public MetaFileRecord metafile = null;

	////////////////////////////////////////////////////////////////////////////

	public ExternalOleEmbedContainer() {
		super((byte)0x0F, (char)0x00, (char)RecordType.RT_ExternalOleEmbed.getCode());
		this.embedAtom = new ExternalOleEmbedAtom();
		this.objectAtom = new ExternalOleObjectAtom();
		this.name = null;
		this.path = null;
		this.type = null;
		this.metafile = null;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		// The context must be a ShapeContext; any other IdCounter makes this cast throw
		// ClassCastException.
		ShapeContext sc = (ShapeContext)idc;
		boolean sr = true;
		boolean asr = true;
		asr = this.embedAtom.readAtomChecked(inData, sc) && asr;
		asr = asr && this.objectAtom.readAtomChecked(inData, sc);
		// One header object serves every look-ahead: after each optional record is read, the next
		// header is read into it, so the following check sees the new type and instance.
		BlankRecord blankRecord = new BlankRecord();
		if((asr && blankRecord.read(inData) && true) == false)
			asr = false;
		// Each check runs once, in fixed order, so the optional records must appear as name, path,
		// type, metafile. If an instance 2 header comes first, name is skipped and path is read;
		// an instance 1 header after it then matches no later check and is left for the caller.
		if(blankRecord.recordType == (char)RecordType.RT_CString.getCode() && blankRecord.instance == 1){
			this.name = new DummyRecord();
			// readAtom is called directly below, so setContext first gives the record the header
			// that has already been consumed.
			this.name.setContext(blankRecord);
			if((asr && name.readAtom(inData, sc) && true) == true){
				if((asr && blankRecord.read(inData) && true) == true)
					asr = true;
				else
					asr = false;
			}
			else
				asr = false;
		}
		if(blankRecord.recordType == (char)RecordType.RT_CString.getCode() && blankRecord.instance == 2){
			this.path = new CStringAtom();
			this.path.setContext(blankRecord);
			if((asr && path.readAtom(inData, sc) && true) == true){
				if((asr && blankRecord.read(inData) && true) == true)
					asr = true;
				else
					asr = false;
			}
			else
				asr = false;
		}
		if(blankRecord.recordType == (char)RecordType.RT_CString.getCode() && blankRecord.instance == 3){
			this.type = new PlaceholderRecord2();
			this.type.setContext(blankRecord);
			if((asr && type.readAtom(inData, sc) && true) == true){
				if((asr && blankRecord.read(inData) && true) == true)
					asr = true;
				else
					asr = false;
			}
			else
				asr = false;
		}
		if(blankRecord.recordType == (char)RecordType.RT_MetaFile.getCode()){
			this.metafile = new MetaFileRecord();
			this.metafile.setContext(blankRecord);
			if((asr && metafile.readAtom(inData, sc) && true) == false)
				asr = false;
			else if((asr && blankRecord.read(inData) && true) == false)
				asr = false;
		}
		// step back over the header read ahead, which belongs to the next record
		inData.rewind(BlankRecord.headerSize());
		if(blankRecord != null) blankRecord.release();
		sr = asr;
		return sr;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		boolean asr = true;
		asr = this.embedAtom.writeAtomOptional(outData, idc) && asr;
		asr = asr && this.objectAtom.writeAtomOptional(outData, idc);
		if(this.name != null)
			asr = asr && this.name.writeAtomOptional(outData, idc);
		if(this.path != null)
			asr = asr && this.path.writeAtomOptional(outData, idc);
		if(this.type != null)
			asr = asr && this.type.writeAtomOptional(outData, idc);
		if(this.metafile != null)
			asr = asr && this.metafile.writeAtomOptional(outData, idc);
		sr = asr;
		return sr;
	}

	@Override
	public void dispose(){
		if(embedAtom != null){
			embedAtom.release();
			embedAtom = null;
		}
		if(objectAtom != null){
			objectAtom.release();
			objectAtom = null;
		}
		if(name != null){
			name.release();
			name = null;
		}
		if(path != null){
			path.release();
			path = null;
		}
		if(type != null){
			type.release();
			type = null;
		}
		if(metafile != null){
			metafile.release();
			metafile = null;
		}
	}

}
