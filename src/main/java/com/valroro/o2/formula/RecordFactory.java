package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BytesValue;

/**
 * Row table of CharRunEntry cells, 12 bytes per row, starting dirty. lookupCell builds a fresh cell
 * on every call, and reads and writes pass false.
 */
class RecordFactory extends RowTable {

	public RecordFactory(int rowCount, int cellSize) {
		super(rowCount, cellSize);
		this.dirty = true;
		this.rowStride = 12;
	}

	@Override
	public int cellExtraSize(CharRunList fmt) {
		return ((CharRunEntry) fmt).sizeFor(false);
	}

	@Override
	public CharRunList lookupCell(int rowIndex, int colIndex) {
		return new CharRunEntry(rowIndex, colIndex);
	}

	@Override
	public CharRunList readCellAt(ByteArrayReader xio, BytesValue c_var, int rowIndex, int colIndex) {
		CharRunEntry tagValue = (CharRunEntry) lookupCell(rowIndex, colIndex);
		tagValue.readFrom(xio, c_var, false);
		return tagValue;
	}

	@Override
	public boolean writeCell(BufferWriter xio, CharRunList fmt) {
		return ((CharRunEntry) fmt).write(xio, false);
	}

	@Override
	public void release() {}

}
