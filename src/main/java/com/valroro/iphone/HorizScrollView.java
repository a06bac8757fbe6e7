/*
 * A horizontal scroll view that turns quick sideways flings into a fling of the view and reports
 * scrolling to registered ScrollEndListeners. Each scroll change calls onScroll. onScrollEnd comes
 * when a touch ends or is cancelled, and after a fling once a polling IdleTimer finds scrolling
 * has stopped.
 */
package com.valroro.iphone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class HorizScrollView extends FullScrollView {
	private GestureDetector gestureDetector;
	
	private ArrayList<ScrollEndListener> scrollListeners2 = new ArrayList<ScrollEndListener>();
	
	private IdleTimer idleTimer = null;
	
	class FlingListener extends GestureDetector.SimpleOnGestureListener 
	{
		/**
		 * Consumes a fling that moved more than 5 pixels sideways, in either direction, faster
		 * than 300 pixels per second. For example, 20 px leftward at velocityX -800 calls
		 * flingHorizontal(800). Exceptions leave the fling not consumed.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			boolean consume = false;
			try {
				float x1 = e1.getX();
				float x2 = e2.getX();

				if (x1 - x2 > 5)
				{
					if (Math.abs(velocityX) > 300)
					{
						notifyScrollListeners();
						
						flingHorizontal((int) -velocityX);
						consume = true;
					}
				}  else if (x2 - x1 > 5) 
				{
					if (Math.abs(velocityX) > 300)
					{
						notifyScrollListeners();
						
						flingHorizontal((int) -velocityX);
						consume = true;
					}					
				}
			} catch (Exception e) {
				// a failed fling is reported as not consumed
			}

			return consume;
		}
	}
	
	private void notifyScrollChanged() {
		for (ScrollEndListener listener : scrollListeners2) {
			listener.onScroll();
		}
	}
	
	private void notifyScrollIdle() {
		for (ScrollEndListener listener : scrollListeners2) {
			listener.onScrollEnd();
		}
	}
	
	@Override
	public synchronized void addScrollListener(ScrollEndListener listener) {
		scrollListeners2.add(listener);
	}
	
	/**
	 * Replaces any earlier timer with one that checks isScrolling every 100 ms for up to 10 s. The
	 * first idle tick cancels the timer and fires onScrollEnd once. If scrolling lasts the full 10
	 * s, nothing is reported.
	 */
	void notifyScrollListeners() {
		initScrollView();

		idleTimer = new IdleTimer(10000, 100) {

			public void onTick(long secondsUntilDone) {
				if (!isScrolling()) {
					initScrollView();
					notifyScrollIdle();
				}
			}

			public void onFinish() {
			}
		};
		idleTimer.start();
	}
	
	void initScrollView() {
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
	}
	
	public void initGestures()
	{
		this.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees each event first, so a fling it consumes skips the up handling
				// below and relies on the timer instead.
				if (gestureDetector.onTouchEvent(event))
					return true;

				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					notifyScrollIdle();
					return true;
				}
				
				return false;
			}
		});

		// The detector is created inside the constructor, before any touch can reach the listener
		// above.
		gestureDetector = new GestureDetector(new FlingListener());
	}

	public HorizScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestures();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		notifyScrollChanged();
	}
}
