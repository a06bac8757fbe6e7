package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

/**
 * A colour value with an automatic flag: the colour of a character run, a border, a fill or a
 * data bar. An automatic colour has no value of its own; the reader picks its default.
 *
 * In an XLS extended format property (xfextForeColor, xfextTextColor, ...) it is stored as 8
 * bytes: the colour kind (ColorIndexType) as 2 bytes, the tint as 2 bytes and the value as 4.
 * In a serialized character format it takes 5 bytes: the automatic flag, then the value low byte
 * first.
 */
public class ColorValue extends BaseValue
{
	protected int value = 0;
	protected boolean auto = true;
	protected char kind = 0;
	protected short reserved = 0;

	public ColorValue()
	{
	}

	public ColorValue(int value)
	{
		this.value = value;
		this.auto = false;
	}

	public int getValue()
	{
		return value;
	}

	/** Sets an explicit colour. */
	public void setValue(int value)
	{
		this.value = value;
		this.auto = false;
	}

	public int getColor()
	{
		return value;
	}

	public void setColor(int color)
	{
		setValue(color);
	}

	public int getRgb()
	{
		return value;
	}

	public void setRgb(int rgb)
	{
		setValue(rgb);
	}

	/** The value in the platform's colour order (the engine keeps 0xRRGGBBAA). */
	public int toArgb()
	{
		return ColorMath.toPlatformOrder(value);
	}

	/** The value in the platform's colour order, as the renderer takes it. */
	public int getColorInt()
	{
		return toArgb();
	}

	public void setArgb(int argb)
	{
		setValue(argb);
	}

	public boolean isAuto()
	{
		return auto;
	}

	public void setAuto(boolean auto)
	{
		this.auto = auto;
	}

	/** True when no explicit colour is held. */
	public boolean isEmpty()
	{
		return auto;
	}

	public char getKind()
	{
		return kind;
	}

	public void setKind(char kind)
	{
		this.kind = kind;
	}

	public short getReserved()
	{
		return reserved;
	}

	public void setReserved(short reserved)
	{
		this.reserved = reserved;
	}

	public boolean sameAs(ColorValue other)
	{
		return other != null && auto == other.auto && (auto || value == other.value);
	}

	public boolean isSameAs(ColorValue other)
	{
		return sameAs(other);
	}

	public boolean matches(ColorValue other)
	{
		return sameAs(other);
	}

	public void copyTo(ColorValue target)
	{
		target.value = value;
		target.auto = auto;
		target.kind = kind;
		target.reserved = reserved;
	}

	@Override
	public ColorValue duplicate()
	{
		return (ColorValue) copy();
	}

	/** XLS extended format property: kind, tint, value. */
	public boolean read(RecordReader reader)
	{
		kind = ArchiveCodec.readChar2(reader);
		reserved = (short) ArchiveCodec.readChar2(reader);
		value = ArchiveCodec.readInt(reader);
		auto = false;
		return true;
	}

	public boolean validate(BiffWriter writer)
	{
		return ArchiveCodec.writeChar(writer, kind)
			&& ArchiveCodec.writeShort(writer, reserved)
			&& ArchiveCodec.writeInt(writer, value);
	}

	public int getLength()
	{
		return 8;
	}

	/** Serialized character format: the automatic flag, then the value low byte first. */
	public void readFrom(byte[] data, ByteBuf cursor)
	{
		int at = cursor.get();
		auto = data[at] != 0;
		value = (data[at + 1] & 0xFF) | (data[at + 2] & 0xFF) << 8 | (data[at + 3] & 0xFF) << 16 | (data[at + 4] & 0xFF) << 24;
		cursor.set(at + 5);
	}

	public void writeTo(byte[] data, ByteBuf cursor)
	{
		int at = cursor.get();
		data[at] = (byte) (auto ? 1 : 0);
		data[at + 1] = (byte) (value & 0xFF);
		data[at + 2] = (byte) ((value >>> 8) & 0xFF);
		data[at + 3] = (byte) ((value >>> 16) & 0xFF);
		data[at + 4] = (byte) ((value >>> 24) & 0xFF);
		cursor.set(at + 5);
	}

	public int getSerializedSize()
	{
		return 5;
	}

	@Override
	public int getRecordSize()
	{
		return getSerializedSize();
	}

	/** The value alone, 4 bytes, as a border record stores it. */
	public int byteSize()
	{
		return 4;
	}
}
