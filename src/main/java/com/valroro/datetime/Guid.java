/*
 * Holds a 16-byte identifier as a 32-bit int, two 16-bit chars and eight bytes, and moves it
 * between memory, raw byte arrays and the ArchiveCodec writer and reader. The byte-array forms lay
 * out data1, data2 and data3 low byte first, then data4 unchanged, which gives the 16 bytes that
 * size reports. randomize fills the fields from a random UUID. set, the comparisons and copyTo all
 * expect data4 to hold eight bytes, as the constructor arranges.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteSink;
import java.util.UUID;

public class Guid extends BaseValue {
    public int data1;
    public char data2;
    public char data3;
    public byte[] data4;

    public Guid() {
		this.data1 = 0;
        this.data2 = 0;
        this.data3 = 0;
        this.data4 = null;
        data1=0;
        data2=0;
        data3=0;
        // Every method indexes data4[0] through data4[7], so the array is allocated once here and
        // later overwritten in place.
        data4=new byte[8];
        ByteArrays.clear(data4,0,8);
    }

    public void set(int d1, char d2, char d3, byte d4_0, byte d4_1, byte d4_2, byte d4_3, byte d4_4, byte d4_5, byte d4_6, byte d4_7) {
		data1=d1;
        data2=d2;
        data3=d3;
        data4[0]=d4_0;
        data4[1]=d4_1;
        data4[2]=d4_2;
        data4[3]=d4_3;
        data4[4]=d4_4;
        data4[5]=d4_5;
        data4[6]=d4_6;
        data4[7]=d4_7;
    }

    public boolean equalsValues(int d1, char d2, char d3, byte d4_0, byte d4_1, byte d4_2, byte d4_3, byte d4_4, byte d4_5, byte d4_6, byte d4_7) {
		return (
			d1==data1
			&&
			d2==data2
			&&
			d3==data3
			&&
			d4_0==data4[0]
			&&
			d4_1==data4[1]
			&&
			d4_2==data4[2]
			&&
			d4_3==data4[3]
			&&
			d4_4==data4[4]
			&&
			d4_5==data4[5]
			&&
			d4_6==data4[6]
			&&
			d4_7==data4[7]
		);
    }

    /**
     * Always writes at index 0 of buff, which needs at least 16 bytes. Example: data1 0x11223344
     * becomes the bytes 44 33 22 11.
     */
    public void writeBytes(byte[] buff) {
        buff[0]=(byte)((data1&0xFF)>>>0);
        buff[1]=(byte)((data1&0xFF00)>>>8);
        buff[2]=(byte)((data1&0xFF0000)>>>16);
        buff[3]=(byte)((data1&0xFF000000)>>>24);
        buff[4]=(byte)((((short)data2)&0xFF)>>>0);
        buff[5]=(byte)((((short)data2)&0xFF00)>>>8);
        buff[6]=(byte)((((short)data3)&0xFF)>>>0);
        buff[7]=(byte)((((short)data3)&0xFF00)>>>8);
        ByteArrays.copy(buff,8,this.data4,0,8);
    }

    /**
     * Reads the layout that writeBytes produces, starting at ofs's current position, and moves ofs
     * 16 bytes forward.
     */
    public void readBytes(byte[] buff, ByteBuf ofs) {
		int pos;

		pos=ofs.getValue();
        // Each byte is masked with 0xFF before shifting; without the mask, a byte such as 0x80
        // would widen to 0xFFFFFF80 and corrupt the upper bits.
        data1=(((((int)buff[pos+0])&0xFF)<<0))+(((((int)buff[pos+1])&0xFF)<<8))+(((((int)buff[pos+2])&0xFF)<<16))+(((((int)buff[pos+3])&0xFF)<<24));
        data2=(char)((((((int)buff[pos+4])&0xFF)<<0))+(((((int)buff[pos+5])&0xFF)<<8)));
        data3=(char)((((((int)buff[pos+6])&0xFF)<<0))+(((((int)buff[pos+7])&0xFF)<<8)));
        ByteArrays.copy(this.data4,0,buff,pos+8,8);
        pos+=16;
        if(ofs!=null) ofs.setValue(pos);
    }

    /**
     * value and its data4 must be non-null, and all eleven parts must match.
     */
    public boolean equalsGuid(Guid value) {
		return equalsValues(value.data1,value.data2,value.data3,value.data4[0],value.data4[1],value.data4[2],value.data4[3],value.data4[4],value.data4[5],value.data4[6],value.data4[7]);
    }

    public boolean randomize() {
		UUID uid;
		long leastSigBits;
		long mostSigBits;

		byte b0;
		uid=UUID.randomUUID();
		leastSigBits=uid.getLeastSignificantBits();
		mostSigBits=uid.getMostSignificantBits();
        int i0;
        // The UUID's top 32 bits become data1 and the next two 16-bit groups become data2 and
        // data3; the low 64 bits fill data4 from the most significant byte to the least.
        i0=((int)((mostSigBits&0xFFFFFFFF00000000L)>>>32));
        char c0;
        c0=((char)((mostSigBits&0xFFFF0000L)>>>16));
        char c1;
        c1=((char)(mostSigBits&0xFFFFL));
        b0=(byte)((leastSigBits&0xFF00000000000000L)>>>56);
        byte b1;
        b1=(byte)((leastSigBits&0xFF000000000000L)>>>48);
        byte b2;
        b2=(byte)((leastSigBits&0xFF0000000000L)>>>40);
        byte b3;
        b3=(byte)((leastSigBits&0xFF00000000L)>>>32);
        byte b4;
        b4=(byte)((leastSigBits&0xFF000000L)>>>24);
        byte b5;
        b5=(byte)((leastSigBits&0xFF0000L)>>>16);
        byte b6;
        b6=(byte)((leastSigBits&0xFF00L)>>>8);
        byte b7;
        b7=(byte)((leastSigBits&0xFFL)>>>0);
        set(i0,c0,c1,b0,b1,b2,b3,b4,b5,b6,b7);
		return false;
    }

    /**
     * The && chain stops at the first failed write, so later parts are not attempted.
     */
    public boolean write(BiffWriter writer) {
		return (
			ArchiveCodec.matchesAt(writer,data1)
			&&
			ArchiveCodec.writeCharPair(writer,data2)
			&&
			ArchiveCodec.writeCharPair(writer,data3)
			&&
			ArchiveCodec.writeFully(writer,data4,0,8)
		);
    }

    public boolean read(RecordReader reader) {
		ByteBuf tempData1;
		ByteSink tempData2;
		ByteSink tempData3;
		boolean success;

		tempData1=new ByteBuf(0);
        tempData2=new ByteSink((char)0);
        tempData3=new ByteSink((char)0);
        // If a read fails, the remaining reads are skipped, but the assignments below still run,
        // so skipped fields take the temporaries' starting values and data4 may be partly filled.
        success=(
			ArchiveCodec.readByteBuf(reader,tempData1)
			&&
			ArchiveCodec.readFlagChecked(reader,tempData2,false)
			&&
			ArchiveCodec.readFlagChecked(reader,tempData3,false)
			&&
			ArchiveCodec.readBytesRange(reader,this.data4,0,8,true)
		);
        this.data1=tempData1.getValue();
        data2=tempData2.getValue();
        data3=tempData3.getValue();
		return success;
    }

    public int size() {
        return 16;
    }

    /**
     * dst must already own an 8-byte data4, which is filled from this one.
     */
    public void copyTo(Guid dst) {
        dst.data1=data1;
        dst.data2=data2;
        dst.data3=data3;
        ByteArrays.copy(dst.data4,data4,8);
    }

    /**
     * Uses the same layout as writeBytes, but places it at ofs's position and advances ofs by 16
     * afterwards.
     */
    public void writeBytesAt(byte[] buff, ByteBuf ofs) {
		int pos;

		pos=ofs.getValue();
        buff[pos+0]=(byte)((data1&0xFF)>>>0);
        buff[pos+1]=(byte)((data1&0xFF00)>>>8);
        buff[pos+2]=(byte)((data1&0xFF0000)>>>16);
        buff[pos+3]=(byte)((data1&0xFF000000)>>>24);
        pos+=4;
        buff[pos+0]=(byte)((((short)data2)&0xFF)>>>0);
        buff[pos+1]=(byte)((((short)data2)&0xFF00)>>>8);
        pos+=2;
        buff[pos+0]=(byte)((((short)data3)&0xFF)>>>0);
        buff[pos+1]=(byte)((((short)data3)&0xFF00)>>>8);
        pos+=2;
        ByteArrays.copy(buff,pos,this.data4,0,8);
        pos+=8;
        if(ofs!=null) ofs.setValue(pos);
    }

	@Override
	public void dispose() {
		data4 = null;
	}
}
