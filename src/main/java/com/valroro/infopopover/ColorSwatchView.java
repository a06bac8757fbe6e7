package com.valroro.infopopover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colour cell of the format pages: shows the colour it holds; the pages set it from colour
 * events and read it back when they rebuild a style.
 */
public class ColorSwatchView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int colour;

	public ColorSwatchView(Context context)
	{
		super(context);
	}

	public ColorSwatchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public int getColour()
	{
		return colour;
	}

	public void setColour(int colour)
	{
		this.colour = colour;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		paint.setColor(colour);
		canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
			getHeight() - getPaddingBottom(), paint);
	}
}
