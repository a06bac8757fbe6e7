package com.valroro.datetime;

import com.valroro.text.BaseValue;

/** The name part of a compound-file directory entry: UTF-16 name bytes, their length and the type. */
public class GlobalsMarker extends BaseValue
{
    public byte[] nameBytes = new byte[64];
    public int nameLength;
    public int type;
}
