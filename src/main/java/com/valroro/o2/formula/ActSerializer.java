package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.KeyHolder;
import com.valroro.text.NodeList;

/**
 * Helpers for the binary word-processing records.
 */
class ActSerializer {

    /**
     * The sixteen colours a colour index (ico) names, as 0xRRGGBBAA, for indexes 1 to 16.
     */
    private static final int[] ICO_COLORS = {
        0x000000FF, // black
        0x0000FFFF, // blue
        0x00FFFFFF, // cyan
        0x00FF00FF, // green
        0xFF00FFFF, // magenta
        0xFF0000FF, // red
        0xFFFF00FF, // yellow
        0xFFFFFFFF, // white
        0x000080FF, // dark blue
        0x008080FF, // dark cyan
        0x008000FF, // dark green
        0x800080FF, // dark magenta
        0x800000FF, // dark red
        0x808000FF, // dark yellow
        0x808080FF, // dark gray
        0xC4C4C4FF, // light gray
    };

    /**
     * Index 0 (auto) and indexes outside 1 to 16 give defaultColor.
     */
    public static int decodeIcoColor(byte ico, int defaultColor) {
        if (ico >= 1 && ico <= ICO_COLORS.length) {
            return ICO_COLORS[ico - 1];
        }
        return defaultColor;
    }

    /**
     * Returns the entry of cells whose span [startOffset, endOffset) holds pos, or null when none
     * does. With split set and pos past the entry's start, the entry is cut at pos: it now ends at
     * pos, and a copy from cloneRuns spanning [pos, old end) goes in right after it and is
     * returned. The row data then gets a copy of the cut entry's stride bytes after them; the new
     * array and its length go back through rowData and rowDataLength.
     */
    public static CharRunList insertSplitEntry(NodeList cells, KeyHolder rowData, ByteBuf rowDataLength, int stride,
            int pos, boolean split) {
        int count = ArchiveCodec.countItems((ArrayValue) cells);
        for (int i = 0; i < count; ++i) {
            CharRunList cell = (CharRunList) ArchiveCodec.itemAt2(cells, i);
            if (pos < cell.startOffset || pos >= cell.endOffset) {
                continue;
            }
            if (!split || pos == cell.startOffset) {
                return cell;
            }
            CharRunList tail = cell.cloneRuns();
            if (tail == null) {
                return cell;
            }
            tail.startOffset = pos;
            cell.endOffset = pos;
            ArchiveCodec.insertAt(cells, tail, i + 1);

            byte[] data = rowData.getBytes();
            if (stride > 0 && data != null) {
                int length = rowDataLength.getValue();
                byte[] grown = new byte[length + stride];
                int cut = (i + 1) * stride;
                ByteArrays.copy(grown, data, cut);
                ByteArrays.copy(grown, cut, data, i * stride, stride);
                ByteArrays.copy(grown, cut + stride, data, cut, length - cut);
                rowData.setBytes(grown);
                rowDataLength.setValue(length + stride);
            }
            return tail;
        }
        return null;
    }
}
