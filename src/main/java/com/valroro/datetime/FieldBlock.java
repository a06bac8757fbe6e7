package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.StringEncoding;

/** A directory entry together with its index in the directory (kept in length). */
public class FieldBlock extends BaseValue
{
    public int length;
    public DirectoryRecord record = new DirectoryRecord();

    public FieldBlock(int index)
    {
        this.length = index;
    }

    /** The entry name, decoded from UTF-16LE without its terminator. */
    public MutableString getName()
    {
        int chars = record.nameLength / 2 - 1;
        if (chars <= 0) {
            return new MutableString();
        }
        return new MutableString().setBytes(record.nameBytes, 0, chars * 2, StringEncoding.NSUnicodeStringEncoding);
    }

    /** Stores name as UTF-16LE with a terminator; names are cut to 31 chars. */
    public void setName(MutableString name)
    {
        int chars = Math.min(name.length(), 31);
        java.util.Arrays.fill(record.nameBytes, (byte) 0);
        for (int i = 0; i < chars; ++i) {
            char c = name.charAt(i);
            record.nameBytes[i * 2] = (byte) c;
            record.nameBytes[i * 2 + 1] = (byte) (c >>> 8);
        }
        record.nameLength = (chars + 1) * 2;
    }

    /** Compound-file names compare without regard to case. */
    public boolean matchesText(MutableString name)
    {
        MutableString own = getName();
        return name != null && own.toString().equalsIgnoreCase(name.toString());
    }

    public boolean isStreamType()
    {
        return record.entryType == (byte) Constants.EntryType._stgty_stream.value();
    }
}
