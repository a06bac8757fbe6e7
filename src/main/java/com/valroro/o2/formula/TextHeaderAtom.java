/*
 * Holds the text type of a text header record. readAtom maps the code read from the stream to a
 * PptConstants.TextType, writeAtom writes that code back, and the type defaults to title.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TextHeaderAtom extends GroupShape {

	public PptConstants.TextType textType = PptConstants.TextType.Tx_TYPE_TITLE;

	public TextHeaderAtom() {
		super((byte) 0, (char) 0, (char) RecordType.RT_TextHeaderAtom.getCode());

		textType = PptConstants.TextType.Tx_TYPE_TITLE;
	}

	@Override
	public int getRecordVersion() {
		// Adds 4 to the base value for the text type field this atom carries.
		int size = super.getRecordVersion() + 4;

		return size;
	}

	@Override
	public boolean readAtom(ByteArrayReader stream, IdCounter context) {
		textType = PptConstants.TextType
				.fromCode(ArchiveCodec.getRowCount(stream));
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter stream, IdCounter context) {
		return ArchiveCodec.sliceValue(stream, textType.getCode());
	}

	/**
	 * There is nothing to release, since the atom holds only an enum value.
	 */
	@Override
	public void onRelease() {

	}
}
