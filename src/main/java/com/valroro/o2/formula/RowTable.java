/*
 * A table of row cells (CharRunList items), each with an optional fixed-size block of row data,
 * stored in a 512-byte block. The block starts with rows + 1 four-byte offsets, then a flag byte
 * and rowStride data bytes for each row, and its last byte holds the row count. A nonzero flag
 * times two is the position, from the block start, of that row's cell content. A cell equal to an
 * earlier one reuses its flag, so its content is stored only once. readRows and validate read and
 * write this layout, computeSize estimates its size, and insertRow and removeRow keep rowData in
 * step with cells.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.BufferWriter;
import com.valroro.text.ArrayValue;
import com.valroro.text.BytesValue;
import com.valroro.text.KeyHolder;
import com.valroro.text.MathUtil;
import com.valroro.text.NodeList;
import com.valroro.text.ByteBuf;

class RowTable extends Cell {
    /**
     * When true, cells whose runs are empty are still sized and stored; when false they get flag
     * 0.
     */
    public boolean dirty = false;
    public int rowCount = 0;
    public int columnCount = 0;
    public NodeList cells = null;
    /**
     * The number of data bytes kept for each row; 0 means rows carry no data and rowData stays
     * unused.
     */
    public int rowStride = 0;
    public int rowOffset = 0;
    public byte[] rowData = null;
    /**
     * Kept equal to rowStride times the number of rows, except after removeRow, which shortens
     * only this length.
     */
    public int rowDataLength = 0;

    /**
     * A linear scan of the first count items using isEqualTo. Passing a cell's own index as count
     * finds only earlier duplicates, and a count of 0 always returns null.
     */
    public static CharRunList findCell(CharRunList target, ArrayValue items, int count) {
        for (int i = 0; i < count; ++i) {
            CharRunList cell = (CharRunList) ArchiveCodec.itemAt2(items, i);
            if (target.isEqualTo(cell)) {
                return cell;
            }
        }
        return null;
    }

    public int computeSize() {
        int result = 0;
        int rows = ArchiveCodec.countItems2((ArrayValue) cells);
        // Header bytes, rounded up to even. For example, 3 rows with a stride of 2 give 4 × 4 + 3
        // × 3 = 25, rounded up to 26.
        result += (4 * (rows + 1)) + ((1 + rowStride) * rows);
        if ((result % 2) != 0) {
            ++result;
        }
        int n = ArchiveCodec.countItems((ArrayValue) cells);
        boolean first = true;
        for (int i = 0; i < n; ++i) {
            CharRunList cell = (CharRunList) ArchiveCodec.itemAt2(cells, i);
            // Only the first of a set of equal cells adds its content size, which matches validate
            // storing it once.
            if ((dirty || (!ArchiveCodec.isEmptyElements((ArrayValue) cell.runs)))
                    && (findCell(cell, cells, i) == null)) {
                int size = cellExtraSize(cell);
                result += size;
                // Parity padding: the first stored cell adds one byte when its size is even, and
                // later cells add one when their size is odd. For example, a first size of 4 adds
                // 5 and a later size of 3 adds 4.
                if ((size % 2) == 0) {
                    if (first) {
                        ++result;
                    }
                } else if (!first) {
                    ++result;
                }
                first = false;
            }
        }
        return result + 1;
    }

    public int cellExtraSize(CharRunList cell) {
        // Returns 0 in this class, so computeSize and validate give cells no content size unless a
        // subclass overrides this.
        return 0;
    }

    public CharRunList lookupCell(int row, int column) {
        return null;
    }

    /**
     * Wraps rowData in a KeyHolder and its length in a ByteBuf for ActSerializer.insertSplitEntry,
     * then reads back whatever array and length it left, so the call may replace rowData.
     */
    public CharRunList loadCell(int row, boolean create) {
        KeyHolder area = new KeyHolder();
        area.setBytes(rowData);
        ByteBuf rowBuf = new ByteBuf(rowDataLength);

        CharRunList cell = ActSerializer.insertSplitEntry(cells, area, rowBuf, rowStride, row,
                create);

        rowData = area.getBytes();
        rowDataLength = rowBuf.getValue();

        return cell;
    }

    public CharRunList readCellAt(ByteArrayReader in, BytesValue out, int row, int column) {
        return null;
    }

    public void removeRow(int index) {
        // 0x7fffffff stands for the last row; with 5 rows it removes index 4.
        if (index == 0x7fffffff) {
            index = ArchiveCodec.countItems2((ArrayValue) cells) - 1;
        }
        // The table owns its cells, so the removed cell is disposed here.
        CharRunList cell = (CharRunList) ArchiveCodec.removeAt(cells, index, false);
        if (cell != null) {
            cell.dispose();
        }

        if (rowStride > 0) {
            int count = ArchiveCodec.countItems2((ArrayValue) cells);
            // count is taken after the removal, and later rows shift down one stride. For example,
            // with a stride of 2, index 1 and 3 rows left, 6 bytes move from offset 4 to offset 2.
            if (index < count) {
                int offset = rowStride * index;
                ByteArrays.subBytes(rowData, offset, rowData, offset + rowStride,
                        (count - index) * rowStride);
            }

            // The array keeps its size; only rowDataLength drops by one stride.
            rowDataLength -= rowStride;
        }
    }

    public void insertRow(CharRunList cell, int index) {
        // count is taken before the insert; the row-data work below uses the old size.
        int count = ArchiveCodec.countItems2((ArrayValue) cells);
        ArchiveCodec.setOrInsertAt(cells, cell, index, false);

        if (rowStride > 0) {
            // Clamping the data position keeps an index past the end from writing beyond the new
            // array; that row's data goes last.
            index = MathUtil.min(index, count);
            int size = rowStride * (count + 1);
            byte[] data = new byte[size];
            int insertPos = rowStride * index;
            // With no old rows, or an insert at the front, there is no prefix to copy, and rowData
            // may not exist yet.
            if ((count > 0) && (index > 0)) {
                ByteArrays.copyPrefix(data, rowData, insertPos);
            }

            ByteArrays.fill(data, insertPos, rowStride);
            if (index < count) {
                // For example, with a stride of 2, a count of 3 and index 1, the new array holds 8
                // bytes: 2 prefix bytes copied, bytes 2 to 3 filled for the new row, and 4 old
                // bytes moved from offset 2 to offset 4.
                ByteArrays.subBytes(data, insertPos + rowStride, rowData, insertPos,
                        (count - index) * rowStride);
            }

            setRowData(data, size);
        }
    }

    public void setRowData(byte[] data, int length) {
        // Passing the array already held does nothing, and the length is not updated either.
        if (rowData != data) {
            rowData = null;
            rowData = data;
            rowDataLength = length;
        }
    }

    public boolean readRows(ByteArrayReader in, BytesValue pool) {
        boolean ok = true;
        int headerStart = in.position();
        // The last byte of the 512-byte header block holds the row count
        in.seek((long) ((headerStart + 512) - 1));
        // Masking gives a row count from 0 to 255.
        int rows = ArchiveCodec.readByte(in) & 0xff;

        if (rowStride > 0) {
            // The array is allocated before the loop below fills it one stride per row.
            rowDataLength = rowStride * rows;
            rowData = new byte[rowDataLength];
        }
        // Goes back to the block start to read the offsets and flags in order.
        in.seek((long) headerStart);

        int[] offsets = new int[rows + 1];
        byte[] flags = new byte[rows];
        for (int i = 0; i < rows + 1; ++i) {
            offsets[i] = ArchiveCodec.readOffset(in);
        }

        int rowDataPos = 0;
        for (int i = 0; i < rows; ++i) {
            flags[i] = ArchiveCodec.readByte(in);
            if (rowStride > 0) {
                ArchiveCodec.readBytes(in, rowData, rowDataPos, rowStride, true);
                rowDataPos += rowStride;
            }
        }

        int actualHeaderSize = in.position() - headerStart;
        // The header end is rounded up to even; an actual size of 25 gives 25 + 2 − 1 = 26.
        int headerEnd = headerStart + ((actualHeaderSize % 2) == 0 ? actualHeaderSize : actualHeaderSize + 2
                - (actualHeaderSize % 2));
        for (int i = 0; i < rows; ++i) {
            int start = offsets[i];
            int length = offsets[i + 1];
            // The flag times two, from the block start, is where the content sits; a flag of 200
            // points to offset 400. Flag 0, and any flag pointing inside the header, sends the row
            // to lookupCell.
            int endPos = (flags[i] & 0xff) * 2 + headerStart;
            CharRunList cell;
            if (endPos >= headerEnd) {
                // Read the cell from the data instead
                in.seek((long) endPos);
                // The row's start offset and the next row's offset go in as the two int arguments.
                cell = readCellAt(in, pool, start, length);
            } else {
                cell = lookupCell(start, length);
            }
            // One missing cell ends the read with false, and cells already appended stay in the
            // list.
            if (cell == null) {
                return false;
            }

            ArchiveCodec.appendItem(cells, cell, false);
        }
        return ok;
    }

    @Override
    public boolean validate(BufferWriter out) {
        boolean ok = true;
        int headerStart = out.position();

        int rows = ArchiveCodec.countItems2((ArrayValue) cells);
        int headerSize = (4 * (rows + 1)) + ((1 + rowStride) * rows);

        // Content is packed downward from offset 511. Each new cell's size is subtracted, the
        // result is rounded down to even, and half of it becomes the flag. For example, a first
        // cell of size 10 gives 501, then 500, then flag 250, so its content is written at offset
        // 500.
        int remaining = 511;
        byte[] flags = new byte[rows];
        CharRunList cell = null;
        int n = rowCount;
        n = ArchiveCodec.countItems((ArrayValue) cells);
        for (int i = 0; i < n; ++i) {
            cell = (CharRunList) ArchiveCodec.itemAt2(cells, i);
            // One start offset is written per cell, and then the last cell's end offset, giving
            // the rows + 1 offsets that readRows expects.
            ok = ok && ArchiveCodec.matchesAt(out, cell.startOffset);
            // Check whether there is a matching cell...
            if (dirty || (!ArchiveCodec.isEmptyElements((ArrayValue) cell.runs))) {
                CharRunList duplicate = findCell(cell, cells, i);
                if (duplicate == null) {
                    remaining -= cellExtraSize(cell);
                    if ((remaining % 2) != 0) {
                        remaining -= (remaining % 2);
                    }
                    cell.flags = (byte) (remaining / 2);
                } else {
                    // A duplicate shares the earlier cell's flag, so both rows point at one stored
                    // copy.
                    cell.flags = duplicate.flags;
                }
            } else {
                // Flag 0 marks a cell with no stored content, and the write loop below skips it.
                cell.flags = 0;
            }

            flags[i] = cell.flags;
        }
        if (cell != null) {
            ok = ok && ArchiveCodec.matchesAt(out, cell.endOffset);
        }

        // Write out the row flags and any row data
        int rowDataPos = 0;
        for (int i = 0; i < rows; ++i) {
            ok = ok && ArchiveCodec.charValueAt(out, flags[i]);
            if (rowStride > 0) {
                // Without rowData each row gets rowStride bytes of padding instead.
                if (rowData != null) {
                    ArchiveCodec.writeBytes(out, rowData, rowDataPos, rowStride);
                    rowDataPos += rowStride;
                } else {
                    // Empty row data
                    out.writePadding(rowStride);
                }
            }
        }
        // Empty to the end of the header
        out.alignTo(headerStart, 511);

        // The row count is written as a single byte at the block's last position, where readRows
        // looks for it, so rows must fit in a byte.
        ok = ok && ArchiveCodec.charValueAt(out, (byte) rows);

        n = ArchiveCodec.countItems((ArrayValue) cells);
        for (int i = 0; i < n; ++i) {
            cell = (CharRunList) ArchiveCodec.itemAt2(cells, i);
            byte cellFlags = flags[i];
            // Skip cells which are not stored
            if (cellFlags != 0) {
                // Move to the correct position for that cell
                out.seek(headerStart + ((cellFlags & 0xff) * 2));
                // writeCell returns false in this class, so storing any cell succeeds only with a
                // subclass override.
                ok = ok && writeCell(out, cell);
            }
        }
        // Leaves the writer at the end of the 512-byte block, whatever was written inside it.
        out.seek(headerStart + 512);

        return ok;
    }

    public boolean writeCell(BufferWriter out, CharRunList cell) {
        return false;
    }

    public byte[] getRowData() {
        // Built lazily, sized for the current number of rows, and filled by ByteArrays.fill.
        if ((rowData == null) && (rowStride > 0)) {
            rowDataLength = rowStride * ArchiveCodec.countItems2((ArrayValue) cells);
            rowData = new byte[rowDataLength];
            ByteArrays.fill(rowData, 0, rowDataLength);
        }
        return rowData;
    }

    public RowTable(int rowCount, int columnCount) {
        dirty = false;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        cells = ArchiveCodec.getDefaultState();
        rowStride = 0;
        rowOffset = 0;
        rowData = null;
        rowDataLength = 0;
    }

    @Override
    public void release() {
        // Children are released before the list itself is disposed.
        ArchiveCodec.releaseChildren(cells);
        if (cells != null) {
            cells.dispose();
            cells = null;
        }

        rowData = null;
    }
}
