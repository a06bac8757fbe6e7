package com.valroro.wordprocessor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The guide line shown while a ruler handle or tab stop is dragged: a thin view, placed by the
 * handle with layout(), that runs from the handle's tip down the screen and fills its bounds.
 */
public class TabHandleDragView extends View {

	private final Paint paint = new Paint();

	public TabHandleDragView(Context context) {
		super(context);
		paint.setColor(Color.argb(128, 0, 0, 0));
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}
}
