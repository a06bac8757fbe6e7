package com.valroro.datetime;

/** Reads the first length bytes of a byte array. */
public class BufferReader extends ByteArrayReader
{
    public BufferReader(byte[] data, int length)
    {
        super(data, length);
    }
}
