/*
 * A draggable ruler marker for one tab stop, drawn from the alignment in tabModel, that reports
 * presses, moves, releases, removals and taps to listener, which must be set before any touch. A
 * press adds a thin guide child view with id 1000 that reaches down the screen. Moves past
 * moveThreshold re-layout the stop horizontally under the finger, and a release removes the guide.
 * Dragging below the view's bottom edge arms removeOnRelease, which draws the marker red and
 * detaches it on release. Each release starts a short scrollTimer, and a press that arrives while
 * that timer is still pending is treated as a tap instead of a new drag.
 */
package com.valroro.wordprocessor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.SeriesPoint;
import com.valroro.o2.formula.TextEnums;

public class RulerTabStop extends DraggableViewGroup {

	/**
	 * Stroke width of the marker, also used as the width of the guide view.
	 */
	private final float stopThickness;
	/**
	 * A drag must exceed this many pixels, compared squared, before the stop counts as moved.
	 */
	float moveThreshold;

	boolean removeOnRelease;
	public RulerTabListener listener;
	SeriesPoint tabModel;
	int tabIndex;
	boolean moved = false;
	com.valroro.iphone.OffsetPoint dragPoint;
	com.valroro.iphone.IdleTimer scrollTimer;
	com.valroro.iphone.IdleTimer repeatTimer;

	public RulerTabStop(Context context) {
		super(context);

		setBackgroundColor(Color.TRANSPARENT);
		stopThickness = getResources().getDimension(R.dimen.o2__ruler_tab_stop_thickness);
		moveThreshold = getResources().getDimensionPixelSize(R.dimen.o2__ruler_tab_stop_move_threshold);
		removeOnRelease = false;
		listener = null;
	}

	/**
	 * Horizontal point where the guide sits, matching the marker's vertical stroke: a width of 40
	 * gives 8 for left tabs, 32 for right tabs and 20 for every other type.
	 */
	float offsetForWidth(int width) {
		float offset = 0.5f * width;
		TextEnums.TabStopType tabType = getTabType();
		if (tabType == TextEnums.TabStopType._tst_left) {
			offset = 0.2f * width;
		} else if (tabType == TextEnums.TabStopType._tst_right) {
			offset = 0.8f * width;
		}
		return offset;
	}

	TextEnums.TabStopType getTabType() {
		return tabModel.getHorizontalAlign();
	}

	protected void onTapped(MotionEvent event) {
		listener.onTabTapped(this);
	}

	double getPosition() {
		return tabModel.getValue();
	}

	void stopRepeat() {
		if (repeatTimer != null) {
			repeatTimer.cancel();
			repeatTimer = null;
		}
	}

