/*
 * A small map from int keys to int values, stored as a list of IdOffsetPair entries and searched
 * linearly from the front. putValue overwrites the value of an existing key or appends a new pair,
 * so a key added only through putValue appears once. getValue returns the value of the first
 * matching pair, or 0 when no pair has the key.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class IdOffsetMap extends BaseValue {
    public NodeList entries = null;

    /**
     * 构造函数，实例化时完成最初的初始化工作
     */
    public IdOffsetMap() {
        this.entries = ArchiveCodec.getDefaultState();
    }

    /**
     * A missing key yields 0, so callers cannot tell a stored 0 from an absent key. For example,
     * after putValue(7, 120), getValue(7) returns 120 and getValue(8) returns 0.
     */
    public int getValue(int key) {
        int result = 0;
        int count = ArchiveCodec.countItems((ArrayValue) this.entries);
        for (int i = 0; i < count; ++i) {
            IdOffsetPair tmp = (IdOffsetPair) ArchiveCodec.itemAt2(this.entries, i);
            if (tmp.key == key) {
                result = tmp.value;
                break;
            }
        }

        return (result);
    }

    /**
     * Scans the whole list before appending, so each insert costs time in proportion to the
     * current number of entries.
     */
    public void putValue(int key, int value) {
        // Exists pair
        boolean isFound = false;
        int count = ArchiveCodec.countItems((ArrayValue) this.entries);
        for (int i = 0; i < count; ++i) {
            IdOffsetPair tmp = (IdOffsetPair) ArchiveCodec.itemAt2(this.entries, i);
            if (tmp.key == key) {
                // Replace exists item
                tmp.value = value;
                isFound = true;
                break;
            }
        }

        // Create new pair item
        if (!isFound) {
            // Only reached when no pair with this key exists, so the new pair goes to the end of
            // the list.
            IdOffsetPair newPair = new IdOffsetPair(key, value);
            ArchiveCodec.appendItem(this.entries, newPair, false);
        }
    }

    /**
     * 析构函数，执行最后的清理工作
     */
    @Override
    public void dispose() {
        // Each pair is released before the list that holds them.
        ArchiveCodec.releaseChildren(this.entries);
        if (null != this.entries) {
            this.entries.release();
            this.entries = null;
        }
    }
}
