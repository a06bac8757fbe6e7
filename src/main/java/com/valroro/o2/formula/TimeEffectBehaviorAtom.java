/*
 * Encodes an effect behavior atom as two integers: a word whose low four bits carry four flags,
 * then a separate mask. Read and write use the same order, and getRecordVersion counts 4 for each
 * integer.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeEffectBehaviorAtom extends GroupShape {
    public boolean flagBit0 = false;
    public boolean flagBit1 = false;
    public boolean flagBit2 = false;
    public boolean flagBit3 = false;
    public int extraMask = 0;
    
    public TimeEffectBehaviorAtom () {
        super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TimeEffectBehavior.getCode());
        this.flagBit0 = false;
        this.flagBit1 = false;
        this.flagBit2 = false;
        this.flagBit3 = false;
        this.extraMask = 0;
    }
    
    @Override
    public int getRecordVersion () {
        int v = super.getRecordVersion();
        v += 4;
        return v + 4;
    }
    
    @Override
    public boolean readAtom(ByteArrayReader r, IdCounter storage) {
        // Only bits 0 to 3 are kept. For j = 0x13 the flags read true, true, false, false and bit
        // 4 is dropped, so writeAtom later emits 3.
        int j = ArchiveCodec.readIntAlt(r);
        
        this.flagBit0 = (j & 1)!=0;
        this.flagBit1 = (j & 2)!=0;
        this.flagBit2 = (j & 4)!=0;
        this.flagBit3 = (j & 8)!=0;
        this.extraMask = ArchiveCodec.readIntAlt(r);
        
        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter w, IdCounter storage) {
        int j = 0;
        
        j |= this.flagBit0 ? 1 : 0;
        j |= this.flagBit1 ? 2 : 0;
        j |= this.flagBit2 ? 4 : 0;
        j |= this.flagBit3 ? 8 : 0;
        // The mask is written only if the flag word was written successfully.
        boolean success = ArchiveCodec.groupSubstring(w, j);
        return success && ArchiveCodec.groupSubstring(w, this.extraMask);
    }
    
    @Override
    public void onRelease() {
    }
}
