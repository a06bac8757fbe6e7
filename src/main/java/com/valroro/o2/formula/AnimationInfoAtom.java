/*
 * Reads and writes one fixed-layout animation record. The record holds a nested info record, a
 * word with eight two-bit flags, a packed value, a duration, a short and a char. These are
 * followed by six single-byte fields, four of them enum codes, and a trailing zero char. readAtom
 * fills the fields in stream order, writeAtom emits them in the same order, and getRecordVersion
 * adds their widths to the base value. The info record is created in the constructor and released
 * and nulled in onRelease, so reads, writes and size queries need it still present.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * A fixed-layout atom that follows the info record. readAtom, writeAtom and getRecordVersion must
 * agree on field order and widths.
 */
class AnimationInfoAtom extends GroupShape {
    /**
     * Created in the constructor and set to null by onRelease; getRecordVersion, readAtom and
     * writeAtom dereference it.
     */
    public ByteQuadRecord info = null;
    public byte flagByte1 = 0;
    public byte flagByte2 = 0;
    public byte flagByte3 = 0;
    public byte flagByte4 = 0;
    public byte flagByte5 = 0;
    public byte flagByte6 = 0;
    public byte flagByte7 = 0;
    public byte flagByte8 = 0;
    /**
     * Read and written as a whole word with no bit splitting, unlike the flag word.
     */
    public int packedValue = 0;
    public int duration = 0;
    public short startOffset = 0;
    public char triggerChar = 0;
    public PptConstants.BuildType buildType = PptConstants.BuildType.BT_FollowMaster;
    public byte paramOne = 0;
    public byte paramTwo = 0;
    public PptConstants.AfterEffectType afterEffect = PptConstants.AfterEffectType.AI_NoAfterEffect;
    public PptConstants.TextBuildType textBuildType = PptConstants.TextBuildType.TXB_BuildByNone;
    public PptConstants.OutlineViewLevel overrideType = PptConstants.OutlineViewLevel.OV_Primary;

    public AnimationInfoAtom() {
        super((byte) 1, (char) 0, (char) PptConstants.RecordType.RT_AnimationInfoAtom.getCode());
        this.info = new ByteQuadRecord();
        this.flagByte1 = 0;
        this.flagByte2 = 0;
        this.flagByte3 = 0;
        this.flagByte4 = 0;
        this.flagByte5 = 0;
        this.flagByte6 = 0;
        this.flagByte7 = 0;
        this.flagByte8 = 0;
        this.packedValue = 0;
        this.duration = 0;
        this.startOffset = (short) 0;
        this.triggerChar = 0;
        this.buildType = PptConstants.BuildType.BT_FollowMaster;
        this.paramOne = (byte) 0;
        this.paramTwo = (byte) 0;
        this.afterEffect = PptConstants.AfterEffectType.AI_NoAfterEffect;
        this.textBuildType = PptConstants.TextBuildType.TXB_BuildByNone;
        this.overrideType = PptConstants.OutlineViewLevel.OV_Primary;
    }

    @Override
    public int getRecordVersion() {
        // The fixed part is 4+4+4+2+2 bytes, six single bytes and the 2-byte trailing char, 24
        // bytes in all; with an info size of 8 this adds 32 to the base value.
        return super.getRecordVersion() + this.info.getSize() + 4 + 4 + 4 + 2 + 2 + 1 + 1 + 1 + 1 + 1 + 1 + 2;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        ShapeContext shapeContext = (ShapeContext) context;
        boolean infoRead = this.info.read(reader, shapeContext);
        // eight 2-bit fields packed into bits 8..23
        int packed = ArchiveCodec.readPackedInt(reader);
        // Each mask selects two bits and the shift moves them to the bottom, so flag bytes hold 0
        // to 3. Example: packed 768 (bits 8 and 9 set) gives flagByte1 3 and the other seven 0;
        // bits 0 to 7 and above 23 are dropped.
        this.flagByte1 = (byte) ((packed & 768) >>> 8);
        this.flagByte2 = (byte) ((packed & 3072) >>> 10);
        this.flagByte3 = (byte) ((packed & 12288) >>> 12);
        this.flagByte4 = (byte) ((packed & 49152) >>> 14);
        this.flagByte5 = (byte) ((packed & 196608) >>> 16);
        this.flagByte6 = (byte) ((packed & 786432) >>> 18);
        this.flagByte7 = (byte) ((packed & 3145728) >>> 20);
        this.flagByte8 = (byte) ((packed & 12582912) >>> 22);
        this.packedValue = ArchiveCodec.readPackedInt(reader);
        this.duration = ArchiveCodec.readDuration(reader);
        this.startOffset = ArchiveCodec.readShort(reader);
        this.triggerChar = ArchiveCodec.readChar(reader);
        // Masking with 255 turns the signed byte into 0..255, so codes above 127 reach fromCode as
        // positive numbers.
        this.buildType = PptConstants.BuildType.fromCode(ArchiveCodec.readByte(reader) & 255);
        this.paramOne = ArchiveCodec.readByte(reader);
        this.paramTwo = ArchiveCodec.readByte(reader);
        this.afterEffect = PptConstants.AfterEffectType.fromCode(ArchiveCodec.readByte(reader) & 255);
        this.textBuildType = PptConstants.TextBuildType.fromCode(ArchiveCodec.readByte(reader) & 255);
        this.overrideType = PptConstants.OutlineViewLevel.fromCode(ArchiveCodec.readByte(reader) & 255);
        // trailing unused field
        ArchiveCodec.readChar(reader);
        // The return value reports only whether the info record was read.
        return infoRead;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        ShapeContext shapeContext = (ShapeContext) context;
        // The info record goes first. The flag word keeps only two bits per byte, so a flagByte of
        // 5 is written as 1.
        int infoWritten = this.info.write(writer, shapeContext) ? 1 : 0;
        // Both bits of each flag byte are written back into its two-bit slot, as readAtom reads them.
        int flagBits = ((this.flagByte1 & 3) << 8) | ((this.flagByte2 & 3) << 10) | ((this.flagByte3 & 3) << 12) | ((this.flagByte4 & 3) << 14) | ((this.flagByte5 & 3) << 16) | ((this.flagByte6 & 3) << 18) | ((this.flagByte7 & 3) << 20) | ((this.flagByte8 & 3) << 22);
        // The && chain stops at the first failed write and returns false. The trailing zero char
        // keeps the written length equal to getRecordVersion.
        return infoWritten != 0 && ArchiveCodec.writeFlags(writer, flagBits) && ArchiveCodec.writeFlags(writer, this.packedValue) && ArchiveCodec.writeDuration(writer, this.duration) && ArchiveCodec.writeShort(writer, this.startOffset) && ArchiveCodec.writeChar(writer, this.triggerChar) && ArchiveCodec.writeByte(writer, (byte) this.buildType.getCode()) && ArchiveCodec.writeByte(writer, this.paramOne) && ArchiveCodec.writeByte(writer, this.paramTwo) && ArchiveCodec.writeByte(writer, (byte) this.afterEffect.getCode()) && ArchiveCodec.writeByte(writer, (byte) this.textBuildType.getCode()) && ArchiveCodec.writeByte(writer, (byte) this.overrideType.getCode()) && ArchiveCodec.writeChar(writer, (char) 0);
    }

    @Override
    public void onRelease() {
        // The null check makes a second release a no-op.
        if (this.info != null) {
            this.info.release();
            this.info = null;
        }
    }
}
