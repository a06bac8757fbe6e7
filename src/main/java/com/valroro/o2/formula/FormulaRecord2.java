/*
 * Reads and writes a record of a 20-byte header followed by an optional variable-length payload.
 * readAndMatch fills the fields in wire order from a RecordReader, and matchText writes them back
 * in the same order to a BiffWriter. measure reports the header plus payloadLength. The first
 * three 16-bit values are kept in the CellAttributes base and reached through getFlags, getValue
 * and getExtra. The six byte fields plus symbol form eight result bytes that setResult can fill
 * from a double. flags2 is a bit set changed through setFlag and tested through hasFlag.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class FormulaRecord2 extends CellAttributes
{
    public char flags2 = (char) 0;
    protected byte fontIndex = 0;
    protected byte formatIndex = 0;
    protected byte alignment = 0;
    protected byte rotation = 0;
    protected byte indentLevel = 0;
    protected byte protection = 0;
    protected char symbol = (char) 0;
    protected int numericCode = 0;
    /**
     * payload may be null. payloadLength is kept separately and is the count that measure and
     * matchText use.
     */
    protected byte[] payload = null;
    protected int payloadLength = 0;
    
    public FormulaRecord2()
    {
        super();
        this.fontIndex = 0;
        this.formatIndex = 0;
        this.alignment = 0;
        this.rotation = 0;
        this.indentLevel = 0;
        this.protection = 0;
        this.symbol = (char) 0;
        this.numericCode = 0;
        this.payload = null;
        this.payloadLength = 0;
        this.flags2 = (char) 0;
    }
    
    /** The cell header comes first: row, column, then the format index. */
    public char getRow()
    {
        // Row is the base flags value, the first char read and written.
        return getFlags();
    }

    public char getCol()
    {
        return getValue();
    }

    /** The record's 8 result bytes, fontIndex to symbol, take a number's IEEE bits, lowest byte first. */
    public void setResult(double value)
    {
        // Example: 1.0 has bits 0x3FF0000000000000, so the six byte fields become 0 and symbol
        // becomes 0x3FF0.
        long bits = Double.doubleToLongBits(value);
        this.fontIndex = (byte) bits;
        this.formatIndex = (byte) (bits >> 8);
        this.alignment = (byte) (bits >> 16);
        this.rotation = (byte) (bits >> 24);
        this.indentLevel = (byte) (bits >> 32);
        this.protection = (byte) (bits >> 40);
        this.symbol = (char) (bits >>> 48);
    }

    public byte getFontIndex()
    {
        return this.fontIndex;
    }
    
    @Override
	public int measure(CharValue context)
    {
        // 20 is the header size that readAndMatch also tests as 0x14; with 6 payload bytes the
        // record measures 26.
        return 20 + this.getPayloadLength();
    }
    
    public void setFontIndex(byte value)
    {
        this.fontIndex = value;
    }
    
    public void setSymbol(char value)
    {
        this.symbol = value;
    }
    
    public void setFlag(char flag, boolean state)
    {
        if( state )
            {
                // flag may hold several bits, and all of them are set or cleared together.
                this.flags2 |= flag;
            }
        else
            {
                this.flags2 &= ~flag;
            }
    }
    
    public void setNumericCode(int value)
    {
        this.numericCode = value;
    }
    
    public void setPayload(byte[] value)
    {
        this.payload = value;
    }
    
    public void readPayload(byte[] optionalArgs, int offset)
    {
        this.payload = null;
        // The new buffer is sized by offset, which also becomes payloadLength and is filled from
        // optionalArgs through ByteArrays.copyInto. An offset of 0 gives an empty, non-null
        // payload, and a negative one throws NegativeArraySizeException.
        this.setPayload(new byte[offset]);
        ByteArrays.copyInto(this.getPayload(), optionalArgs, offset);
        this.setPayloadLength(offset);
    }
    
    @Override
	public boolean readAndMatch(CharValue context, RecordReader reader, int length)
    {
        // Only the payload read can make the result false; the fixed reads before it are not
        // checked.
        boolean flag = true;
        {
            this.setFlags(ArchiveCodec.charOf(reader));
        }
        {
            this.setValue(ArchiveCodec.charOf(reader));
        }
        {
            this.setExtra(ArchiveCodec.charOf(reader));
        }
        {
            this.setFontIndex(ArchiveCodec.readByte(reader));
        }
        {
            this.setFormatIndex(ArchiveCodec.readByte(reader));
        }
        {
            this.setAlignment(ArchiveCodec.readByte(reader));
        }
        {
            this.setRotation(ArchiveCodec.readByte(reader));
        }
        {
            this.setIndentLevel(ArchiveCodec.readByte(reader));
        }
        {
            this.setProtection(ArchiveCodec.readByte(reader));
        }
        {
            this.setSymbol(ArchiveCodec.charOf(reader));
        }
        {
            this.flags2 = ArchiveCodec.readChar2(reader);
        }
        {
            this.setNumericCode(ArchiveCodec.getHeaderCount(reader));
        }
        {
            // anything past the 20-byte header is payload
            if( length > 0x14 )
                {
                    // Example: a length of 26 leaves 6 payload bytes. At 20 or less nothing more
                    // is read, and any earlier payload and payloadLength stay as they were.
                    length -= 0x14;
                    this.setPayloadLength(length);
                    this.setPayload(new byte[length]);
                    flag = ArchiveCodec.readBytesRange(reader, this.getPayload(), 0, length, true);
                }
        }
        return flag;
    }
    
    @Override
	public boolean matchText(CharValue context, BiffWriter writer)
    {
        // The && chain stops at the first failed write and returns false without writing later
        // fields. Bit 0x01 of flags2 is always set on output while the field itself is unchanged,
        // so a record read with that bit clear is written back with it set.
        boolean flag =
            ArchiveCodec.writeCharPair(writer, this.getFlags())
            && ArchiveCodec.writeCharPair(writer, this.getValue())
            && ArchiveCodec.writeCharPair(writer, this.getExtra())
            && ArchiveCodec.writeByte(writer, this.getFontIndex())
            && ArchiveCodec.writeByte(writer, this.getFormatIndex())
            && ArchiveCodec.writeByte(writer, this.getAlignment())
            && ArchiveCodec.writeByte(writer, this.getRotation())
            && ArchiveCodec.writeByte(writer, this.getIndentLevel())
            && ArchiveCodec.writeByte(writer, this.getProtection())
            && ArchiveCodec.writeCharPair(writer, this.getSymbol())
            && ArchiveCodec.writeCharToStream(writer, (char)(this.flags2 | 0x01))
            && ArchiveCodec.matchesAt(writer, this.getNumericCode());
        byte[] data = this.getPayload();
        // A null payload adds nothing. Otherwise payloadLength, not the array length, sets how
        // many bytes are written.
        if( data != null )
            {
                flag =
                    flag
                    && ArchiveCodec.writeFully(writer, data, 0, this.getPayloadLength());
            }
        return flag;
    }
    
    public byte getFormatIndex()
    {
        return this.formatIndex;
    }
    
    public void setFormatIndex(byte value)
    {
        this.formatIndex = value;
    }
    
    public void setPayloadLength(int value)
    {
        this.payloadLength = value;
    }
    
    public void setAlignment(byte value)
    {
        this.alignment = value;
    }
    
    public boolean hasFlag(char flag)
    {
        // Every bit of flag must be set: with flags2 at 0x03, hasFlag(0x01) is true and
        // hasFlag(0x05) is false.
        return (this.flags2 & flag) == flag;
    }
    
    public byte getAlignment()
    {
        return this.alignment;
    }
    
    public void setRotation(byte value)
    {
        this.rotation = value;
    }
    
    public byte getRotation()
    {
        return this.rotation;
    }
    
    public void setIndentLevel(byte value)
    {
        this.indentLevel = value;
    }
    
    public void setProtection(byte value)
    {
        this.protection = value;
    }
    
    public byte getIndentLevel()
    {
        return this.indentLevel;
    }
    
    public byte getProtection()
    {
        return this.protection;
    }
    
    public char getSymbol()
    {
        return this.symbol;
    }
    
    public int getNumericCode()
    {
        return this.numericCode;
    }
    
    @Override
    public void release()
    {
        // Only the payload reference is dropped; payloadLength keeps its value.
        this.payload = null;
    }
    
    public byte[] getPayload()
    {
        return this.payload;
    }
    
    public int getPayloadLength()
    {
        return this.payloadLength;
    }
}
