package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * One property modifier of a binary Word record: a 16-bit opcode (typeHeader) and its operand.
 * The top three bits of the opcode give the operand size: 0 and 1 one byte, 2, 4 and 5 two
 * bytes, 3 four bytes, 7 three bytes, and 6 a length byte followed by that many bytes.
 */
class TagValue extends BaseValue
{
	public char typeHeader = 0;
	/** Operand size in bytes, without the length byte of a variable operand. */
	public char valueLength = 0;
	public byte[] data = null;
	public byte byteValue = 0;
	public char charValue = 0;
	public int intValue = 0;

	public TagValue()
	{
	}

	private static int fixedSize(char opcode)
	{
		switch (opcode >>> 13)
		{
			case 0:
			case 1:
				return 1;
			case 3:
				return 4;
			case 6:
				return -1;
			case 7:
				return 3;
			default:
				return 2;
		}
	}

	private boolean isVariable()
	{
		return fixedSize(typeHeader) < 0;
	}

	/** Opcode, the length byte of a variable operand, and the operand. */
	public char encodedSize()
	{
		return (char) (2 + (isVariable() ? 1 : 0) + valueLength);
	}

	public byte[] toBytes()
	{
		return data;
	}

	private void setOperand(char opcode, byte[] bytes, int length)
	{
		typeHeader = opcode;
		valueLength = (char) length;
		data = new byte[length];
		System.arraycopy(bytes, 0, data, 0, Math.min(length, bytes.length));
		byteValue = length > 0 ? data[0] : 0;
		charValue = (char) ((length > 0 ? data[0] & 0xFF : 0) | (length > 1 ? (data[1] & 0xFF) << 8 : 0));
		intValue = charValue | (length > 2 ? (data[2] & 0xFF) << 16 : 0) | (length > 3 ? (data[3] & 0xFF) << 24 : 0);
	}

	public TagValue setByte(char opcode, byte value)
	{
		setOperand(opcode, new byte[] { value }, 1);
		return this;
	}

	public TagValue setChar(char opcode, char value)
	{
		setOperand(opcode, new byte[] { (byte) value, (byte) (value >>> 8) }, 2);
		return this;
	}

	public TagValue setInt(char opcode, int value)
	{
		setOperand(opcode, new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) }, 4);
		return this;
	}

	public TagValue setBytes(char opcode, byte[] bytes, char length)
	{
		setOperand(opcode, bytes, length);
		return this;
	}

	/** Reads one opcode and its operand; returns the bytes read, or 0 when the input ran out. */
	public char readFrom(ByteArrayReader reader)
	{
		if (reader.remaining() < 2)
			return 0;
		char opcode = ArchiveCodec.readChar2(reader);
		int size = fixedSize(opcode);
		if (size < 0)
		{
			if (reader.remaining() < 1)
				return 0;
			size = reader.readByte() & 0xFF;
		}
		byte[] bytes = new byte[size];
		if (!ArchiveCodec.readBytesRange(reader, bytes, 0, size, true))
			return 0;
		setOperand(opcode, bytes, size);
		return encodedSize();
	}

	/** Writes the opcode and operand as readFrom reads them. */
	public boolean matches(BufferWriter writer)
	{
		boolean ok = ArchiveCodec.writeChar(writer, typeHeader);
		if (ok && isVariable())
			ok = writer.writeByte((byte) valueLength);
		return ok && ArchiveCodec.writeBytes(writer, data != null ? data : new byte[0], 0, valueLength);
	}

	public boolean sameAs(TagValue other)
	{
		return typeHeader == other.typeHeader && valueLength == other.valueLength
			&& java.util.Arrays.equals(data, other.data);
	}

	@Override
	public BaseValue copy()
	{
		TagValue c = (TagValue) super.copy();
		c.data = data != null ? data.clone() : null;
		return c;
	}
}
