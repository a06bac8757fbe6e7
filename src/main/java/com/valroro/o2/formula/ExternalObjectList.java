/*
 * Reads and writes a list container: a leading ExternalObjectListAtom followed by any number of
 * ExternalObjectListEntry records held in entries. readAtom keeps reading entries until the record
 * length is used up or a read fails. writeAtom writes the list atom and then each entry in list
 * order, and stops writing once one write fails.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

////////////////////////////////////////////////////////////////////////////////

class ExternalObjectList extends GroupShape {

	public ExternalObjectListAtom listAtom = null;
	public NodeList entries = null;

	////////////////////////////////////////////////////////////////////////////

	public ExternalObjectList() {
		super((byte)0x0F, (char)0x00, (char)RecordType.RT_ExternalObjectList.getCode());
		this.listAtom = new ExternalObjectListAtom();
		this.entries = ArchiveCodec.getDefaultState();
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		boolean sr = true;
		sr = this.listAtom.readAtomChecked(inData, idc) && sr;
		ExternalObjectListEntry eole;
		int posBegin;
		// remaining bytes after the leading list atom
		int cl = this.shapeProps.length - 12;
		// Each pass subtracts the bytes the entry consumed. With a length of 52, cl starts at 40;
		// an entry of 24 bytes leaves 16, and a following entry of 16 bytes leaves 0, which ends
		// the loop.
		for(; sr && cl > 0; cl -= inData.getPosition() - posBegin){
			eole = new ExternalObjectListEntry();
			// The entry is appended before it is read, so an entry that fails partway is still in
			// the list and dispose releases it with the others.
			ArchiveCodec.appendItem(this.entries, eole, false);
			posBegin = inData.getPosition();
			sr = eole.readAtomChecked(inData, idc) && sr;
		}
		return sr;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		sr = this.listAtom.writeAtomOptional(outData, idc) && sr;
		ExternalObjectListEntry eole;
		// The objectCount in listAtom is written as stored; it is not recomputed from this count.
		int cl = ArchiveCodec.countItems((ArrayValue)this.entries);
		for(int ci = 0; ci < cl; ci++){
			eole = (ExternalObjectListEntry)ArchiveCodec.itemAt(this.entries, ci);
			sr = sr && eole.writeAtomOptional(outData, idc);
		}
		return sr;
	}

	@Override
	public void dispose(){
		if(listAtom != null){
			listAtom.release();
			listAtom = null;
		}
		ArchiveCodec.releaseChildren(entries);
		if(entries != null){
			entries.release();
			entries = null;
		}
	}

}
