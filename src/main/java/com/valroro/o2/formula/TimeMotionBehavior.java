/*
 * Holds a motion behavior atom as a flag word, six floats and a mode integer, in that order on
 * both read and write. The flag word maps bits 0 to 4 and 6 to 7 onto booleans. getRecordVersion
 * adds 4 for each of the eight values.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeMotionBehavior extends GroupShape {
    public boolean flagBit0 = false;
    public boolean flagBit1 = false;
    public boolean flagBit2 = false;
    public boolean flagBit3 = false;
    public boolean flagBit4 = false;

    public boolean flagBit6 = false;
    public boolean flagBit7 = false;
    
    /**
     * valueA to valueF are carried as raw floats; nothing here checks or interprets them.
     */
    public float valueA = 0;
    public float valueB = 0;
    public float valueC = 0;
    public float valueD = 0;
    public float valueE = 0;
    public float valueF = 0;
    
    public int mode = 0;

    public TimeMotionBehavior () {
        super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TimeMotionBehavior.getCode());
        
        this.flagBit0 = false;
        this.flagBit1 = false;
        this.flagBit2 = false;
        this.flagBit3 = false;
        this.flagBit4 = false;
        
        this.flagBit6 = false;
        this.flagBit7 = false;
        
        this.valueA = 0;
        this.valueB = 0;
        this.valueC = 0;
        this.valueD = 0;
        this.valueE = 0;
        this.valueF = 0;
        
        this.mode = 0;
    }
    
    @Override
    public int getRecordVersion() {
        int v = super.getRecordVersion();
        
        v += 4;
        v += 4;
        v += 4;
        v += 4;
        v += 4;
        v += 4;
        v += 4;
        return v + 4;
    }

    @Override
    public boolean readAtom(ByteArrayReader r, IdCounter storage) {
        // The read order fixes the layout: flag word first, then valueA to valueF through
        // readFloat, then mode. writeAtom must emit the same sequence.
        int j = ArchiveCodec.readIntAlt(r);
        
        // bit 5 is not used
        this.flagBit0 = (j & 1)!=0;
        this.flagBit1 = (j & 2)!=0;
        this.flagBit2 = (j & 4)!=0;
        this.flagBit3 = (j & 8)!=0;
        this.flagBit4 = (j & 16)!=0;
        
        this.flagBit6 = (j & 64)!=0;
        this.flagBit7 = (j & 128)!=0;
        
        this.valueA = ArchiveCodec.readFloat(r);
        this.valueB = ArchiveCodec.readFloat(r);
        this.valueC = ArchiveCodec.readFloat(r);
        this.valueD = ArchiveCodec.readFloat(r);
        this.valueE = ArchiveCodec.readFloat(r);
        this.valueF = ArchiveCodec.readFloat(r);
        this.mode = ArchiveCodec.readIntAlt(r);
        
        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter w, IdCounter storage) {
        boolean success = true;
        
        // Bit 5 and all bits above 7 are never set here, so a flag word of 0xFF read in is written
        // back as 0xDF (223).
        int j = 0;
        j |= this.flagBit0 ? 1 : 0;
        j |= this.flagBit1 ? 2 : 0;
        j |= this.flagBit2 ? 4 : 0;
        j |= this.flagBit3 ? 8 : 0;
        j |= this.flagBit4 ? 16 : 0;
        j |= this.flagBit6 ? 64 : 0;
        j |= this.flagBit7 ? 128 : 0;
        
        // Each later write runs only if all earlier writes succeeded, so a failing float stops the
        // rest, including mode.
        success &= ArchiveCodec.groupSubstring(w, j);
        success = success && ArchiveCodec.writeFloat(w, this.valueA);
        success = success && ArchiveCodec.writeFloat(w, this.valueB);
        success = success && ArchiveCodec.writeFloat(w, this.valueC);
        success = success && ArchiveCodec.writeFloat(w, this.valueD);
        success = success && ArchiveCodec.writeFloat(w, this.valueE);
        success = success && ArchiveCodec.writeFloat(w, this.valueF);
        return success && ArchiveCodec.groupSubstring(w, this.mode);
    }

    @Override
    public void onRelease() {
    }
}
