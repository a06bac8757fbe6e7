/*
 * Holds one byte array, null until setBytes; getBytes returns that same array, so changes made to
 * it show through.
 */
package com.valroro.text;

public class KeyHolder
{
    private byte[] bytes;

    public byte[] getBytes()
    {
        return bytes;
    }

    public void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
    }
}
