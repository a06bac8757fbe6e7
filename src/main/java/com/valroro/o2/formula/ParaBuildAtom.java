/*
 * Fixed-size atom record holding a paragraph build type, two ints and four flag bytes. readAtom
 * and writeAtom use the same field order, so the record round-trips, and getRecordVersion gives
 * its size.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ParaBuildAtom extends GroupShape
{

    public ParaBuildAtom()
    {
        // The record header is version 1, instance 0, with the paragraph build atom record type.
        super((byte) 1, (char) 0, (char) PptConstants.RecordType.RT_ParaBuildAtom.getCode());
        type = PptConstants.TimelineParagraphBuild.TLPB_AllAtOnce;
        index = 0;
        justify = 0;
        wrapFlag = 0;
        keepNext = 0;
        keepLines = 0;
        count = 0;
    }

    public PptConstants.TimelineParagraphBuild type = PptConstants.TimelineParagraphBuild.TLPB_AllAtOnce;
    public int index = 0;
    public byte justify = 0;
    public byte wrapFlag = 0;
    public byte keepNext = 0;
    public byte keepLines = 0;
    public int count = 0;

    @Override
    public int getRecordVersion()
    {
        // Adds 16 bytes for the body: 4 for the type code, 4 for index, four single bytes, and 4
        // for count.
        return super.getRecordVersion() + 4 + 4 + 1 + 1 + 1 + 1 + 4;
    }

    @Override
    public boolean readAtom(ByteArrayReader n, IdCounter c)
    {
        // The type is stored as its int code and mapped back with fromCode.
        type = PptConstants.TimelineParagraphBuild.fromCode(ArchiveCodec.readInt(n));
        index = ArchiveCodec.readCount(n);
        justify = ArchiveCodec.readByte(n);
        wrapFlag = ArchiveCodec.readByte(n);
        keepNext = ArchiveCodec.readByte(n);
        keepLines = ArchiveCodec.readByte(n);
        count = ArchiveCodec.readCount(n);
        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter o, IdCounter c)
    {
        // Stops at the first failed write and returns false.
        return ArchiveCodec.sliceValue(o, type.getCode())
            && ArchiveCodec.groupSubstring(o, index)
            && ArchiveCodec.writeByte(o, justify)
            && ArchiveCodec.writeByte(o, wrapFlag)
            && ArchiveCodec.writeByte(o, keepNext)
            && ArchiveCodec.writeByte(o, keepLines)
            && ArchiveCodec.groupSubstring(o, count);
    }

    @Override
    public void dispose()
    {
        // empty
    }
}
