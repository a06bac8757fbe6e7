package com.valroro.base;

import com.valroro.text.BytesValue;

/**
 * Raw bytes handed to a view, such as an image to insert. It is a BytesValue, so it can go
 * wherever the engine takes bytes.
 */
public class ByteArrayData extends BytesValue
{
    public ByteArrayData(byte[] bytes)
    {
        setData(bytes);
    }

    public byte[] getBytes()
    {
        return getData();
    }

    public int getLength()
    {
        return size();
    }
}
