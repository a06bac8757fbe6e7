package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BytesValue;

/**
 * Row table of CharRunCells, 12 bytes per row, starting dirty. lookupCell builds a fresh cell on
 * every call, and reads and writes pass false.
 */
class RecordFactory extends RowTable {

	public RecordFactory(int rowCount, int cellSize) {
		super(rowCount, cellSize);
		this.dirty = true;
		this.rowStride = 12;
	}

	@Override
	public int cellExtraSize(CharRunList fmt) {
		return ((CharRunCell) fmt).sizeFor(false);
	}

	@Override
	public CharRunList lookupCell(int rowIndex, int colIndex) {
		return new CharRunCell(rowIndex, colIndex);
	}

	@Override
	public CharRunList readCellAt(ByteArrayReader xio, BytesValue c_var, int rowIndex, int colIndex) {
		CharRunCell tagValue = (CharRunCell) lookupCell(rowIndex, colIndex);
		tagValue.readFrom(xio, c_var, false);
		return tagValue;
	}

	@Override
	public boolean writeCell(BufferWriter xio, CharRunList fmt) {
		return ((CharRunCell) fmt).matches(xio, false);
	}

	@Override
	public void release() {}

}
