package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.ChartBuildType;
import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * Chart build atom body: a 32-bit build type code, one flags byte, then three reserved bytes.
 */
class AxisFormatRecord extends GroupShape {
    public ChartBuildType type = ChartBuildType.TLCB_AsOneObject;
    public byte flags = 0;

    public AxisFormatRecord() {
        super((byte)0, (char)0, (char)RecordType.RT_ChartBuildAtom.getCode());
        type = ChartBuildType.TLCB_AsOneObject;
        flags = 0;
    }

    @Override
    public int getRecordVersion() {
        // Byte.SIZE / Byte.SIZE is 1, so this adds 4 + 1 + 1 + 1 + 1 = 8 to the base value.
        return super.getRecordVersion() + 4 + (Byte.SIZE / Byte.SIZE) + (Byte.SIZE / Byte.SIZE) + (Byte.SIZE / Byte.SIZE) + (Byte.SIZE / Byte.SIZE);
    }

    @Override
    public void onRelease() {

    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter counter) {
        // Fields are read in the same order writeAtom writes them: type code, flags, then the
        // reserved bytes.
        type = ChartBuildType.fromCode(ArchiveCodec.readUnsignedShort(reader));
        // The type code field is 4 bytes; its upper 16 bits are unused by the build type codes.
        reader.skip(2);
        byte temp = ArchiveCodec.readByte(reader);
        flags = temp;
        // The three reserved bytes are read past without being kept, and writeAtom always writes
        // them back as zeros.
        reader.skip(3);
        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter counter) {
        return ArchiveCodec.sliceValue(writer, type.getCode())
            && ArchiveCodec.writeByte(writer, flags)
            && ArchiveCodec.writeByte(writer, (byte)0)
            && ArchiveCodec.writeByte(writer, (byte)0)
            && ArchiveCodec.writeByte(writer, (byte)0);
    }
}
