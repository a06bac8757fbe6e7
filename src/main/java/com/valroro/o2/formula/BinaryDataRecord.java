/*
 * Reads and writes a record made of three 16-bit fields stored low byte first (count, extra,
 * element size), followed by a payload of raw bytes held in data. The payload length is count
 * times element size, except that an element size of 0xFFF0 means four bytes per element.
 * getDataSize, getSize2, readFrom and writeTo all apply this rule, so they must stay in step.
 * readFrom and writeTo move the shared ByteBuf position past the bytes they consume or produce.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.ByteBuf;

class BinaryDataRecord extends EscherRecord
{
	public char count;
	public char extra;
	public char elementSize;
	public byte[] data;

	public void dispose()
	{
		data = null;
	}

	/**
	 * The total is the six header bytes plus the payload; for example, count 3 with element size 4
	 * gives 6 + 12 = 18.
	 */
	public int getSize2()
	{
		int size = 0;
		size += 6;
		size += this.getDataSize();
		return size;
	}

	public boolean readFrom(byte[] _byteArrayBuffer, ByteBuf buffer)
	{


		// The whole six-byte header must be present before anything is read; otherwise the method
		// returns false and the position is unchanged.
		if (_byteArrayBuffer.length - buffer.position() < 6)
		{
			return false;
		}
		// Low byte first: the bytes 0x34 then 0x12 give count 0x1234.
		count = (char) ((_byteArrayBuffer[buffer.position()] & 0xff) + ((_byteArrayBuffer[buffer.position() + 1] & 0xff) << 8));
		if (buffer != null)
		{
			buffer.setPosition(buffer.position() + 2);
		}

		extra = (char) ((_byteArrayBuffer[buffer.position()] & 0xff) + ((_byteArrayBuffer[buffer.position() + 1] & 0xff) << 8));
		if (buffer != null)
		{
			buffer.setPosition(buffer.position() + 2);
		}
		elementSize = (char) ((_byteArrayBuffer[buffer.position()] & 0xff) + ((_byteArrayBuffer[buffer.position() + 1] & 0xff) << 8));
		if (buffer != null)
		{
			buffer.setPosition(buffer.position() + 2);
		}

		// an element size of 0xFFF0 stands for four-byte elements
		long dataSize = (elementSize == '\ufff0') ? count * 4L : (long) count * elementSize;
		// The size is computed as a long so that count times element size cannot overflow; for
		// example, count 3 with element size 0xFFF0 gives 12 bytes. A payload longer than the
		// remaining input fails the read with the position already past the header.
		if (dataSize > (long) _byteArrayBuffer.length - buffer.position())
		{
			return false;
		}
		// A zero-length payload leaves data as it was, which is null on a new record.
		if (dataSize > 0)
		{
			data = new byte[(int) dataSize];
			ByteArrays.copy(data, 0, _byteArrayBuffer, buffer.position(), (int) dataSize);
			if (buffer != null)
			{
				buffer.setPosition((int) dataSize + buffer.position());
			}
		}

		return true;
	}

	/**
	 * The payload byte count uses the same rule as readFrom: count 10 with element size 2 gives
	 * 20, and count 10 with element size 0xFFF0 gives 40.
	 */
	public int getDataSize()
	{

		int dataSize = 0;
		int rel;
		int recordLength = 0;

		if (elementSize == '\ufff0')
		{
			rel = (count * 4);
		}
		else
		{
			rel = (count * elementSize);
		}
		recordLength = rel;
		dataSize += recordLength;

		return dataSize;
	}

	/**
	 * The caller must supply an array with room for getSize2 bytes from the current position, and
	 * data must hold at least the payload size whenever that size is nonzero.
	 */
	public boolean writeTo(byte[] _byteArrayBuffer, ByteBuf buffer)
	{

		_byteArrayBuffer[buffer.position()] = (byte) ((short) count & 0xff);
		_byteArrayBuffer[buffer.position() + 1] = (byte) (((short) count & 0xff00) >>> 8);
		if (buffer != null)
		{
			buffer.setPosition(buffer.position() + 2);
		}

		_byteArrayBuffer[buffer.position()] = (byte) ((short) extra & 0xff);
		_byteArrayBuffer[buffer.position() + 1] = (byte) (((short) extra & 0xff00) >>> 8);
		if (buffer != null)
		{
			buffer.setPosition(buffer.position() + 2);
		}
		_byteArrayBuffer[buffer.position()] = (byte) ((short) elementSize & 0xff);
		_byteArrayBuffer[buffer.position() + 1] = (byte) (((short) elementSize & 0xff00) >>> 8);
		if (buffer != null)
		{
			buffer.setPosition(buffer.position() + 2);
		}
		int relativeLength = (elementSize == '\ufff0') ? (count * 4) : (count * elementSize);
		if ((relativeLength > 0))
		{
			ByteArrays.copy(_byteArrayBuffer, buffer.position(), data, 0, relativeLength);
			if (buffer != null)
			{
				buffer.setPosition(relativeLength + buffer.position());
			}
		}
		return true;
	}

	public BinaryDataRecord()
	{
		count = '\0';
		extra = '\0';
		elementSize = '\0';
		data = null;
	}
}
