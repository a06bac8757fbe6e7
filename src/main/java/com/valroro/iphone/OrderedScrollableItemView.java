/*
 * Draws a strip of list items straight onto its canvas, and lets the user pick one with a tap or
 * reorder one by long-pressing and dragging it past a neighbour. Subclasses supply item sizes and
 * drawing. This class sums those sizes into offsets, maps touch points to indexes, and calls
 * protected hooks such as onItemSelected and onItemMoveStart. A touch runs ACTION_DOWN, then
 * beginDrag from the long-click listener, then ACTION_MOVE, which starts a timer-driven slide of
 * the neighbour and finally swaps the two items in the list. ACTION_UP reports the result through
 * handleTouch, and both UP and CANCEL reset the drag state.
 */
package com.valroro.iphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public abstract class OrderedScrollableItemView<T extends ListItem> extends
		ViewGroup {
	private ArrayList<T> items = null;
	protected boolean vertical;
	protected boolean headerEnabled = true;
	private Paint paint;
	private int selectedIndex = 0;
	private boolean selectionChanged = false;
	/**
	 * Animated shift of the item at targetIndex while it slides out of the dragged item's way. It
	 * grows by 40 per tick when moving backward and shrinks by 40 when moving forward.
	 */
	protected float moveOffset;
	private boolean movingForward = false;
	/**
	 * How far the dragged item is drawn from its own slot along the drag axis. It is recomputed
	 * from the touch point on each move and after each swap.
	 */
	protected float selectedOffset;
	/**
	 * Index of the neighbour being displaced, or -1 when no swap animation is running.
	 */
	protected int targetIndex;
	/**
	 * Index of the item held by a long press, or -1. ACTION_MOVE ignores touches while it is -1.
	 */
	protected int draggedIndex;
	/**
	 * Becomes true only after a swap has finished, which is what makes handleTouch report a move
	 * instead of a tap.
	 */
	private boolean dragging;
	private IdleTimer animationTimer;
	private OffsetPoint downPoint;
	/**
	 * Distance from the dragged item's leading edge to the press point, kept so the item stays
	 * under the finger after it changes slot.
	 */
	private float dragOffset;
	private OffsetPoint currentPoint;
	private int pressedIndex;

	public OrderedScrollableItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		items = new ArrayList<T>();

		moveOffset = 0;
		selectedOffset = 0;
		targetIndex = -1;
		draggedIndex = -1;

		dragging = false;
		selectedIndex = 0;
		selectionChanged = false;

		animationTimer = null;
		movingForward = false;

		// Lets the base View detect a long press from the events passed to super.onTouchEvent; the
		// listener set in onFinishInflate turns that press into beginDrag.
		this.setLongClickable(true);

	}

	public void clear() {
		items.clear();
		requestLayout();
		invalidate();
	}

	public void addItem(T item) {
		addItemInternal(item);
	}

	/**
	 * Invalid items are dropped without notice; only valid ones trigger a new layout pass.
	 */
	protected final void addItemInternal(T item) {
		if (item.isValid()) {
			items.add(item);
			requestLayout();
		}
	}

	private boolean footerEnabled = true;

	/**
	 * The selection stays at the same position, or moves to the new last item when the last one
	 * was removed. With three items, removing index 2 selects 1; removing the only item sets the
	 * selection to -1.
	 */
	public void removeItem(int index) {
		items.remove(index);
		int count = items.size();
		setSelectedItemIndex(index < count ? index : count - 1);
		requestLayout();
		invalidate();
	}

	public int getItemCount() {
		return items.size();
	}

	protected abstract float getMainExtent(Paint paint);

	protected abstract float getCrossExtent(Paint paint);

	protected void setFooterEnabled(boolean checked) {
		this.footerEnabled = checked;
	}

	/**
	 * Drawn after the other items so the selected one sits on top. It is skipped while it is the
	 * target sliding aside, and when it is the dragged item it is shifted by selectedOffset to
	 * follow the finger.
	 */
	void drawSelected(Canvas canvas, Paint paint, ExtRectF rect) {
		if (items.size() > selectedIndex) {
			if (targetIndex != selectedIndex) {
				float crossOffset = getCrossOffset(selectedIndex, paint);
				drawItem(canvas, paint, ExtRectF.createRect(
						(selectedIndex == draggedIndex) ? (crossOffset + selectedOffset) : crossOffset,
						rect.top, rect.width(), rect.height()), items.get(selectedIndex), selectedIndex);
			}
		}
	}

	protected abstract void drawItem(Canvas canvas, Paint paint,
			ExtRectF rect, T item, int index);

	/**
	 * Sums the main sizes of every item before itemIndex, capped at the list size: sizes 50, 60
	 * and 70 give 110 for index 2, and 180 for any index of 3 or more.
	 */
	protected float getMainOffset(int itemIndex, Paint paint) {
		float offset = 0;
		int length = Math.min(itemIndex, items.size());
		for (int i = 0; i < length; i++) {
			offset += getMainSize(i, paint);
		}
		return offset;
	}

	protected float getCrossOffset(int itemIndex, Paint paint) {
		float offset = 0;
		int length = Math.min(itemIndex, items.size());
		for (int i = 0; i < length; i++) {
			offset += getCrossSize(i, paint);
		}
		return offset;
	}

	/**
	 * Walks the items, adding sizes along the active axis (main sizes against y when vertical,
	 * cross sizes against x otherwise), and returns the first item whose far edge lies past the
	 * point. Cross sizes 50 and 60 with x = 70 give 1; x = 200 gives items.size(), which callers
	 * treat as past the end.
	 */
	int indexAt(OffsetPoint offsetPoint, Paint paint) {
		int i = 0;
		float offset = 0;
		float crossOffset = 0;
		int length = items.size();

		for (i = 0; i < length; i++) {
			if (isVertical()) {
				offset += getMainSize(i, paint);
				if (offset > offsetPoint.y) {
					return i;
				}
			} else {
				crossOffset += getCrossSize(i, paint);
				if (crossOffset > offsetPoint.x) {
					return i;
				}
			}
		}

		// i > length - 1;
		return i;
	}

	protected abstract float getCrossSize(int itemIndex, Paint paint);

	protected abstract float getMainSize(int itemIndex, Paint paint);

	private void setParentScrollable(boolean scrollable) {
		final ViewParent viewParent = getParent();
		if (viewParent instanceof FullScrollView) {
			((FullScrollView) viewParent).setScrollingEnabled(scrollable);
		}
	}

	/**
	 * Returns the same shared Paint on each call, reset to fill style, the default typeface and
	 * text size 22, so changes a subclass makes while drawing do not carry into later measuring or
	 * hit testing.
	 */
	protected Paint getPaint() {
		Paint paint = this.paint;
		paint.setStyle(Paint.Style.FILL);
		Typeface typeface = Typeface.DEFAULT;
		paint.setTypeface(typeface);
		float defaultFontSize = 22;
		paint.setTextSize(defaultFontSize);

		return paint;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Installed only when the view is inflated from layout XML, since that is when
		// onFinishInflate runs; returning true consumes the long click.
		this.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				beginDrag();
				return true;
			}
		});

	}

	protected void onItemDown(int downIndex) {

	}

	protected void onItemUp(int index) {

	}

	protected void onItemDragged(int dragIndex) {

	}

	protected void onItemMoveStart(int dragIndex, int dragTargetIndex,
			boolean selectionChangedFloat) {

	}

	protected void onItemReleased(int pressedIndex2) {
	}

	void cancelAnimation() {
		if (animationTimer != null) {
			animationTimer.cancel();
			animationTimer = null;
		}
	}

	/**
	 * Picks the neighbour after or before the dragged item as the target. If that index falls
	 * outside the list, no timer starts and targetIndex becomes -1, but draggedIndex is still
	 * recorded. Each call cancels any running timer before starting a new one.
	 */
	private void startItemAnimation(int index, boolean moveForward) {
		targetIndex = moveForward ? index + 1 : index - 1;
		if (targetIndex < items.size() && targetIndex >= 0) {
			cancelAnimation();
			animationTimer = new IdleTimer(Long.MAX_VALUE, 1) {
				@Override
				public void onTick(long millisUntilFinished) {
					onAnimationTick();
				}
			};
			animationTimer.start();
			movingForward = moveForward;
			Log.d("OrderedScrollableItemVw", "startItemAnimation index:"
					+ index);
		} else {
			targetIndex = -1;
		}

		draggedIndex = index;
	}

	/**
	 * Slides the target by 40 pixels per tick. Once the shift passes the size of the item being
	 * crossed, the dragged item takes the target's slot, downPoint is rebased to the new slot's
	 * leading edge plus dragOffset, and selectedOffset is recomputed so the item stays under the
	 * finger.
	 */
	private void onAnimationTick() {
		if (targetIndex >= 0) {
			Paint paint = this.getPaint();
			float value = 40;

			if (!movingForward) {
				moveOffset += value;
				if (moveOffset > (isVertical() ? getMainSize(targetIndex, paint)
						: getCrossSize(targetIndex, paint))) {

					this.cancelAnimation();
					moveOffset = 0;
					// Removing and then inserting at the target index swaps the two neighbours:
					// dragging C at index 2 back to 1 in [A, B, C] gives [A, C, B].
					T itemBeingMoved = items.get(draggedIndex);
					items.remove(draggedIndex);
					items.add(targetIndex, itemBeingMoved);
					draggedIndex = targetIndex;
					targetIndex = -1;
					selectedOffset = (isVertical() ? currentPoint.y
							: currentPoint.x)
							- dragOffset;
					selectedIndex = draggedIndex;
					downPoint.y = getMainOffset(draggedIndex, paint)
							+ dragOffset;
					downPoint.x = getCrossOffset(draggedIndex, paint)
							+ dragOffset;
					selectedOffset = (isVertical() ? currentPoint.y
							- downPoint.y : currentPoint.x - downPoint.x);
					dragging = true;
				}
			} else {
				// Moving forward, the target slides back, so the offset goes negative and is
				// compared with the size of the dragged item at targetIndex - 1.
				moveOffset -= value;
				if (moveOffset < (isVertical() ? -getMainSize(targetIndex - 1,
						paint) : -getCrossSize(targetIndex - 1, paint))) {

					this.cancelAnimation();
					moveOffset = 0;
					// Dragging A at index 0 forward to 1 in [A, B, C]: the removal gives [B, C],
					// and inserting at 1 gives [B, A, C].
					T itemBeingMoved = items.get(draggedIndex);
					items.remove(draggedIndex);

					items.add(targetIndex, itemBeingMoved);
					draggedIndex = targetIndex;
					targetIndex = -1;
					selectedIndex = draggedIndex;
					downPoint.y = getMainOffset(draggedIndex, paint)
							+ dragOffset;
					downPoint.x = getCrossOffset(draggedIndex, paint)
							+ dragOffset;

					selectedOffset = (isVertical() ? currentPoint.y
							- downPoint.y : currentPoint.x - downPoint.x);
					dragging = true;
				}

			}
		}

		invalidate();

	}

	protected T getHeaderItem() {
		return null;
	}

	/**
	 * The header slot sits after the last item, at the summed cross offset of all items, and is
	 * drawn with getHeaderItem() and index items.size(). Items are then painted from last to first
	 * at their cross offsets, with the target shifted by moveOffset and the dragged item left to
	 * drawSelected.
	 */
	protected void drawItems(Canvas canvas, Paint paint, ExtRectF rect) {
		int length = items.size();
		if (headerEnabled && footerEnabled) {
			rect = ExtRectF.createRect(getCrossOffset(length, paint), rect.top, rect.width(),
					rect.height());
			drawItem(canvas, paint, rect, getHeaderItem(),
					items.size());
		}

		for (int i = length - 1; i >= 0; i--) {
			float offset = getCrossOffset(i, paint);
			if (i == targetIndex) {
				offset += moveOffset;
			}

			// floating is over current item or will be, so do not draw
			if (i == draggedIndex) {
				continue;
			}

			rect = ExtRectF.createRect(offset, rect.top, rect.width(), rect.height());
			drawItem(canvas, paint, rect, items.get(i), i);
		}

		drawSelected(canvas, paint, rect);
	}

	protected int getBackgroundColor() {
		return Color.DKGRAY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = getPaint();
		int backgroundColour = this.getBackgroundColor();

		canvas.drawColor(backgroundColour);
		// An empty list gets only the background.
		if (items.size() > 0) {
			drawItems(canvas, paint, ExtRectF.createRect(0, 0, this.getWidth(),
					this.getHeight()));
		}

	}

	public boolean isVertical() {
		return vertical;
	}

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	protected int getItemBeingMovedOutOfTheWay() {
		return targetIndex;
	}

	protected float getOffsetOfItemBeingMovedOutOfTheWay() {
		return moveOffset >= 0 ? moveOffset : moveOffset;
	}

	protected void onItemSelected(int selection) {

	}

	protected void onTrailingAreaTouched() {

	}

	protected void onSelectedTouched() {

	}

	protected void onItemTouched(int index) {

	}

	/**
	 * Along the scrolling axis the view grows to at least the subclass's total extent, truncated
	 * to int. On the other axis an unspecified mode keeps the size measured before, instead of the
	 * spec's size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("OrderedScrollableItemVw", "onMeasure");

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		Paint paint = this.getPaint();
		if (this.isVertical()) {
			height = (int) GraphicsUtils.maxFloat(getMainExtent(paint),
					height);
			if (widthMode == MeasureSpec.UNSPECIFIED) {
				width = getMeasuredWidth();
			}
		} else {
			width = (int) GraphicsUtils.maxFloat(getCrossExtent(paint),
					width);
			if (heightMode == MeasureSpec.UNSPECIFIED) {
				height = getMeasuredHeight();
			}
		}

		Log.d("OrderedScrollableItemVw", "onMeasure width: " + width
				+ " height: " + height);

		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean handled = false;
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint = OffsetPoint.create(motionEvent.getX(),
					motionEvent.getY());
			// pressedIndex is items.size() when the press lands past the last item.
			pressedIndex = indexAt(downPoint, this.getPaint());

			if (pressedIndex != selectedIndex && pressedIndex != -1) {
				selectionChanged = true;
			}

			handled = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real ACTION_UP goes through handleTouch. It runs before the reset below
			// because it reads draggedIndex, dragging and selectionChanged.
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				handleTouch(motionEvent);
			}
			cancelAnimation();
			draggedIndex = -1;
			targetIndex = -1;
			moveOffset = 0;
			selectedOffset = 0;
			dragging = false;
			selectionChanged = false;
			// Restores the parent scrolling that beginDrag turned off.
			setParentScrollable(true);

			handled = true;

			break;
		case MotionEvent.ACTION_MOVE: {
			// Thresholds differ by axis: vertical drags must pass half the item's main size,
			// horizontal drags its whole cross size. With a cross size of 100, moving 101 pixels
			// right starts a forward animation and moving 101 left starts a backward one.
			if (draggedIndex != -1 && footerEnabled) {
				OffsetPoint currentPoint = OffsetPoint.create(
						motionEvent.getX(), motionEvent.getY());
				this.currentPoint = currentPoint;
				selectedOffset = (isVertical() ? currentPoint.y - downPoint.y
						: currentPoint.x - downPoint.x);
				Paint paint = this.getPaint();
				float mainSize = getMainSize(draggedIndex, paint) / 2.0f;
				float crossSize = getCrossSize(draggedIndex, paint);
				if (selectedOffset > (isVertical() ? mainSize : crossSize)) {
					startItemAnimation(draggedIndex, true);
				}

				else if (selectedOffset < (isVertical() ? -mainSize
						: -crossSize)) {
					startItemAnimation(draggedIndex, false);
				}

				invalidate();
			}
			handled = true;
			break;
		}
		}
		// Passed on so the base View can run its long-click detection; its return value is
		// ignored.
		super.onTouchEvent(motionEvent);

		return handled;
	}

	/**
	 * Selects the item under the original press and turns off parent scrolling so the moves that
	 * follow drag it. A press past the last item leaves draggedIndex at -1, so ACTION_MOVE does
	 * nothing, and dragOffset is then measured from offset 0.
	 */
	private void beginDrag() {
		Paint paint = getPaint();
		draggedIndex = indexAt(downPoint, paint);
		if (draggedIndex >= items.size()) {
			draggedIndex = -1;
		}

		dragOffset = isVertical() ? downPoint.y
				- getMainOffset(draggedIndex, paint) : downPoint.x
				- getCrossOffset(draggedIndex, paint);

		if (selectedIndex != draggedIndex && draggedIndex != -1) {
			selectedIndex = draggedIndex;
			selectionChanged = true;
		}

		this.setParentScrollable(false);
		this.invalidate();
	}

	/**
	 * A release counts as a move only when a swap has finished. Otherwise it is a tap at the
	 * release point: on an item it selects when the index differs or the selection changed during
	 * this touch, and otherwise fires onSelectedTouched. A point past the last item but within the
	 * cross extent calls onTrailingAreaTouched.
	 */
	public boolean handleTouch(MotionEvent motionEvent) {
		boolean dragging = draggedIndex != -1 && this.dragging;
		if (dragging) {
			onItemMoveStart(pressedIndex, draggedIndex, selectionChanged);
		} else {
			Paint paint = this.getPaint();
			OffsetPoint offsetPoint = OffsetPoint.create(motionEvent.getX(),
					motionEvent.getY());

			int index = indexAt(offsetPoint, paint);
			int itemCount = items.size();

			if (itemCount != index) {
				if (index != selectedIndex || selectionChanged) {
					selectedIndex = index;
					onItemSelected(index);
				} else {
					onSelectedTouched();
				}
			} else {
				float crossExtent = getCrossExtent(paint);
				if (offsetPoint.x < crossExtent) {
					onTrailingAreaTouched();
				}
			}
		}
		invalidate();

		return true;
	}

	/**
	 * Returns null for any index outside the list.
	 */
	public T getItem(int i) {
		return 0 <= i && i < items.size() ? items.get(i) : null;
	}

	/**
	 * Returns the backing list itself, so changes made through it skip the layout and redraw
	 * requests that addItem and removeItem make.
	 */
	public List<T> getItems() {
		return items;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	}

	/**
	 * Unlike getItem, there is no range check: an empty list or a selection of -1 throws
	 * IndexOutOfBoundsException.
	 */
	public T getSelectedItem() {
		return items.get(selectedIndex);
	}

	public void setSelectedItem(T item) {
		// An item not in the list sets the selection to -1.
		this.selectedIndex = items.indexOf(item);
	}

	public float getSelectedOffset(boolean vertical) {
		return vertical ? getMainOffset(selectedIndex, getPaint())
				: getCrossOffset(selectedIndex, getPaint());
	}

	public int getSelectedItemIndex() {
		return selectedIndex;
	}

	public void setSelectedItemIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

}
