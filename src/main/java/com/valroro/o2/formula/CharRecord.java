/*
 * A node whose whole payload is one 16-bit code, read and written as a single char, so measure is
 * always 2.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class CharRecord
extends Node
{
    public char code = 0;

    public CharRecord()
    {
        // New records start with code 8 until readAndMatch overwrites it.
        code = 8;
    }

    @Override
    public int measure(CharValue shapeContext)
    {
        return 2;
    }

    @Override
    public boolean readAndMatch(CharValue shapeContext, RecordReader recordReader, int iMember)
    {
        code = ArchiveCodec.charOf(recordReader);
        return true;
    }

    @Override
    public boolean matchText(CharValue shapeContext, BiffWriter biffWriter)
    {
        return ArchiveCodec.writeCharPair(biffWriter, code);
    }

    @Override
    public void dispose()
    {
    }
}
