/*
 * Holds one int that is read through readIntValue and written through groupSubstring, with a
 * declared size of four. read always reports success. write returns whatever the writer call
 * reports.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class IntValueRecord extends BaseValue
{
    public IntValueRecord()
    {
        this.value = 0;
    }
    
    public int getSize()
    {
        return 4;
    }
    
    public boolean read(final ByteArrayReader reader, final ShapeContext ctx) {
        this.value = ArchiveCodec.readIntValue(reader);
        return true;
    }
    
    public boolean write(final BufferWriter writer, final ShapeContext ctx) {
        return ArchiveCodec.groupSubstring(writer, this.value);
    }
    
    @Override
    public void dispose() {
    }
    
    public int value;
}
