/*
 * The constructor fixes the header, readAtom and writeAtom move the six fields in the same order,
 * and getRecordVersion adds their 16 bytes to the base count.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * Fixed-size atom heading a build container: a 4-byte build type, a 4-byte build id, a 4-byte
 * shape id, two single-byte expanded flags and two unused bytes.
 */
class BuildAtom extends GroupShape
{

    public BuildAtom()
    {
        super((byte) 1, (char) 0, (char) PptConstants.RecordType.RT_BuildAtom.getCode());
    }

    public int buildType = 0;
    public int buildId = 0;
    public int shapeIdRef = 0;
    public byte expanded = 0;
    public byte uiExpanded = 0;
    public char unused = 0;

    @Override
    public int getRecordVersion()
    {
        // 4 + 4 + 4 + 1 + 1 + 2 = 16 bytes on top of the base.
        return super.getRecordVersion() + 4 + 4 + 4 + 1 + 1 + 2;
    }

    @Override
    public boolean readAtom(ByteArrayReader n, IdCounter c)
    {
        buildType = ArchiveCodec.readInt(n);
        buildId = ArchiveCodec.readCount(n);
        shapeIdRef = ArchiveCodec.readCount(n);
        expanded = ArchiveCodec.readByte(n);
        uiExpanded = ArchiveCodec.readByte(n);
        unused = ArchiveCodec.readChar2(n);
        // The result is always true, whatever the individual reads return.
        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter o, IdCounter c)
    {
        // Fields go out in readAtom's order; the chain stops at the first write that returns
        // false.
        return ArchiveCodec.sliceValue(o, buildType)
            && ArchiveCodec.groupSubstring(o, buildId)
            && ArchiveCodec.groupSubstring(o, shapeIdRef)
            && ArchiveCodec.writeByte(o, expanded)
            && ArchiveCodec.writeByte(o, uiExpanded)
            && ArchiveCodec.sliceValue(o, unused);
    }

    /**
     * No field holds a resource, so nothing is freed.
     */
    @Override
    public void dispose()
    {
    }
}
