package com.valroro.datetime;

import com.valroro.text.BaseValue;

/**
 * One 128-byte compound-file directory entry: a UTF-16 name of up to 32 chars with its byte
 * length, type, red-black color, sibling and child indexes, class id, state bits, two times, the
 * first sector and the stream size (low int32, then the high part).
 */
public class DirectoryRecord extends BaseValue
{
    public byte[] nameBytes = new byte[64];
    public int nameLength;
    public byte entryType;
    public byte color;
    public int leftSibling = -1;
    public int rightSibling = -1;
    public int child = -1;
    public Guid classId = new Guid();
    public long stateBits;
    public TimeStamp creationTime = new TimeStamp();
    public TimeStamp modifiedTime = new TimeStamp();
    public int startSector;
    public int streamSize;
    public int streamSizeHigh;
}
