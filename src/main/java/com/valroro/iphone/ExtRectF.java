/*
 * A RectF built from an origin plus a size instead of two corners. Static helpers read one edge of
 * a possibly null RectF, returning 0 when it is null, and make empty or inset rectangles.
 */
package com.valroro.iphone;

import android.graphics.RectF;

public class ExtRectF extends RectF {
	public static float bottomOf(RectF aRect)
	{
		float result = 0;
		
		if (aRect != null)
			result = aRect.bottom;
		
		return result;
	}
	
	/**
	 * The arguments are origin and size, so createRect(10,20,30,40) gives left 10, top 20, right
	 * 40 and bottom 60.
	 */
	public static ExtRectF createRect(float xPos, float yPos, float cxSize, float cySize)
	{
		return new ExtRectF(xPos, yPos, cxSize, cySize);
	}
	
	/** Same as {@link #createRect(float, float, float, float)}: origin plus size. */
	public static ExtRectF of(float xPos, float yPos, float cxSize, float cySize)
	{
		return createRect(xPos, yPos, cxSize, cySize);
	}

	public static ExtRectF empty()
	{
		return ExtRectF.createRect(0, 0, 0, 0);
	}
	
	/**
	 * Shrinks both opposite sides: a 100-wide rectangle inset by 10 starts 10 further right and is
	 * 80 wide. A negative inset grows it.
	 */
	public static ExtRectF inset(ExtRectF inRect, float xInset, float yInset)
	{
		return ExtRectF.createRect(inRect.left + xInset, inRect.top + yInset, inRect.width() - 2 * xInset, inRect.height() - 2 * yInset); 
	}
	
	/**
	 * The test is half-open: points on the left or top edge count, points on the right or bottom
	 * edge do not.
	 */
	public static boolean contains(ExtRectF aRect, OffsetPoint aPoint)
	{
		if (aPoint.x >= aRect.left && aPoint.x < aRect.right && aPoint.y >= aRect.top && aPoint.y < aRect.bottom)
			return true;
		else
			return false;
	}
	
	public static float leftOf(RectF aRect)
	{
		float result = 0;
		
		if (aRect != null)
			result = aRect.left;
		
		return result;
	}
	
	public static float rightOf(RectF aRect)
	{
		float result = 0;
		
		if (aRect != null)
			result = aRect.right;
		
		return result;
	}
	
	public static float topOf(RectF aRect)
	{
		float result = 0;
		
		if (aRect != null)
			result = aRect.top;
		
		return result;
	}
	
	public ExtRectF()
	{
		super();
	}
	
	public ExtRectF(float x, float y, float cx, float cy)
	{
		super(x, y, x + cx, y + cy);
	}
	
	public ExtRectF(RectF rectParent)
	{
		super(rectParent.left, rectParent.top, rectParent.right, rectParent.bottom);
	}

	/**
	 * Copies the edges into a new independent ExtRectF.
	 */
	public ExtRectF copy()
	{
		return new ExtRectF(this.left, this.top, this.width(), this.height());
	}
	

}
