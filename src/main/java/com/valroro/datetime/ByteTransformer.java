/*
 * Both methods are empty here: transferBytes has no effect and readBytes returns null unless a
 * subclass overrides them.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

public class ByteTransformer extends BaseValue {
    public void transferBytes(byte[] dst, int dst_start, int dst_len,
            byte[] table, int table_start, byte[] src, int src_start, int len) {
    }

    public byte[] readBytes(MutableString data, int length, ByteBuf buffer) {
        return null;
    }
}
