package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * A cell range as XLS records store it (Ref8): first row, last row, first column, last column,
 * each a 16-bit value, 8 bytes in all. Conditional formats, range lists and shape anchors keep
 * their ranges this way.
 */
class BorderDescriptor extends BaseValue
{
	public CellRef2 top = new CellRef2();
	public CellRef2 bottom = new CellRef2();
	public CellRef2 left = new CellRef2();
	public CellRef2 right = new CellRef2();

	/** The bytes a range takes in a record. */
	public static int getSize()
	{
		return 8;
	}

	public boolean read(RecordReader reader)
	{
		return top.read(reader) && bottom.read(reader) && left.read(reader) && right.read(reader);
	}

	public boolean write(BiffWriter writer)
	{
		return top.write(writer) && bottom.write(writer) && left.write(writer) && right.write(writer);
	}

	/** Same layout read from a byte array at pos, which moves past the 8 bytes. */
	public boolean readFromBytes(byte[] source, ByteBuf pos)
	{
		int at = pos.getPosition();
		top.value = (char) ((source[at] & 0xFF) | (source[at + 1] & 0xFF) << 8);
		bottom.value = (char) ((source[at + 2] & 0xFF) | (source[at + 3] & 0xFF) << 8);
		left.value = (char) ((source[at + 4] & 0xFF) | (source[at + 5] & 0xFF) << 8);
		right.value = (char) ((source[at + 6] & 0xFF) | (source[at + 7] & 0xFF) << 8);
		pos.setPosition(at + 8);
		return true;
	}

	@Override
	public BaseValue copy()
	{
		BorderDescriptor c = (BorderDescriptor) super.copy();
		c.top = new CellRef2();
		c.top.value = top.value;
		c.bottom = new CellRef2();
		c.bottom.value = bottom.value;
		c.left = new CellRef2();
		c.left.value = left.value;
		c.right = new CellRef2();
		c.right.value = right.value;
		return c;
	}
}
