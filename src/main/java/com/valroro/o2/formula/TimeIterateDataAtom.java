/*
 * Holds iteration data as five integers: iterations, delay, period, mode and a flag word, read and
 * written in that order. getRecordVersion adds 4 for each of the five.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeIterateDataAtom extends GroupShape {
    public int iterations = 0;
    public int delay = 0;
    public int period = 0;
    public int mode = 0;
    public boolean flag1= false;
    public boolean flag2 = false;
    public boolean flag3 = false;
    public boolean flag4 = false;
    
    public TimeIterateDataAtom () {
        super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TimeIterateData.getCode());
        this.iterations = 0;
        this.delay = 0;
        this.period = 0;
        this.mode = 0;
        this.flag1= false;
        this.flag2 = false;
        this.flag3 = false;
        this.flag4 = false;
    }

    @Override
    public int getRecordVersion() {
        int v = super.getRecordVersion();
        v += 4;
        v += 4;
        v += 4;
        v += 4;
        return v + 4;
    }

    @Override
    public boolean readAtom(ByteArrayReader r, IdCounter storage) {
        this.iterations = ArchiveCodec.readIntAlt(r);
        this.delay = ArchiveCodec.readIntAlt(r);
        this.period = ArchiveCodec.readIntAlt(r);
        this.mode = ArchiveCodec.readIntAlt(r);
        // Only the low four bits become flags. j = 21 (binary 10101) gives flag1 true, flag2
        // false, flag3 true and flag4 false, and bit 4 is lost, so writeAtom later emits 5.
        int j = ArchiveCodec.readIntAlt(r);
        
        this.flag1 = (j & 1)!=0;
        this.flag2 = (j & 2)!=0;
        this.flag3 = (j & 4)!=0;
        this.flag4 = (j & 8)!=0;
        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter w, IdCounter storage) {
        boolean success = true;
        
        // Each later write runs only if every earlier one succeeded, so a failure stops output at
        // that field.
        success &= ArchiveCodec.groupSubstring(w, this.iterations);
        success = success && ArchiveCodec.groupSubstring(w, this.delay);
        success = success && ArchiveCodec.groupSubstring(w, this.period);
        success = success && ArchiveCodec.groupSubstring(w, this.mode);
        
        // The flag word is rebuilt from the four booleans alone, so any other bits seen on read
        // are written back as zero.
        int j = 0;
        j |= this.flag1 ? 1 : 0;
        j |= this.flag2 ? 2 : 0;
        j |= this.flag3 ? 4 : 0;
        j |= this.flag4 ? 8 : 0;
        
        return success && ArchiveCodec.groupSubstring(w, j);
    }

    @Override
    public void onRelease() {
    }

}
