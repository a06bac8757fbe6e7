package com.valroro.spreadsheet;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valroro.iphone.FullScrollView;
import com.valroro.notes.ShapeFrameView;

/**
 * Scroll view that hosts the spreadsheet content in a single frame container.
 */
public class SheetScrollView extends FullScrollView {
	FrameLayout container;
	ScrollController controller;

	public SheetScrollView( Context context ) {
		super(context);
		// Lets the view's own onDraw run. Clamping and scroll bars are turned off.
		setWillNotDraw(false);
		setClipChildren(true);
		setEnableClamping(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		container = new FrameLayout(context);
		container.setWillNotDraw(false);
		addView(container);
	}
	
	public void addOverlay( ShapeFrameView overlay ) {
		container.addView(overlay);
	}
	
	public void setController( ScrollController controller ) {
		this.controller = controller;
	}
	
	public FrameLayout getContainer() {
		return container;
	}
	
	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b ) {
		super.onLayout(changed, l, t, r, b);
		// The container spans from the origin to the view's own width and height.
		container.layout(0, 0, r - l, b - t);
	}

	/**
	 * Returning false passes every touch on, so this view never scrolls from touches itself.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// never consume touch events here
		return false;
	}
}
