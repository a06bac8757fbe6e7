/*
 * Keeps a list of CfRuleRecord entries that are read from or written to a byte stream. readItems
 * keeps reading records until the bytes consumed since the start reach maxOffset or one read
 * fails. matchesAll writes the records back in list order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class ItemList
extends BaseValue
{
    public NodeList items = null;

    public ItemList()
    {
        this.items = ArchiveCodec.getDefaultState();
    }

    public boolean readItems(ByteArrayReader reader, int maxOffset)
    {
        int savedOffset = reader.getPosition();
        boolean result = true;
        // Progress is measured from the position at entry, so maxOffset is a byte count, not an
        // absolute position.
        while(result && (reader.getPosition() - savedOffset) < maxOffset)
        {
            CfRuleRecord filterItemRecord = new CfRuleRecord();

            if(result && filterItemRecord.readFrom(reader))
            {
                result = true;
            }
            else
            {
                result = false;
            }

            // The record is appended even when its read failed, and the loop then stops.
            ArchiveCodec.appendItem(items, filterItemRecord, false);
        }

        return result;
    }

    public boolean matchesAll(BufferWriter writer)
    {
        int itemCount = ArchiveCodec.countItems((ArrayValue) this.items);
        boolean result = true;
        for(int iItem = 0; iItem < itemCount; iItem++)
        {
            CfRuleRecord filterItemRecord = (CfRuleRecord) ArchiveCodec.itemAt2(this.items, iItem);

            // Once a write fails, result stays false and the && skips writeTo for every later
            // record.
            result = result && filterItemRecord.writeTo(writer);
        }

        return result;
    }

    @Override
    public void dispose()
    {
        ArchiveCodec.releaseChildren(this.items);

        if(null != this.items)
        {
            this.items.release();
            this.items = null;
        }
    }
}
