package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * An array value in a formula: a list of rows, each a list of Expression cells. In a single-value
 * place it stands for its top-left cell.
 */
public class ArrayOperand extends CopyableValue
{
	public NodeList rows = null;
	public boolean owned = false;

	/** With owned set, the operand releases the rows when it is disposed. */
	public ArrayOperand(BaseValue parent, NodeList rows, boolean owned)
	{
		super(parent);
		this.rows = rows;
		this.owned = owned;
	}

	public NodeList getArray()
	{
		return rows;
	}

	@Override
	public int getHeight(EvalContext context)
	{
		return (rows != null) ? ArchiveCodec.countItems(rows) : 0;
	}

	@Override
	public int getWidth(EvalContext context)
	{
		return (getHeight(context) > 0) ? ArchiveCodec.countItems((ArrayValue)ArchiveCodec.itemAt2(rows, 0)) : 0;
	}

	public int getRowCount(EvalContext context)
	{
		return getHeight(context);
	}

	public int getColumnCount(EvalContext context)
	{
		return getWidth(context);
	}

	public int elementCount(EvalContext context)
	{
		return getCellCount(context);
	}

	public Expression elementAt(int index, EvalContext context, ErrorState errorOut)
	{
		return getCellByIndex(index, context, errorOut);
	}

	// A location outside the array is an invalid reference.
	@Override
	public Expression getCellAt(int row, int col, EvalContext context, ErrorState errorOut)
	{
		if (row < 0 || col < 0 || row >= getHeight(context)) {
			if (errorOut != null)
				errorOut.setInvalidRef();
			return null;
		}
		ArrayValue line = (ArrayValue)ArchiveCodec.itemAt2(rows, row);
		if (col >= ArchiveCodec.countItems(line)) {
			if (errorOut != null)
				errorOut.setInvalidRef();
			return null;
		}
		return (Expression)ArchiveCodec.itemAt2(line, col);
	}

	public Expression resolve(EvalContext context, ErrorState errorOut)
	{
		return getCellAt(0, 0, context, errorOut);
	}

	// The same queries under the names the functions call them by.
	public int getRows(EvalContext context)
	{
		return getHeight(context);
	}

	public int getColumns(EvalContext context)
	{
		return getWidth(context);
	}

	public Expression getElement(int row, int col, EvalContext context, ErrorState errorOut)
	{
		return getCellAt(row, col, context, errorOut);
	}

	/** The element at column col of row row (column first). */
	public Expression valueAt(int col, int row, EvalContext context, ErrorState errorOut)
	{
		return getCellAt(row, col, context, errorOut);
	}

	public Expression firstValue(EvalContext context, ErrorState errorOut)
	{
		return resolve(context, errorOut);
	}

	public Expression firstElement(EvalContext context, ErrorState errorOut)
	{
		return resolve(context, errorOut);
	}

	public Expression evaluateFirst(EvalContext context, ErrorState errorOut)
	{
		return resolve(context, errorOut);
	}

	/** Appends every element, row by row, to list, each with a reference of its own. */
	public void collectElements(NodeList list, ErrorState errorOut)
	{
		int height = getHeight(null);
		for (int r = 0; r < height; r++) {
			ArrayValue line = (ArrayValue)ArchiveCodec.itemAt2(rows, r);
			int width = ArchiveCodec.countItems(line);
			for (int c = 0; c < width; c++)
				ArchiveCodec.appendItem(list, ArchiveCodec.itemAt2(line, c), true);
		}
	}

	@Override
	public void dispose()
	{
		if (owned && rows != null) {
			rows.release();
			rows = null;
		}
		super.dispose();
	}
}
