/*
 * Owns the start and end selection handles for one scroll view and keeps them in step with a text
 * range. updateHandles needs setTextDocument to have been called first. It turns each end of the
 * range into a handle-sized rectangle below its cursor and decides whether both images are
 * flipped. The hit-test and distance methods work on these rectangles grown by 4 pixels per side,
 * and hit tests can record a touch offset that getHandleOffset shares. show and hide drive both
 * popups together and track active.
 */
package com.valroro.wordprocessor;

import android.content.Context;

import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.CopyableRect;
import com.valroro.o2.formula.TextRange;
import com.valroro.o2.formula.TextCursor;
import com.valroro.layout.TextRun;

public class SelectionHandleController {
	private SelectionHandle startHandle;
	private SelectionHandle endHandle;
	private boolean active;
	private final CoreTextScrollView scrollView;
	/**
	 * Offset from the last successful hit test, mutated in place and handed to callers by
	 * reference.
	 */
	private BubblePosition handleOffset = new BubblePosition(0f, 0f);
	private DocumentLayoutManager textDocument;
	/**
	 * Both sizes are read from the start handle's image at construction.
	 */
	public final float handleWidth;
	public final float handleHeight;

	public SelectionHandleController(Context context, CoreTextScrollView scrollView) {
		startHandle = new SelectionHandle(context, scrollView,
				SelectionHandle.HandlePosition.start);
		endHandle = new SelectionHandle(context, scrollView,
				SelectionHandle.HandlePosition.end);

		handleWidth = startHandle.getHandleWidth();
		handleHeight = startHandle.getHandleHeight();

		this.scrollView = scrollView;
	}

	/**
	 * Distance to start handle from the touch offset
	 */
	float distanceToStartHandle(BubblePosition touchPosition) {
		// Growing the rectangle by 4 on each side leaves its centre unchanged, so this is the
		// distance from the touch to the handle rectangle's centre.
		CopyableRect startRect = CopyableRect.inset(startHandle.getTextRect(), -4f, -4f);

		float handleX = startRect.centerX() - touchPosition.x;
		float handleY = startRect.centerY() - touchPosition.y;

		return (float) Math.sqrt((handleX * handleX) + (handleY * handleY));

	}

	/**
	 * Gets you the rectangle of the given cursor position
	 */
	CopyableRect getRangeRect(TextCursor pos) {
		return CursorController.computeHandleRect(pos, textDocument, scrollView);
	}

	/**
	 * Shows both selection handles
	 */
	void show() {
		startHandle.showAtPosition();
		endHandle.showAtPosition();
		active = true;
	}

	/**
	 * Based on the start and end cursor positions of the range we place and
	 * orient the handles
	 */
	void updateHandles(TextRange rng, float handleTopOffset) {
		textDocument.setWrapToWidth(true);

		final float handleWidth = startHandle.getHandleWidth();
		final float handleHeight = startHandle.getHandleHeight();

		TextCursor pos1 = rng.getStart();
		TextCursor pos2 = rng.getEnd();

		CopyableRect pos1rect = getRangeRect(pos1);

		// The handle is centred on the cursor rectangle, shifted right by handleTopOffset, and
		// hangs below it. For example, a cursor left of 100, a cursor width of 2, a handle 22 wide
		// and an offset of 0 give a left of 90, a right of 112 and a top at the cursor's bottom.
		pos1rect.set(pos1rect.left + handleTopOffset + (pos1rect.width() / 2f) - (handleWidth / 2f),
				pos1rect.bottom, pos1rect.left + handleTopOffset + (pos1rect.width() / 2f)
						- (handleWidth / 2f) + handleWidth, pos1rect.bottom + handleHeight);

		CopyableRect pos2rect = getRangeRect(pos2);

		pos2rect.set(pos2rect.left + handleTopOffset + (pos2rect.width() / 2f) - (handleWidth / 2f),
				pos2rect.bottom, pos2rect.left + handleTopOffset + (pos2rect.width() / 2f)
						- (handleWidth / 2f) + handleWidth, pos2rect.bottom + handleHeight);

		PageLayout pl1 = textDocument.findPage(pos1, false);
		PageLayout pl2 = textDocument.findPage(pos2, false);

		TextRun line1 = LayoutUtils.findLineSegment(pos1, pl1, true);

		TextRun line2 = LayoutUtils.findLineSegment(pos2, pl2, false);

		// If either end lies on a reversed line segment, both handles flip together.
		boolean leftHandNote = (line1 != null && line1.isReversed()) || (line2 != null && line2.isReversed());

		startHandle.setFlipped(leftHandNote);
		endHandle.setFlipped(leftHandNote);

		// The rectangles are set after flipping so that setTextRect signs offsetX for the new
		// orientation.
		startHandle.setTextRect(pos1rect);
		endHandle.setTextRect(pos2rect);
	}

	void setTextDocument(DocumentLayoutManager textDocument) {
		this.textDocument = textDocument;
	}

	// Tests the touch against the start handle; when asked, also stores the
	// touch offset from the handle
	boolean hitTestStart(BubblePosition touchPosition, boolean result) {
		final CopyableRect rectToStartHandle = CopyableRect.inset(startHandle.getTextRect(), -4f, -4f);
		final boolean smthg = rectToStartHandle.contains(touchPosition.x, touchPosition.y);

		// With result false, only the hit is reported and handleOffset keeps its old value.
		if (result) {
			if (smthg) {
				handleOffset.x = rectToStartHandle.centerX() - touchPosition.x;
				// The stored offset points from the touch to the rectangle's horizontal centre and
				// to a point a quarter of the way down from its top; a miss resets it to zero.
				handleOffset.y = (rectToStartHandle.top + rectToStartHandle.height() / 4f) - touchPosition.y;
			} else {
				handleOffset.x = handleOffset.y = 0f;
			}
		}

		return smthg;
	}

	float distanceToEndHandle(BubblePosition touchPosition) {

		CopyableRect endRect = CopyableRect.inset(endHandle.getTextRect(), -4f, -4f);

		float handleX = endRect.centerX() - touchPosition.x;
		float handleY = endRect.centerY() - touchPosition.y;

		return (float) Math.sqrt((handleX * handleX) + (handleY * handleY));
	}

	void hide() {
		startHandle.hide();
		endHandle.hide();
		active = false;
	}

	/**
	 * Same test as hitTestStart, applied to the end handle, and it writes the same shared
	 * handleOffset.
	 */
	boolean hitTestEnd(BubblePosition touchPosition, boolean result) {
		final CopyableRect rectEndRect = CopyableRect.inset(endHandle.getTextRect(), -4f, -4f);
		final boolean rectResult = rectEndRect.contains(touchPosition.x, touchPosition.y);

		if (result) {
			if (rectResult) {
				handleOffset.x = rectEndRect.centerX() - touchPosition.x;
				handleOffset.y = (rectEndRect.top + rectEndRect.height() / 4f) - touchPosition.y;
			} else {
				handleOffset.x = handleOffset.y = 0f;
			}
		}
		return rectResult;
	}

	boolean isActive() {
		return active;
	}

	BubblePosition getHandleOffset() {
		return handleOffset;
	}
}
