/*
 * Holds one unsigned 16-bit value. It is read and written as a single char, or decoded from a byte
 * array at a ByteBuf position. canAccept lets a range operation adjust the value when the range
 * does not cross it on the left. getLength reports the two bytes the value occupies.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteSink;

class CharIndexRecord extends Node
{
    public CharIndexRecord()
    {
        this.value = '\0';
    }
    
    public boolean read(final RecordReader reader)
    {
        this.value = ArchiveCodec.charOf(reader);
        return true;
    }
    
    public boolean write(final BiffWriter writer)
    {
        return ArchiveCodec.writeCharPair(writer, this.value);
    }
    
    @Override
    public boolean canAccept(final TextRange2 range)
    {
        // Acceptance depends only on crossesLeft. When accepted, the value is passed to shiftX
        // inside a ByteSink and copied back only when shiftX returns true.
        final boolean canAccept = !range.crossesLeft(this.value);
        if (canAccept) {
            final ByteSink locked = new ByteSink(this.value);
            if (range.shiftX(locked)) {
                this.value = locked.getValue();
            }
        }
        return canAccept;
    }
    
    public boolean readFromBytes(final byte[] source, final ByteBuf base) {
        final int offset = base.getPosition();
        // little-endian 16-bit value
        this.value = (char)(source[offset + 0] & 0xFF);
        final char char2 = (char)(source[offset + 1] & 0xFF);
        // The high byte is shifted into place after the low byte. For example, bytes 0x34 then
        // 0x12 give 0x1234.
        this.value += (char)(char2 << 8);
        final int newOffset = offset + 2;
        // The position moves forward by exactly the two bytes consumed.
        if (base != null) {
            base.setPosition(newOffset);
        }
        return true;
    }
    
    @Override
    public int getLength() {
        return 2;
    }
    
    public char value;
}
