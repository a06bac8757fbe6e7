package com.valroro.o2.formula;

/**
 * The four border lines of an imported cell format (top, left, bottom, right). BorderFormat is
 * its editable form.
 */
class BorderImport extends IndexedRecord2
{
	protected CellSignature top = null;
	protected CellSignature left = null;
	protected CellSignature bottom = null;
	protected CellSignature right = null;

	public BorderImport()
	{
	}

	/** Each side from its line style (0 for none), automatic colour flag and colour index. */
	public BorderImport(int topStyle, boolean topAuto, int topColor, int leftStyle, boolean leftAuto, int leftColor,
			int bottomStyle, boolean bottomAuto, int bottomColor, int rightStyle, boolean rightAuto, int rightColor)
	{
		top = new CellSignature(topStyle, topAuto, topColor);
		left = new CellSignature(leftStyle, leftAuto, leftColor);
		bottom = new CellSignature(bottomStyle, bottomAuto, bottomColor);
		right = new CellSignature(rightStyle, rightAuto, rightColor);
	}

	/** A copy with its own side objects. */
	public BorderImport(BorderImport other)
	{
		super(other);
		top = other.top != null ? new CellSignature(other.top) : null;
		left = other.left != null ? new CellSignature(other.left) : null;
		bottom = other.bottom != null ? new CellSignature(other.bottom) : null;
		right = other.right != null ? new CellSignature(other.right) : null;
	}

	public CellSignature getTop()
	{
		return top;
	}

	public CellSignature getLeft()
	{
		return left;
	}

	public CellSignature getBottom()
	{
		return bottom;
	}

	public CellSignature getRight()
	{
		return right;
	}

	@Override
	public void onRelease()
	{
		if (top != null)
		{
			top.release();
			top = null;
		}
		if (left != null)
		{
			left.release();
			left = null;
		}
		if (bottom != null)
		{
			bottom.release();
			bottom = null;
		}
		if (right != null)
		{
			right.release();
			right = null;
		}
	}
}
