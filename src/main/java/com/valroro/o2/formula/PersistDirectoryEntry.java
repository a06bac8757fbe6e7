/*
 * One persist directory entry. It begins with a 32-bit header whose low 20 bits hold the starting
 * instance and whose high 12 bits hold the count of offsets that follow, and each offset is a
 * 4-byte OffsetRecord. read unpacks the header and then reads that many offsets. write repacks the
 * header from the current offset count, so the count always matches the list. getSize returns 4
 * plus 4 per offset, which lets the container track how many bytes remain.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class PersistDirectoryEntry extends BaseValue {
    /**
     * Only the low 20 bits of recInstance are stored when written.
     */
    public int recInstance = 0;

    public NodeList offsets = null;

    public PersistDirectoryEntry() {
        this.recInstance = 0;
        this.offsets = ArchiveCodec.getDefaultState();
    }

    public int getSize() {
        int count = ArchiveCodec.countItems2((ArrayValue) this.offsets);
        // For example, 3 offsets give 3 × 4 + 4 = 16 bytes.
        return (count * OffsetRecord.getSize() + 4);
    }

    public boolean read(ByteArrayReader source, ShapeContext atoms) {
        boolean normal = true;

        // Low 20 bits: instance, high 12 bits: number of offsets
        int info = ArchiveCodec.getRowCount(source);
        // For example, info 0x00300005 gives recInstance 5 and a count of 3. The unsigned shift
        // keeps a set top bit from sign-extending, so the count ranges from 0 to 4095.
        this.recInstance = info & 0xfffff;
        int count = (info & 0xfff00000) >>> 20;
        // Reading stops at the first failed offset; that failed record is still appended.
        for (int i = 0; normal && (i < count); ++i) {
            OffsetRecord newElement = new OffsetRecord();
            normal = (normal && newElement.read(source, atoms));
            ArchiveCodec.appendItem(this.offsets, newElement, false);
        }

        return (normal);
    }

    public boolean write(BufferWriter destination, ShapeContext atoms) {
        boolean normal = true;

        int count = ArchiveCodec.countItems2((ArrayValue) this.offsets);
        // The count is shifted into the top 12 bits, which leaves room for at most 4095 offsets in
        // the header.
        int info = (this.recInstance & 0xfffff) | (count << 20);
        normal = ArchiveCodec.groupSubstring(destination, info);

        count = ArchiveCodec.countItems((ArrayValue) this.offsets);
        // The offsets are written in list order, directly after the header.
        for (int i = 0; i < count; ++i) {
            OffsetRecord exist = (OffsetRecord) ArchiveCodec.itemAt2(this.offsets, i);
            normal = (normal && exist.write(destination, atoms));
        }

        return (normal);
    }

    /**
     * 析构函数，执行最后的清理工作
     */
    @Override
    public void dispose() {
        ArchiveCodec.releaseChildren(this.offsets);
        if (null != this.offsets) {
            this.offsets.release();
            this.offsets = null;
        }
    }
}
