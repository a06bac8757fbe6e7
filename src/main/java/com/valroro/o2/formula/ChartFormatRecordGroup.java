/*
 * Container record holding a BuildAtom followed by an AxisFormatRecord. Size, reading and writing
 * visit the two children in that fixed order, and the group owns both and releases them on
 * onRelease.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ChartFormatRecordGroup extends GroupShape {
    public BuildAtom axisFormat = null;
    public AxisFormatRecord lineFormat = null;

    public ChartFormatRecordGroup() {
        super((byte)0x0F, (char)0, (char)RecordType.RT_ChartBuild.getCode());
        axisFormat = new BuildAtom();
        lineFormat = new AxisFormatRecord();
    }

    @Override
    public void onRelease() {
        if (axisFormat != null) {
            axisFormat.release();
            axisFormat = null;
        }
        if (lineFormat != null) {
            lineFormat.release();
            lineFormat = null;
        }
    }

    @Override
    public int getRecordVersion() {
        // Must not be called after onRelease, which nulls both children.
        return super.getRecordVersion() + axisFormat.getRecordVersion() + lineFormat.getRecordVersion();
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter counter) {
        // The && stops at the first child that fails, so a failed BuildAtom read leaves lineFormat
        // untouched.
        return (axisFormat.readAtomChecked(reader, counter))
            && lineFormat.readAtomChecked(reader, counter);
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter counter) {
        return (axisFormat.writeAtomOptional(writer, counter))
            && lineFormat.writeAtomOptional(writer, counter);
    }
}
