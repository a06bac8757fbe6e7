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

	/** Each side copied from the given line (left, right, top, bottom order); a null side stays null. */
	public BorderImport(CellSignature left, CellSignature right, CellSignature top, CellSignature bottom)
	{
		this.left = left != null ? new CellSignature(left) : null;
		this.right = right != null ? new CellSignature(right) : null;
		this.top = top != null ? new CellSignature(top) : null;
		this.bottom = bottom != null ? new CellSignature(bottom) : null;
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

	/** The left line style, 0 without a left line. */
	public int getLeftStyle()
	{
		return left != null ? left.getStyle() : 0;
	}

	public int getLeftColor()
	{
		return left != null ? left.getColor() : 0;
	}

	/** The right line style, 0 without a right line. */
	public int getRightStyle()
	{
		return right != null ? right.getStyle() : 0;
	}

	public int getRightColor()
	{
		return right != null ? right.getColor() : 0;
	}

	/** The top line style, 0 without a top line. */
	public int getTopStyle()
	{
		return top != null ? top.getStyle() : 0;
	}

	public int getTopColor()
	{
		return top != null ? top.getColor() : 0;
	}

	/** The bottom line style, 0 without a bottom line. */
	public int getBottomStyle()
	{
		return bottom != null ? bottom.getStyle() : 0;
	}

	public int getBottomColor()
	{
		return bottom != null ? bottom.getColor() : 0;
	}

	/**
	 * True when no side draws a line (every style 0), so the border looks as if it were missing;
	 * CellFormat2.matches treats such a border like an absent one.
	 */
	public boolean isLocked()
	{
		return getTopStyle() == 0 && getLeftStyle() == 0 && getBottomStyle() == 0 && getRightStyle() == 0;
	}

	/** Side by side comparison; two missing sides match, a missing and a present one don't. */
	public boolean isSameAs(BorderImport other)
	{
		return sameSide(top, other.top) && sameSide(left, other.left) && sameSide(bottom, other.bottom) && sameSide(right, other.right);
	}

	private static boolean sameSide(CellSignature a, CellSignature b)
	{
		return a == null ? b == null : a.sameAs(b);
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
