package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CStringRecord2 extends GroupShape
{
    public CStringRecord2()
    {
        super((byte)0, '\u0001', (char)PptConstants.RecordType.RT_CString.getCode());
        this.chars = null;
        this.length = 0;
    }
    
    @Override
    public boolean readAtom(final ByteArrayReader stream, final IdCounter hd) {
        // two bytes per character
        final int count = this.shapeProps.length / 2;
        if (count < 0) {
            return false;
        }
        this.length = count;
        return ArchiveCodec.readCharsLoop(stream, this.chars = new char[this.length], this.length, true);
    }
    
    @Override
    public boolean writeAtom(final BufferWriter stream, final IdCounter hd) {
        return ArchiveCodec.writeChars(stream, this.chars, 0, this.length);
    }
    
    @Override
    public void dispose() {
        this.chars = null;
    }
    
    public char[] chars;
    public int length;
}
