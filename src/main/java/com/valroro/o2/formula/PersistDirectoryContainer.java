/*
 * Reads and writes a persist-directory record whose body is a sequence of PersistDirectoryEntry
 * items. readAtom keeps creating entries until the byte count in shapeProps.length is used up,
 * subtracting each entry's computed size as it goes. writeAtom writes the entries back in list
 * order. Both stop doing useful work after the first failure, because normal is combined with &&
 * on every step.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * The record body is a run of PersistDirectoryEntry items filling shapeProps.length bytes.
 */
class PersistDirectoryContainer extends GroupShape {
    public NodeList entries = null;

    /**
     * 构造函数，实例化时完成最初的初始化工作
     */
    public PersistDirectoryContainer() {
        // The entry list starts empty and is filled only by readAtom.
        super((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_PersistDirectoryAtom.getCode());
        this.entries = ArchiveCodec.getDefaultState();
    }

    /**
     * 读取操作
     * @see GroupShape#readAtom(ByteArrayReader, IdCounter)
     */
    @Override
    public boolean readAtom(ByteArrayReader source, IdCounter atoms) {
        ShapeContext atoms2 = (ShapeContext) atoms;
        boolean normal = true;
        // Remaining bytes of this record
        int recSize = shapeProps.length;
        // For example, a 16-byte body holding one entry with 3 offsets uses 4 + 3 × 4 = 16 bytes,
        // so the loop ends after one entry. A count that overshoots makes recSize negative and
        // also ends the loop.
        while (normal && (recSize > 0)) {
            PersistDirectoryEntry newElement = new PersistDirectoryEntry();
            normal = (normal && newElement.read(source, atoms2));
            // The entry is appended even when its read failed, so dispose still releases it.
            ArchiveCodec.appendItem(this.entries, newElement, false);
            // The size comes from the offsets actually read, so a truncated entry subtracts less
            // than its header claimed.
            recSize -= newElement.getSize();
        }

        return (normal);
    }

    /**
     * 写入操作
     * @see GroupShape#writeAtom(BufferWriter, IdCounter)
     */
    @Override
    public boolean writeAtom(BufferWriter destination, IdCounter atoms) {
        ShapeContext atoms2 = (ShapeContext) atoms;
        boolean normal = true;
        int count = ArchiveCodec.countItems((ArrayValue) this.entries);
        for (int i = 0; i < count; ++i) {
            PersistDirectoryEntry curEntry = (PersistDirectoryEntry) ArchiveCodec.itemAt2(this.entries, i);
            // Once a write fails, && skips writing the remaining entries.
            normal = (normal && curEntry.write(destination, atoms2));
        }

        return (normal);
    }

    /**
     * 析构函数，执行最后的清理工作
     */
    @Override
    public void dispose() {
        // The entries are released first, and then the list itself.
        ArchiveCodec.releaseChildren(this.entries);
        if (null != this.entries) {
            this.entries.release();
            this.entries = null;
        }
    }
}
