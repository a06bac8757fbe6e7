/*
 * A fixed-size record node holding a row span, a column span, two flag bytes and two mode bytes.
 * readFields and writeFields move the eight fields through ArchiveCodec in one shared order, and
 * getLength reports the record's byte size.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class DataRecord extends Node {

	protected int startRow = 0;

	protected int endRow = 0;

	protected short startCol = 0;

	protected short endCol = 0;

	protected byte flagsA = 0;

	protected byte flagsB = 0;

	protected byte mode1;

	protected byte mode2;

	/**
	 * Other fields keep their declared zero initializers. mode1 and mode2 have none and are zeroed
	 * here.
	 */
	public DataRecord() {
		startRow = 0;
		mode1 = 0;
		mode2 = 0;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setFlagsA(byte flagsA) {
		this.flagsA = flagsA;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public void setStartCol(short startCol) {
		this.startCol = startCol;
	}

	/**
	 * Reads start row, end row, start column, end column, flagsA, flagsB, mode1 and mode2 in that
	 * order. writeFields uses the same order. Always returns true.
	 */
	public boolean readFields(RecordReader reader) {
		boolean returnVal = true;
		setStartRow(ArchiveCodec.countGroups(reader));
		setEndRow(ArchiveCodec.getRowCount(reader));
		setStartCol(ArchiveCodec.shortOf(reader));
		setEndCol(ArchiveCodec.shortOf(reader));
		setFlagsA(ArchiveCodec.readByte(reader));
		setFlagsB(ArchiveCodec.readByte(reader));
		setMode1(ArchiveCodec.readByte(reader));
		setMode2(ArchiveCodec.readByte(reader));
		return returnVal;
	}

	public boolean writeFields(BiffWriter writer) {
		boolean returnVal = true;
		// Each write runs only if the previous ones succeeded, so after the first failure nothing
		// more is written and false is returned.
		returnVal = returnVal && ArchiveCodec.writeIntToStream(writer, getStartRow());
		returnVal = returnVal && ArchiveCodec.isBlankAt(writer, getEndRow());
		returnVal = returnVal && ArchiveCodec.writeShort(writer, getStartCol());
		returnVal = returnVal && ArchiveCodec.writeShort(writer, getEndCol());
		returnVal = returnVal && ArchiveCodec.writeByte(writer, getFlagsA());
		returnVal = returnVal && ArchiveCodec.writeByte(writer, getFlagsB());
		returnVal = returnVal && ArchiveCodec.writeByte(writer, getMode1());
		returnVal = returnVal && ArchiveCodec.writeByte(writer, getMode2());
		return returnVal;
	}

	public int getEndRow() {
		return endRow;
	}

	public void setFlagsB(byte flagsB) {
		this.flagsB = flagsB;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public void setEndCol(short endCol) {
		this.endCol = endCol;
	}

	public void setMode1(byte mode1) {
		this.mode1 = mode1;
	}

	public short getStartCol() {
		return startCol;
	}

	public void setMode2(byte mode2) {
		this.mode2 = mode2;
	}

	public short getEndCol() {
		return endCol;
	}

	@Override
	public Node newInstance() {
		return new DataRecord();
	}

	@Override
	public int getLength() {
		// Must equal the sum of the field widths written in writeFields.
		return 16;
	}

	public byte getFlagsA() {
		return flagsA;
	}

	public byte getFlagsB() {
		return flagsB;
	}

	public byte getMode1() {
		return mode1;
	}

	public byte getMode2() {
		return mode2;
	}
}
