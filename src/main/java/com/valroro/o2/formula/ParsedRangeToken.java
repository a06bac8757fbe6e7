/*
 * Value holding a row count, two delimiter chars, a first and last column, and two node lists for
 * the first and last cell. It has type 0. Its accepts and acceptsWriter methods report success
 * without touching the stream, so these fields are only set and read elsewhere. dispose releases
 * each list's children before the list itself.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ArchiveCodec;

class ParsedRangeToken extends BaseValue {
	public int rowCount = 0;
	public NodeList firstCell = null;
	public char firstDelimiter = 0;
	public char secondDelimiter = 0;
	public int firstColumn = 0;
	public int lastColumn = 0;
	public NodeList lastCell = null;
	
	public ParsedRangeToken() {
		super();
		this.rowCount = 0;
		this.firstCell = ArchiveCodec.getDefaultState();
		this.firstDelimiter = 0;
		this.secondDelimiter = 0;
		this.firstColumn = 0;
		this.lastColumn = 0;
		this.lastCell = ArchiveCodec.getDefaultState();
	}
	public int getType() {
		return 0;
	}
	/**
	 * Always true; the stream is not read.
	 */
	public boolean accepts(ByteArrayReader stream) {
		boolean cFlag = true;
		return cFlag;
	}
	public boolean acceptsWriter(BufferWriter stream) {
		boolean cFlag = true;
		return cFlag;
	}
	@Override
	public void dispose() {
		ArchiveCodec.releaseChildren(this.firstCell);
		if (this.firstCell != null) {
			this.firstCell.release();
			this.firstCell = null;
		}
		ArchiveCodec.releaseChildren(this.lastCell);
		if (this.lastCell != null) {
			this.lastCell.release();
			this.lastCell = null;
		}
	}
}
