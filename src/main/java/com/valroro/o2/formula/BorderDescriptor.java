package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteSink;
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

	/** Fills the sinks in record order (first row, last row, first column, last column). */
	public boolean matchBounds(ByteSink row1, ByteSink row2, ByteSink col1, ByteSink col2)
	{
		row1.set(top.value);
		row2.set(bottom.value);
		col1.set(left.value);
		col2.set(right.value);
		return true;
	}

	/**
	 * Moves the range by the rows or columns range inserts or deletes. Returns false when range
	 * removes the whole of it, so the caller drops it.
	 */
	public boolean update(TextRange2 range)
	{
		if (range.overlapsBoth(left.value, top.value, right.value, bottom.value))
			return false;
		ByteSink col1 = new ByteSink(left.value);
		ByteSink row1 = new ByteSink(top.value);
		ByteSink col2 = new ByteSink(right.value);
		ByteSink row2 = new ByteSink(bottom.value);
		if (range.shiftCorners(col1, row1, col2, row2))
		{
			left.value = col1.get();
			top.value = row1.get();
			right.value = col2.get();
			bottom.value = row2.get();
		}
		return true;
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
