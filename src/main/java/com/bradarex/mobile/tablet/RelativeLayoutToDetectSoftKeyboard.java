package com.bradarex.mobile.tablet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Watches its own measure passes to guess whether the soft keyboard is open, and reports the guess
 * to a listener.
 */
public class RelativeLayoutToDetectSoftKeyboard extends RelativeLayout {

	public RelativeLayoutToDetectSoftKeyboard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public interface KeyboardVisibilityListener {
		public void onVisibilityChanged(boolean visible);
	}
	
	private KeyboardVisibilityListener listener;
	
	Activity activity = null;
	
	Rect visibleFrame = new Rect();

	/**
	* Compares the display height with the top of the visible window frame and
	* the measured height; a gap of more than 128 pixels is taken as an open
	* soft keyboard.
	*/
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Detection runs only once activity is set. The listener is called on every measure pass,
		// so it may get the same value many times in a row.
		if (activity != null) 
		{
			int height = MeasureSpec.getSize(heightMeasureSpec);

			Activity a = activity;
			a.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
			int top = visibleFrame.top;

			// Example: a 1920 px display, frame top 48 and measured height 1200 leave a 672 px
			// gap, which is over 128, so the keyboard counts as shown.
			boolean isKeyboardShown = a.getWindowManager().getDefaultDisplay().getHeight() - top - height > 128;

			if(this.listener != null)
				this.listener.onVisibilityChanged(isKeyboardShown);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
