/*
 * Record atom made of a required part followed by an optional part. Its size, read and write
 * include the optional part only when it is present. readAtom decides whether it is present from
 * how many bytes the first part consumed.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ConditionalFormatRule extends GroupShape {
	public TableSpacerRecord firstPart = null;
	public TableMarkerRecord optionalPart = null;

	public ConditionalFormatRule() {
		// Passes 15, 0 and the RT_ProgStringTag record type code to the base.
		super((byte) 15, (char) 0, (char) PptConstants.RecordType.RT_ProgStringTag.getCode());
		this.firstPart = new TableSpacerRecord();
		this.optionalPart = null;
	}
	@Override
	public int getRecordVersion() {
		int cRecVer = super.getRecordVersion();
		// The size is the base value plus the first part and, if present, the optional part.
		cRecVer += this.firstPart.getSize();
		if (this.optionalPart != null) cRecVer += this.optionalPart.getSize();
		return cRecVer;
	}
	@Override
	public boolean readAtom(ByteArrayReader stream, IdCounter ctx) {
		boolean cFlag = true;
		int cLimit = stream.position();
		boolean bFlag = (this.firstPart.readAtomChecked(stream, ctx));
		// the optional part follows only when the record has bytes left
		if ((stream.position() - cLimit) < this.shapeProps.length) {
			this.optionalPart = new TableMarkerRecord();
			// A failure in either part gives false.
			if (!(bFlag && this.optionalPart.readAtomChecked(stream, ctx))) cFlag = false;
		} else {
			cFlag = bFlag;
		}
		return cFlag;
	}
	@Override
	public boolean writeAtom(BufferWriter stream, IdCounter ctx) {
		boolean cFlag = true;
		boolean bFlag = (this.firstPart.writeAtomOptional(stream, ctx));
		if (this.optionalPart != null) {
			if (!(bFlag && this.optionalPart.writeAtomOptional(stream, ctx))) cFlag = false;
		} else {
			cFlag = bFlag;
		}
		return cFlag;
	}
	@Override
	public void dispose() {
		if (this.firstPart != null) {
			this.firstPart.release();
			this.firstPart = null;
		}
		if (this.optionalPart != null) {
			this.optionalPart.release();
			this.optionalPart = null;
		}
	}
}
