/*
 * Draws one text-selection handle as an image inside its own PopupWindow, so the handle can float
 * outside the scroll view's bounds. Callers set the line rectangle with setTextRect and swap the
 * image with setFlipped. showAtPosition turns that rectangle into window coordinates, rotating it
 * by the scroll view's accumulated rotation, then shows or moves the popup, or makes the handle
 * invisible. Touches on the handle are mapped back through the inverse rotation into scroll-view
 * coordinates and forwarded to the scroll view's onTouchEvent.
 */
package com.valroro.wordprocessor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.notes.NoteTextScrollView;
import com.valroro.o2.api.R;

/**
 * An ImageView based handle, shown in a popup, that is dragged to change the
 * highlighted text
 * 
 */

class SelectionHandle extends ImageView {
	public enum HandlePosition {
		start, end, insertionPoint
	}

	private HandlePosition position;
	/**
	 * Horizontal shift from the text rectangle's centre, set by setTextRect to a quarter of the
	 * rectangle's width and signed by position and flipped.
	 */
	private int offsetX;
	private final PopupWindow popup;
	private Matrix matrix = new Matrix();
	private final CopyableRect textRect = CopyableRect.empty2(); // Rectangle
																	// Containing
																	// the
																	// "Text
																	// Line"
	private CoreTextScrollView scrollView;

	/**
	 * When true, the start and end images swap, and so does the sign of offsetX.
	 */
	private boolean flipped;

	public SelectionHandle(Context context, CoreTextScrollView view, HandlePosition position) {
		super(context);
		scrollView = view;
		popup = new PopupWindow(context, null);
		popup.setSplitTouchEnabled(true);
		// With clipping off the popup may extend past the screen edges, and with no background
		// drawable only the transparent image shows.
		popup.setClippingEnabled(false);
		popup.setContentView(this);
		popup.setBackgroundDrawable(null);
		setBackgroundColor(Color.TRANSPARENT);
		setScaleType(ScaleType.FIT_XY);
		// flipped is still false here, so a start handle begins with the left image and an end
		// handle with the right one.
		setPosition(this.position = position);
	}

	/**
	 * Based on the {@link HandlePosition} selected it sets the image resource.
	 * 
	 * @param pos
	 */
	private void setPosition(HandlePosition pos) {
		this.position = pos;
		switch (position) {
		case start:
			if (flipped) {
				setImageResource(R.drawable.o2__text_select_handle_right);
			} else {
				setImageResource(R.drawable.o2__text_select_handle_left);
			}
			break;
		case end:
			if (flipped) {
				setImageResource(R.drawable.o2__text_select_handle_left);
			} else {
				setImageResource(R.drawable.o2__text_select_handle_right);
			}
			break;
		case insertionPoint:
			setImageResource(R.drawable.o2__text_select_handle_middle);
			break;
		}
	}

	public float getHandleWidth() {
		return getDrawable().getIntrinsicWidth();
	}

	public void setTextRect(CopyableRect rect) {
		this.textRect.set(rect);
		// For example, a 40-wide rectangle gives 10, so an unflipped start handle shifts 10 left
		// and an unflipped end handle 10 right; insertionPoint keeps its previous offsetX.
		int offsetx = (int) ((rect.right - rect.left) / 4.0f);
		switch (position) {
		case start:
			if (!flipped) {
				offsetX = -offsetx;
			} else {
				offsetX = offsetx;
			}
			break;
		case end:
			if (!flipped) {
				offsetX = offsetx;
			} else {
				offsetX = -offsetx;
			}
			break;
		default:
			break;

		}

		// Only a showing handle is repositioned here; a hidden one waits for showAtPosition.
		if (isShowing()) {
			showAtPosition();
		}
	}

	public void setFlipped(boolean f) {
		flipped = f;
		// Reapplying the position swaps the image, but offsetX changes only on the next
		// setTextRect.
		setPosition(position);
	}

	public float getHandleHeight() {
		return getDrawable().getIntrinsicHeight();
	}

	public CopyableRect getTextRect() {
		return textRect;
	}

	/**
	 * Whether the popup window holding this handle is showing.
	 */
	public boolean isShowing() {
		return popup.isShowing();
	}

