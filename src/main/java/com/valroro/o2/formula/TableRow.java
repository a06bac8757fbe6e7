package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * One row (a:tr) of a table shape: its cells left to right, the height the file declares and the
 * height the layout gives it (at least the declared one), both in inches, and the row element it
 * was read from.
 */
public class TableRow extends BaseValue
{
	/** The table shape the row belongs to. */
	public BaseValue owner;
	public NodeList cells = ArchiveCodec.getDefaultState();
	public double height;
	public double actualHeight;
	public Element element;

	public TableRow(BaseValue owner)
	{
		this.owner = owner;
	}

	public int getCellCount()
	{
		return ArchiveCodec.countItems((ArrayValue) cells);
	}

	public StyleRefs getCell(int index)
	{
		return (StyleRefs) ArchiveCodec.itemAt2(cells, index);
	}

	public void addCell(StyleRefs cell)
	{
		ArchiveCodec.appendItem(cells, cell, false);
	}

	/** Adds a cell at the end of the row; its rectangle belongs to the row's table. */
	public StyleRefs createCell(int colSpan, boolean hMerge, int rowSpan, boolean vMerge)
	{
		StyleRefs cell = new StyleRefs(owner, colSpan, hMerge, rowSpan, vMerge);
		addCell(cell);
		return cell;
	}

	public int getChildCount()
	{
		return getCellCount();
	}

	public StyleRefs getChild(int index)
	{
		return getCell(index);
	}

	@Override
	public void onRelease()
	{
		ArchiveCodec.releaseChildren(cells);
		if (cells != null)
		{
			cells.release();
			cells = null;
		}
	}
}