	void stopScrollTimer() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}

	/**
	 * The timer clears itself only when it finishes, so while it exists the next ACTION_DOWN is
	 * handled as a tap.
	 */
	void startScrollTimer() {
		stopScrollTimer();
		scrollTimer = new com.valroro.iphone.IdleTimer(250, 250) {
			@Override
			public void onFinish() {
				stopScrollTimer();
			}
		};
		scrollTimer.start();
	}

	/**
	 * X offset of the guide line within this view, depending on the tab type
	 */
	float getGuideOffsetX() {
		return offsetForWidth(getWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		// y1 is the marker's baseline and y2 the top of its stem, while x1 and x2 bound the marker
		// at 20% and 80% of the width.
		float y1 = h * 0.7f;
		float y2 = h * 0.4f;
		float x1 = w * 0.2f;
		float x2 = getWidth() * 0.8f;
		Paint stopPaint = GraphicsUtils.getStrokePaint(removeOnRelease ? Color.RED : Color.YELLOW,
				stopThickness);
		Path path = GraphicsUtils.getScratchPath();

		switch (getTabType()) {
		case _tst_left:
			GraphicsUtils.moveTo(path, x1, y2);
			GraphicsUtils.lineTo(path, x1, y1);
			GraphicsUtils.lineTo(path, x2, y1);
			break;
		case _tst_right:
			GraphicsUtils.moveTo(path, x2, y2);
			GraphicsUtils.lineTo(path, x2, y1);
			GraphicsUtils.lineTo(path, x1, y1);
			break;
		case _tst_bar:
			GraphicsUtils.moveTo(path, (x1 + x2) / 2f, y2);
			GraphicsUtils.lineTo(path, (x1 + x2) / 2f, y1);
			break;
		case _tst_decimal:
			float cr = getWidth() * 0.2f;
			GraphicsUtils.moveTo(path, (x1 + x2) / 2f, y2);
			GraphicsUtils.lineTo(path, (x1 + x2) / 2f, y1);
			// The paint is switched to fill for the decimal dot, then restored to stroke so the
			// shared path below is drawn as an outline.
			stopPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle((x1 + x2) / 2f, y2 + cr, cr, stopPaint);
			stopPaint.setStyle(Paint.Style.STROKE);
			break;
		case _tst_center:
			GraphicsUtils.moveTo(path, x1, y2);
			GraphicsUtils.lineTo(path, x2, y2);
			GraphicsUtils.moveTo(path, (x1 + x2) / 2f, y2);
			GraphicsUtils.lineTo(path, (x1 + x2) / 2f, y1);
			break;
		}
		canvas.drawPath(path, stopPaint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			if (scrollTimer != null) {
				stopScrollTimer();
				onTapped(event);
				// Returning false on ACTION_DOWN means this view receives no further events from
				// that gesture.
				ret = false;
			} else {

				moved = false;

				float guideWidth = getGuideOffsetX();

				float guideTop = getHeight() * 0.8f;
				float guideHeight = GraphicsUtils.getScreenBounds(GraphicsUtils.findActivity(getContext()))
						.height();

				// The guide is centred on the guide offset, starts at 80% of the stop's height,
				// and is as tall as the activity's screen bounds so it reaches down over the
				// document.
				CopyableRect guideRect = CopyableRect.create(guideWidth - stopThickness / 2f, guideTop,
						stopThickness, guideHeight);
				TabHandleDragView guide = new TabHandleDragView(getContext());
				guide.layout((int) guideRect.left, (int) guideRect.top, (int) guideRect.right,
						(int) guideRect.bottom);
				// The fixed id lets the move, up and other branches find this guide again with
				// findViewById.
				guide.setId(1000);

				addView(guide);

				listener.onTabPressed();
				dragPoint = com.valroro.iphone.OffsetPoint.of(event.getX(), event.getY());
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (dragPoint != null) {
				float x = event.getX();
				float y = event.getY();
				com.valroro.iphone.OffsetPoint location = com.valroro.iphone.OffsetPoint.of(x, y);

				int dragX = (int) (location.x - dragPoint.x);
				int dragY = (int) (location.y - dragPoint.y);
				// dragX and dragY are truncated to int. With a threshold of 10, a drag of (6, 8)
				// gives 100, which is not above 100, so nothing moves yet; a drag of (7, 8) gives
				// 113 and does move.
				if (dragX * dragX + dragY * dragY > moveThreshold * moveThreshold) {
					moved = true;

					// A finger below the view's bottom edge arms removal, which onDraw shows in
					// red.
					removeOnRelease = (location.y > getHeight() * 1.0f);
					// Shifts the view so its centre sits under the finger: a left of 100, a width
					// of 40 and a touch x of 30 give a new left of 110.
					int systemleft = (int) (getLeft() + (location.x - getWidth() / 2));
					int systemtop = getTop();
					layout(systemleft, systemtop, systemleft + getWidth(), systemtop + getHeight());
					invalidate();
					TabHandleDragView guide = (TabHandleDragView) findViewById(1000);
					if (GraphicsUtils.isNotNull(guide)) {
						guide.invalidate();
					}
					listener.onTabMoved(this);
				}
			}
			break;

		// Any other action ends the drag and drops the guide without calling the listener.
		default:
			if (dragPoint != null) {
				dragPoint = null;
				removeOnRelease = false;
				invalidate();
				TabHandleDragView guide = (TabHandleDragView) findViewById(1000);
				if (GraphicsUtils.isNotNull(guide)) {
					((ViewGroup) guide.getParent()).removeView(guide);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (removeOnRelease) {
				// The listener is told before the view is detached from its parent.
				listener.onTabRemoved(this);
				((ViewGroup) getParent()).removeView(this);
				removeOnRelease = false;
			} else if (moved) {
				listener.onTabMoved(this);
				listener.onTabReleased();
			}
			// Starting the timer here opens the tap window that the next ACTION_DOWN checks.
			startScrollTimer();
			stopRepeat();

			TabHandleDragView guide = (TabHandleDragView) findViewById(1000);
			if (GraphicsUtils.isNotNull(guide)) {
				((ViewGroup) guide.getParent()).removeView(guide);
			}
			dragPoint = null;
			break;

		}
		return ret;

	}
}
