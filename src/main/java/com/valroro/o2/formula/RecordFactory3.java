/*
 * A RowTable whose cells are ConditionalRecord objects. A new cell is built from its row and
 * column, and a read fills a fresh cell's body from the reader. Cells are written through
 * writeBody and sized by getSize. Each override casts to ConditionalRecord, so a cell of another
 * type throws ClassCastException.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BytesValue;

class RecordFactory3 extends RowTable {
    public RecordFactory3(int rowCount, int columnCount) {
        super(rowCount, columnCount);
    }

    @Override
    public int cellExtraSize(CharRunList cell) {
        return ((ConditionalRecord) (cell)).getSize();
    }

    @Override
    public CharRunList lookupCell(int row, int column) {
        return new ConditionalRecord(row, column);
    }

    @Override
    public CharRunList readCellAt(ByteArrayReader reader, BytesValue bytes, int row, int column) {
        ConditionalRecord cell = ((ConditionalRecord) (lookupCell(row, column)));
        cell.readBody(reader);
        return cell;
    }

    @Override
    public boolean writeCell(BufferWriter writer, CharRunList cell) {
        return ((ConditionalRecord) (cell)).writeBody(writer);
    }

    @Override
    public void release() {
    }
}
