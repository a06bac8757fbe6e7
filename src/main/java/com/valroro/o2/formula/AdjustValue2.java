package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/**
 * One adjust value of a preset shape: the adjust id (adj, adj1, adj2, ... as 0, 1, 2, ...), its
 * value and a kind flag. Stored as id, kind (32-bit each) and value (64-bit), 16 bytes.
 */
class AdjustValue2 extends BaseValue
{
    public int id;
    public double value;
    public int kind;

    public AdjustValue2(int id, double value)
    {
        this.id = id;
        this.value = value;
        this.kind = 0;
    }

    public int getSize2()
    {
        return 4 + 4 + 8;
    }

    public boolean read(RecordReader reader)
    {
        this.id = ArchiveCodec.readInt(reader);
        this.kind = ArchiveCodec.readInt(reader);
        this.value = ArchiveCodec.readDouble(reader);
        return true;
    }

    public boolean write(BiffWriter writer)
    {
        return ArchiveCodec.writeInt(writer, this.id)
            && ArchiveCodec.writeInt(writer, this.kind)
            && ArchiveCodec.writeDouble(writer, this.value);
    }
}
