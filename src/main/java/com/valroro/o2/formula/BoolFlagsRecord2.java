/*
 * Holds two booleans packed into the low two bits of a 16-bit value, which is read and written
 * through RecordReader and BiffWriter or directly in a byte array at a ByteBuf position. Every
 * read path sets bits first, then derives flagOne from bit 0x01 and flagTwo from bit 0x02. Every
 * write path rebuilds bits from the two flags, so any higher bits read earlier are dropped on
 * output.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ByteBuf;

class BoolFlagsRecord2 extends Node
{
    public boolean flagOne = false;
    public boolean flagTwo = false;
    public char bits = (char) 0;
    
    public BoolFlagsRecord2()
    {
        super();
        this.flagOne = false;
        this.flagTwo = false;
        this.bits = (char) 0;
    }
    
    @Override
	public void onAttached(Node sibling)
    {
        super.onAttached(sibling);
        // Throws ClassCastException if the sibling is another Node type; otherwise all three
        // fields are copied from it.
        BoolFlagsRecord2 src = (BoolFlagsRecord2) sibling;
        this.flagOne = src.flagOne;
        this.flagTwo = src.flagTwo;
        this.bits = src.bits;
    }
    
    public boolean readBits(RecordReader r)
    {
        boolean result = true;
        this.bits = ArchiveCodec.charOf(r);
        this.flagOne = (this.bits & 0x01) != 0;
        this.flagTwo = (this.bits & 0x02) != 0;
        return result;
    }
    
    public boolean writeBits(BiffWriter writer)
    {
        boolean result = true;
        this.bits = (char)((this.flagOne ? 0x01 : 0) | (this.flagTwo ? 0x02 : 0));
        result = ArchiveCodec.writeCharPair(writer, this.bits);
        return result;
    }
    
    @Override
	public boolean matchBytes(byte[] data, ByteBuf buf)
    {
        int pos = buf.getPosition();
        boolean result = true;
        // Bytes are little-endian: 0x03 0x00 gives bits 3 and sets both flags, while 0x02 0x00
        // sets only flagTwo.
        this.bits = (char)((data[pos] & 0xFF) + (((data[pos + 1]) & 0xFF) << 8));
        this.flagOne = (this.bits & 0x01) != 0;
        this.flagTwo = (this.bits & 0x02) != 0;
        pos += 2;
        if( buf != null )
            {
                buf.setPosition(pos);
            }
        return result;
    }
    
    @Override
	public boolean canAttach(Node sibling)
    {
        boolean result = false;
        BoolFlagsRecord2 other = (BoolFlagsRecord2) sibling;
        // bits is compared too, so two records with equal flags but different higher bits kept
        // from input do not match.
        result = this.flagOne == other.flagOne &&  this.flagTwo == other.flagTwo && this.bits == other.bits;
        return result;
    }
    
    @Override
	public boolean matchBytesAlt(byte[] data, ByteBuf buf)
    {
        int pos = buf.getPosition();
        boolean result = true;
        this.bits = (char)((this.flagOne ? 0x01 : 0) | (this.flagTwo ? 0x02 : 0));
        // Writes the low byte first, the inverse of matchBytes, then moves the position past both
        // bytes.
        data[pos] = (byte)(this.bits & 0x0ff);
        data[pos + 1] = (byte)((this.bits & 0xff00) >>> 8);
        pos += 2;
        if( buf != null )
            {
                buf.setPosition(pos);
            }
        return result;
    }
    
    @Override
	public Node newInstance()
    {
        return new BoolFlagsRecord2();
    }
    
    @Override
	public int getLength()
    {
        // The size is fixed at the two bytes that matchBytes and matchBytesAlt handle.
        return 2;
    }
}