	/**
	 * Places the popup over the text rectangle, applying the rotation of the
	 * scroll view
	 */
	public void showAtPosition() {
		float aspectRatio = scrollView.getAccumulatedRotation();
		int[] location = new int[2];
		float[] fPoints = new float[2];

		GraphicsUtils.getLocationInWindow(scrollView, location);

		int halfWidth = (int) (textRect.width() * 0.5f);
		int halfHeight = (int) (textRect.height() * 0.5f);

		// fPoints starts as the handle's centre in the scroll view's content coordinates.
		fPoints[0] = textRect.left + offsetX + halfWidth;
		fPoints[1] = textRect.top + halfHeight;

		/**
		 * When rotated, the screen would rotate but not the handles. Instead we
		 * need to rotate and update the screen coordinates
		 */
		if (aspectRatio != 0) {
			setRotation(aspectRatio);
			float centerX;
			float centerY;
			if (scrollView instanceof NoteTextScrollView) {
				centerX = ((NoteTextScrollView) scrollView).getTextFrameCenterX();
				centerY = ((NoteTextScrollView) scrollView).getTextFrameCenterY();
			} else {
				centerX = scrollView.getWidth() * 0.5f;
				centerY = scrollView.getHeight() * 0.5f;
			}

			// The pivot is the text frame centre for note views and the view centre otherwise, the
			// same pivot onTouchEvent uses to undo the rotation.
			matrix.reset();
			matrix.setRotate(aspectRatio, centerX, centerY);
			matrix.mapPoints(fPoints);
		}

		/**
		 * Based on default view offset
		 */
		int poffsetX = (int) fPoints[0] - halfWidth - scrollView.getScrollX() + location[0];
		int poffsetY = (int) fPoints[1] - halfHeight - scrollView.getScrollY() + location[1];

		/**
		 * Display the selection handles only when it is in viewableport
		 */

		int[] scrollviewCode = scrollView.getScrollViewAbsoluteTopandBottom();
		// Index 0 is the top and index 1 the bottom of the visible range. Outside that range the
		// handle is made invisible rather than dismissed, and a popup not yet showing stays
		// unshown.
		if (poffsetY < scrollviewCode[0] || poffsetY > scrollviewCode[1]) {
			setAlpha(0f);
		} else {
			setAlpha(1f);
			if (!isShowing()) {
				popup.showAtLocation(scrollView, 0, poffsetX, poffsetY);
			} else {
				// Passing -1 keeps the popup's current width and height.
				popup.update(poffsetX, poffsetY, -1, -1);
			}
		}
	}

	public void hide() {
		popup.dismiss();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always uses the drawable's intrinsic size and ignores the parent's measure specs.
		setMeasuredDimension((int) getHandleWidth(), (int) getHandleHeight());
	}

	/**
	 * Forwards the touch to the scroll view, mapped back through the scroll
	 * view's rotation
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		MotionEvent mapping = MotionEvent.obtain(ev);
		// The negated angle undoes the rotation applied in showAtPosition.
		float aspectRatio = -scrollView.getAccumulatedRotation();
		int[] location = new int[2];
		float[] fPoints = new float[2];

		GraphicsUtils.getLocationInWindow(scrollView, location);

		// Raw screen coordinates minus the scroll view's window location give a point relative to
		// the scroll view.
		fPoints[0] = mapping.getRawX() - location[0];
		fPoints[1] = mapping.getRawY() - location[1];

		if (aspectRatio != 0) {
			float centerX;
			float centerY;
			if (scrollView instanceof NoteTextScrollView) {
				centerX = ((NoteTextScrollView) scrollView).getTextFrameCenterX();
				centerY = ((NoteTextScrollView) scrollView).getTextFrameCenterY();
			} else {
				centerX = scrollView.getWidth() * 0.5f;
				centerY = scrollView.getHeight() * 0.5f;
			}
			matrix.reset();
			matrix.setRotate(aspectRatio, centerX, centerY);
			matrix.mapPoints(fPoints);
		}

		mapping.setLocation(fPoints[0], fPoints[1]);
		boolean mResult = scrollView.onTouchEvent(mapping);
		// The copy from obtain is recycled once the scroll view has handled it, and the original
		// event is left unchanged.
		mapping.recycle();
		return mResult;
	}

}
