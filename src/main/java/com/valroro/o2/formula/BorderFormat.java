/*
 * Holds the four cell border sides. Each side has a base CellSignature field (top, left, bottom,
 * right) and an optional editable CellBorderStyle override, and the get methods return the
 * override whenever it exists. A set method stores a private copy as the base value and discards
 * that side's override, so the new value shows through. A get...Override method makes a side
 * editable: it builds an override from the base value, or a blank style when there is none, then
 * releases the base, so the override becomes the side's only holder. dispose releases only the
 * overrides.
 */
package com.valroro.o2.formula;

/*
	Editable border settings for the top, left, bottom and right walls,
	each of which can be replaced by an editable override.
*/
class BorderFormat
extends BorderImport
{
	/**
	 * Per-side editable replacements; null means the side is read from its base field instead.
	 */
	protected CellBorderStyle topOverride = null;
	protected CellBorderStyle leftOverride = null;
	protected CellBorderStyle bottomOverride = null;
	protected CellBorderStyle rightOverride = null;

	public BorderFormat()                                     // construct
		 /*--------------------*/
	{
		this.topOverride = null;
		this.leftOverride = null;
		this.bottomOverride = null;
		this.rightOverride = null;
	}

	/**
	 * Copies the imported settings through the superclass and starts with no overrides, so every
	 * side reads from the copied base values.
	 */
	public BorderFormat                                       // construct
		(BorderImport fmt)
		/*------------------*/
	{
		super(fmt);
		reset();
		this.topOverride = null;
		this.leftOverride = null;
		this.bottomOverride = null;
		this.rightOverride = null;
	}

	@Override
	public CellSignature getTop()
		 /*----------------*/
	{
		// The override wins whenever it exists; otherwise the base value, which may be null, is
		// returned.
		return (this.topOverride != null) ? this.topOverride : this.top;
	}

	public void setTop
		(CellSignature param)
		/*------------------------*/
	{
		// Passing the object already stored skips the release-and-copy, which would otherwise
		// release the very object about to be copied.
		if (param != this.top)
		{
			if (this.top != null)
			{
				this.top.release();
				this.top = null;
			}
			// The side keeps its own copy, so the caller still owns param; null clears the side.
			this.top = (param != null) ? (CellSignature)param.copy() : null;
		}
		// Dropping the override makes the value just set visible through getTop; setLeft,
		// setBottom and setRight follow the same steps for their sides.
		if (this.topOverride != null)
		{
			this.topOverride.release();
			this.topOverride = null;
		}
	}

	@Override
	public CellSignature getLeft()
		 /*-----------------*/
	{
		return (this.leftOverride != null) ? this.leftOverride : this.left;
	}

	public void setLeft
		(CellSignature param)
		/*-------------------------*/
	{
		if (param != this.left)
		{
			if (this.left != null)
			{
				this.left.release();
				this.left = null;
			}
			this.left = (param != null) ? (CellSignature)param.copy() : null;
		}
		if (this.leftOverride != null)
		{
			this.leftOverride.release();
			this.leftOverride = null;
		}
	}

	public void setBottom
		(CellSignature param)
		/*----------------------------*/
	{
		if (param != this.bottom)
		{
			if (this.bottom != null)
			{
				this.bottom.release();
				this.bottom = null;
			}
			this.bottom = (param != null) ? (CellSignature)param.copy() : null;
		}
		if (this.bottomOverride != null)
		{
			this.bottomOverride.release();
			this.bottomOverride = null;
		}
	}

	@Override
	public CellSignature getBottom()
		 /*-------------------*/
	{
		return (this.bottomOverride != null) ?
			   this.bottomOverride : this.bottom;
	}

	public void setRight
		(CellSignature param)
		/*--------------------------*/
	{
		if (param != this.right)
		{
			if (this.right != null)
			{
				this.right.release();
				this.right = null;
			}
			this.right = (param != null) ? (CellSignature)param.copy() : null;
		}
		if (this.rightOverride != null)
		{
			this.rightOverride.release();
			this.rightOverride = null;
		}
	}

	@Override
	public CellSignature getRight()
		 /*------------------*/
	{
		return (this.rightOverride != null) ?
			   this.rightOverride : this.right;
	}

	/**
	 * Only the overrides are released here; the base side values are left as they are.
	 */
	@Override
	public void dispose()                                        // destruct
		 /*--------------------*/
	{
		if (this.topOverride != null)
		{
			this.topOverride.release();
			this.topOverride = null;
		}
		if (this.leftOverride != null)
		{
			this.leftOverride.release();
			this.leftOverride = null;
		}
		if (this.bottomOverride != null)
		{
			this.bottomOverride.release();
			this.bottomOverride = null;
		}
		if (this.rightOverride != null)
		{
			this.rightOverride.release();
			this.rightOverride = null;
		}
	}

	public CellBorderStyle getTopOverride()
		 /*-----------------------*/
	{
		// Created only on the first call; later calls return the same editable object until setTop
		// or dispose drops it. The left, bottom and right versions work the same way.
		if (this.topOverride == null)
		{
			if (this.top == null)
			{
				this.topOverride = new CellBorderStyle();
			}
			else
			{
				// Seeded from the current base, so edits start from what getTop was returning.
				this.topOverride = new CellBorderStyle(this.top);
			}
			// Once copied, the base is released, so from here on the override alone defines the
			// top side.
			if (this.top != null)
			{
				this.top.release();
				this.top = null;
			}
		}
		return this.topOverride;
	}

	public CellBorderStyle getLeftOverride()
		 /*------------------------*/
	{
		if (this.leftOverride == null)
		{
			if (this.left == null)
			{
				this.leftOverride = new CellBorderStyle();
			}
			else
			{
				this.leftOverride = new CellBorderStyle(this.left);
			}
			if (this.left != null)
			{
				this.left.release();
				this.left = null;
			}
		}
		return this.leftOverride;
	}

	public CellBorderStyle getBottomOverride()
		 /*--------------------------*/
	{
		if (this.bottomOverride == null)
		{
			if (this.bottom == null)
			{
				this.bottomOverride = new CellBorderStyle();
			}
			else
			{
				this.bottomOverride = new CellBorderStyle(this.bottom);
			}
			if (this.bottom != null)
			{
				this.bottom.release();
				this.bottom = null;
			}
		}
		return this.bottomOverride;
	}

	public CellBorderStyle getRightOverride()
		 /*-------------------------*/
	{
		if (this.rightOverride == null)
		{
			if (this.right == null)
			{
				this.rightOverride = new CellBorderStyle();
			}
			else
			{
				this.rightOverride = new CellBorderStyle(this.right);
			}
			if (this.right != null)
			{
				this.right.release();
				this.right = null;
			}
		}
		return this.rightOverride;
	}
}
