/*
 * Draws a ruler over one paragraph, with left, right and indent TabHandleView movers and one
 * RulerTabStop child per active tab stop. Children are placed by hand from bounds (in points), the
 * content offset (offset.x minus origin.x) and the scale. When reversed, every distance is
 * measured from the right edge instead of the left. Drag and tap callbacks turn child positions
 * back into logical units, write them to the Paragraph3 or its cached tab series, and report to
 * listener. Layout does nothing until setBounds has supplied bounds and attachDocument a document.
 */
package com.valroro.wordprocessor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.EngineUtil;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.ListItem;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.IdleTimer;
import com.valroro.iphone.OffsetPoint;
import com.valroro.iphone.RulerView;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.NumericSeries2;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.o2.formula.SeriesPoint;
import com.valroro.o2.formula.TextEnums;

import java.util.ArrayList;

public class DocumentRuler extends RulerView implements ListItem, RulerCallbacks {
	protected void setCaretOn(boolean blinkOn) {
	}

	protected void setOffset(PointF offset) {
		this.offset = offset;
	}

	protected void setRulerRect(RectF rulerRect) {
		// Records the scale at which the rect was given, so getActiveBandRect can rescale it
		// later. lastScale stays zero until this runs.
		lastScale = pixelsPerPoint;
		this.rulerRect = rulerRect;
	}

	/**
	 * Multiplies by pixelsPerPoint, turning point values such as bounds into pixels: at 144 pixels
	 * per unit, 36 gives 72.
	 */
	protected final double toUnits(double pixels) {
		return ((pixels * pixelsPerPoint));
	}

	/**
	 * Inverse of toPixels: at 144 pixels per unit, 216 gives 1.5.
	 */
	protected final double fromPixels(double points) {
		return ((points / pixelsPerUnit));
	}

	private void setPixelsPerLogicalUnit_(float ppu) {
		pixelsPerUnit = ppu;
		// A logical unit spans 72 points here, so 144 pixels per unit means 2 pixels per point.
		pixelsPerPoint = ppu / 72.0f;
	}

	protected final float toPixels(double logicalUnit) {
		return (float) (logicalUnit * pixelsPerUnit);
	}

	public DocumentRuler(Context context) {
		this(context, null);
	}

	public DocumentRuler(Context context, AttributeSet attrs) {
		super(context, attrs);
		interactive = false;
		minValue = 0.0;
		maxValue = 8.25;
		valueStep = 1;
		ticksPerMajor = 8;
		halfTicks = true;
		ticksVisible = true;
		showShadow = true;

		origin = GraphicsUtils.zeroPointF();
		offset = GraphicsUtils.zeroPointF();
		rulerRect = GraphicsUtils.emptyRectF();
		// The 1x1 frames are placeholders; layoutMovers sets the real frames once bounds and a
		// document exist. The movers stay hidden until showMovers.
		leftMover = new TabHandleView(this.getContext(),
			ExtRectF.createRect(0.0f, 0.0f, 1, 1), true);
		rightMover = new TabHandleView(this.getContext(),
			ExtRectF.createRect(0.0f, 0.0f, 1, 1), true);
		indentMover = new TabHandleView(this.getContext(),
			ExtRectF.createRect(0.0f, 0.0f, 1, 1), false);
		addView(leftMover);
		addView(rightMover);
		addView(indentMover);
		leftMover.setVisibility(INVISIBLE);
		rightMover.setVisibility(INVISIBLE);
		indentMover.setVisibility(INVISIBLE);
		leftMover.callbacks = this;
		rightMover.callbacks = this;
		indentMover.callbacks = this;
		this.setBackgroundColor(Color.DKGRAY);
		tabMarkers = new ArrayList<RulerTabStop>();
		document = null;

		// Lets the movers and markers draw beyond the ruler's own bounds.
		this.setClipChildren(false);
	}

	private float pixelsPerUnit = 0;
	private float pixelsPerPoint = 0;
	private float lastScale;
	PointF origin;
	PointF offset;
	private RectF rulerRect;

	private final int moverWidth = getResources().getDimensionPixelSize(R.dimen.o2__ruler_mover_width),
		tabStopWidth = getResources().getDimensionPixelSize(R.dimen.o2__ruler_tab_stop_width);

	ArrayList<RulerTabStop> tabMarkers;

	/**
	 * Cached tab series of the document: read lazily by getTabInfoForWriting, dropped by
	 * clearTabInfo.
	 */
	NumericSeries2 tabInfo;

	Paragraph3 document;

	public void setScale_(float scale) {
		setPixelsPerLogicalUnit_(scale);
		layoutMovers();
		layoutTabMarkers();
		invalidate();
	}

	public void setOrigin(float x, float y) {
		// Only a change of x moves the children, and y is stored only in the branch where x is
		// unchanged.
		if (origin.x != x) {
			origin.x = x;
			layoutMovers();
			layoutTabMarkers();
			invalidate();
		}
		else {
			origin.x = x;
			origin.y = y;
		}
	}

	/**
	 * The scroll position of the document; the movers and tab markers follow it.
	 */
	public void setViewportOffset(int x, int y) {
		setOffset(new PointF(x, y));
		layoutMovers();
		layoutTabMarkers();
		invalidate();
	}

	/**
	 * The active page's rect in the document view is the ruler's active band.
	 */
	public void setPageBounds(RectF pageBounds) {
		setRulerRect(pageBounds);
		invalidate();
	}

	public BubblePosition getContentOffset() {
		// Content position relative to the ruler: an offset of 300 with an origin of 20 gives 280.
		return new BubblePosition(offset.x - origin.x, offset.y);
	}

	@Override
	public PointF getContentOrigin() {
		return getContentOffset();
	}

	RectF bounds;

	public void setBounds(RectF bounds) {
		this.bounds = bounds;
		layoutMovers();
		layoutTabMarkers();
		invalidate();
	}

	@Override
	protected RectF getActiveBandRect() {
		// Ratio of current to recorded scale. A rect set at 2 pixels per point and read at 3 has
		// its edges multiplied by 1.5, so left 100 becomes 150.
		float scale = pixelsPerPoint / lastScale;
		return new RectF((rulerRect.left * scale),
			(rulerRect.top * scale),
			(rulerRect.right * scale),
			(scale * rulerRect.bottom));
	}

	@Override
	protected RectF getBandRect(Rect in) {
		RectF ret = computeBandRect(in);

		// React to the ruler's scroll
		BubblePosition offset = getContentOffset();
		// Without bounds the superclass band is returned as is; with bounds its left and right
		// edges follow the scrolled page.
		if (bounds != null) {
			ret.left = (float) (offset.x + toUnits(bounds.left));
			ret.right = (float) (offset.x + toUnits(bounds.right));
		}
		return ret;
	}

	public RulerListener listener;

	@Override
	public void onTabTapped(RulerTabStop marker) {
		// Taps cycle left, center, right and back to left; any other type restarts at left.
		// Position and label position are kept.
		TextEnums.TabStopType e = marker.getTabType();
		switch (e) {
			case _tst_left:
				e = TextEnums.TabStopType._tst_center;
				break;
			case _tst_center:
				e = TextEnums.TabStopType._tst_right;
				break;
			default:
				e = TextEnums.TabStopType._tst_left;
				break;
		}
		NumericSeries2 info = getTabInfoForWriting();

		info.updatePoint(marker.tabIndex, marker.getPosition(), e,
			marker.tabModel.getLabelPosition());

		listener.onRulerTabChanged(this, marker.tabModel, 0, 1);
		layoutTabMarkers();
	}

	@Override
	public void onTabMoved(RulerTabStop marker) {
		BubblePosition offset = getContentOffset();
		float lp = 0;
		// The marker's left plus its guide offset, measured from the active edge, gives the new
		// position. With a left edge of 50, marker left 194, guide offset 6 and 100 pixels per
		// unit: (194 + 6 − 50) / 100 = 1.5. Requires bounds.
		if (reversed) {
			float right = (float) (offset.x + toUnits(bounds.left + bounds.width()));
			lp = right - (marker.getLeft() + marker.getGuideOffsetX());
		}
		else {
			float left = (float) (offset.x + toUnits(bounds.left));
			lp = marker.getLeft() + marker.getGuideOffsetX() - left;
		}

		lp = (float) fromPixels(lp);
		NumericSeries2 info = getTabInfoForWriting();

		double curPos = marker.getPosition();

		// An unchanged position writes nothing and sends nothing; the listener receives the old
		// position.
		if (lp != curPos) {
			info.updatePoint(marker.tabIndex, lp, marker.getTabType(),
				marker.tabModel.getLabelPosition());
			listener.onRulerTabChanged(this, marker.tabModel, curPos, 17);
			layoutTabMarkers();
		}
	}

	@Override
	public void onTabRemoved(RulerTabStop marker) {
		NumericSeries2 info = getTabInfoForWriting();
		double curPos = marker.getPosition();
		info.removeAt(marker.tabIndex);
		int c = tabMarkers.size();
		// Later markers shift down by one, so each tabIndex keeps matching its series index.
		for (int i = 0; i < c; i++) {
			RulerTabStop tm = tabMarkers.get(i);
			if (tm.tabIndex > marker.tabIndex) tm.tabIndex--;
		}
		tabMarkers.remove(marker);
		listener.onRulerTabChanged(this, null, curPos, 16);
	}

	TabHandleView leftMover;
	TabHandleView rightMover;
	TabHandleView indentMover;

	@Override
	public void onTabHandleMoved(TabHandleView mover) {
		BubblePosition offset = getContentOffset();
		float left = (float) (offset.x + toUnits(bounds.left));
		float right = (float) (offset.x + toUnits(bounds.left + bounds.width()));
		// Center of the dragged mover; moverWidth / 2 is integer division.
		float ml = mover.getLeft() + moverWidth / 2;
		if (mover == leftMover) {
			float lp = 0;
			if (reversed) {
				float minMove = GraphicsUtils.maxFloat(ml, rightMover.getLeft() + moverWidth);
				minMove = GraphicsUtils.maxFloat(offset.x, minMove);
				lp = right - minMove;
				lp = (float) fromPixels(lp);
			}
			else {
				// The center is clamped to no further right than the right mover's left edge and
				// no further left than offset.x, then measured from the left edge.
				float minMove = GraphicsUtils.minFloat(ml, rightMover.getLeft());
				float maxMove = GraphicsUtils.maxFloat(offset.x, minMove);
				lp = maxMove - left;
				lp = (float) fromPixels(lp);
			}

			// Values within 0.1 units of zero snap to zero.
			if (lp < 0.1f && lp > -0.1f) lp = 0;
			document.ensureIndentation().setLeftIndent(lp);
			layoutMovers();
			listener.onRulerDragStart(this);
		}
		else if (mover == rightMover) {
			float lp = 0;
			if (reversed) {
				// Reversed: the distance is measured from the left edge, clamped so the mover does
				// not pass the leftmost of the indent and left movers.
				float minMove = GraphicsUtils.minFloat(ml, GraphicsUtils.minFloat(indentMover.getLeft(), leftMover.getLeft()));
				minMove = GraphicsUtils.maxFloat(offset.x, minMove);

				lp = left - minMove;
				lp = (float) fromPixels(lp);
			}
			else {
				// The right mover stays one mover width right of whichever of the indent and left
				// movers lies further right. Inside the page the distance to the right edge is
				// negative, so it is negated: a center of 560 against an edge of 600, at 100
				// pixels per unit, gives −0.4 and a right indent of 0.4.
				float minMove = GraphicsUtils.maxFloat(ml, GraphicsUtils.maxFloat(indentMover.getLeft(), leftMover.getLeft()) + moverWidth);
				minMove = GraphicsUtils.maxFloat(offset.x, minMove);
				lp = minMove - right;
				lp = (float) fromPixels(lp);
			}

			if (lp < 0.1f && lp > -0.1f) lp = 0;
			document.ensureIndentation()
				.setRightIndent(-lp);
			layoutMovers();
			listener.onRulerDragEnd(this);
		}
		else if (mover == indentMover) {
			// The position is stored relative to the current effective margin, so setMargin
			// receives the difference.
			double indent = document.getEffectiveMargin();

			float lp = 0;
			if (reversed) {
				float minMove = GraphicsUtils.maxFloat(ml, rightMover.getLeft() + moverWidth);
				minMove = GraphicsUtils.maxFloat(offset.x, minMove);
				lp = right - minMove;
				lp = (float) fromPixels(lp) - (float) indent;
			}
			else {
				float minMove = GraphicsUtils.minFloat(ml, rightMover.getLeft());
				float maxMove = GraphicsUtils.maxFloat(offset.x, minMove);
				lp = maxMove - left;
				lp = (float) fromPixels(lp) - (float) indent;
			}

			if (lp < 0.1f && lp > -0.1f) lp = 0;
			document.setMargin(lp);

			layoutMovers();
			listener.onRulerChanged(this);
		}
	}

	protected void handleTouchDown(MotionEvent touch) {
		// Reports the touch's distance from the active edge, in logical units, through
		// onRulerScaleChanged.
		OffsetPoint where = OffsetPoint.of(touch.getX(), touch.getY());
		BubblePosition offset = getContentOffset();
		float lp = 0;
		if (reversed) {
			if (bounds != null) {
				lp = (float) (offset.x + toUnits(bounds.left + bounds.width()));
				listener.onRulerScaleChanged((float) fromPixels(lp - where.x));
			}
		}
		else {
			if (bounds != null) {
				lp = (float) (offset.x + toUnits(bounds.left));
				listener.onRulerScaleChanged((float) fromPixels(where.x - lp));
			}
		}
		layoutTabMarkers();
	}

	void attachDocument(Paragraph3 doc, boolean reverse) {
		// Drops the cached tab series first, so the new paragraph's stops are read instead of the
		// old one's.
		onReset();
		document = doc;
		setReversed(reverse);
		layoutMovers();
		layoutTabMarkers();

		invalidate();
	}

	Paragraph3 getDocument() {
		return document;
	}

	void layoutMovers() {
		BubblePosition offset = getContentOffset();
		// The indent mover fills the upper half of the height; the left and right movers fill the
		// lower half. Unreversed, with a left edge of 50, a margin of 0.5, 100 pixels per unit and
		// moverWidth 20, the left mover spans 90 to 110.
		if (bounds != null) {
			// We need the bounds...
			float left = (float) (offset.x + toUnits(bounds.left));
			float right = (float) (offset.x + toUnits(bounds.left + bounds.width()));

			if (document != null) {
				float leftInset = toPixels(document.getEffectiveMargin());
				float rightInset = toPixels(EngineUtil.getObjectHeight(document));
				float rightMarginLead = toPixels(document.getEffectiveRightMargin());

				// Reversed mirrors this placement: the margin insets are taken from the right
				// edge, and the right mover's inset from the left edge.
				if (reversed) {
					indentMover.layout((int) (right - rightMarginLead - leftInset - moverWidth / 2),
						0,
						(int) (right - rightMarginLead - leftInset - moverWidth / 2) + moverWidth,
						0 + getHeight() / 2);
					leftMover.layout((int) (right - leftInset - moverWidth / 2),
						0 + getHeight() / 2,
						(int) (right - leftInset - moverWidth / 2) + moverWidth,
						0 + getHeight() / 2 + getHeight() / 2);
					rightMover.layout((int) (left + rightInset - moverWidth / 2),
						0 + getHeight() / 2,
						(int) (left + rightInset - moverWidth / 2) + moverWidth,
						0 + getHeight() / 2 + getHeight() / 2);
				}
				else {
					indentMover.layout((int) (rightMarginLead + left + leftInset - moverWidth / 2),
						0,
						(int) (rightMarginLead + left + leftInset - moverWidth / 2) + moverWidth,
						0 + getHeight() / 2);
					leftMover.layout((int) (left + leftInset - moverWidth / 2),
						0 + getHeight() / 2,
						(int) (left + leftInset - moverWidth / 2) + moverWidth,
						0 + getHeight() / 2 + getHeight() / 2);
					rightMover.layout((int) (right - rightInset - moverWidth / 2),
						0 + getHeight() / 2,
						(int) (right - rightInset - moverWidth / 2) + moverWidth,
						0 + getHeight() / 2 + getHeight() / 2);
				}

				indentMover.invalidate();
				leftMover.invalidate();
				rightMover.invalidate();
			}
		}
	}

	void layoutTabMarkers() {
		if (GraphicsUtils.isNotNull(bounds)) {
			syncTabMarkers();
			int cc = tabMarkers.size();
			for (int i = 0; i < cc; ++i) {
				RulerTabStop marker = tabMarkers.get(i);
				// offsetForWidth adjusts for the marker width. The result is measured from the
				// left edge, or back from the right edge when reversed.
				float lp = toPixels(marker.getPosition()) - marker.offsetForWidth(tabStopWidth);
				BubblePosition offset = getContentOffset();
				if (reversed) {
					float right = (float) (offset.x + toUnits(bounds.left + bounds.width()));
					marker.layout((int) (right - lp),
						0,
						(int) (right - lp + tabStopWidth),
						getHeight());
				}
				else {
					float left = (float) (offset.x + toUnits(bounds.left));
					marker.layout((int) (left + lp),
						0,
						(int) (left + lp + tabStopWidth),
						getHeight());
				}
				marker.invalidate();
			}
		}
	}

	public void clearTabInfo() {
		if (tabInfo != null) {
			tabInfo = null;
		}
	}

	/**
	 * The document must be set when the cache is empty; later calls return the cached series until
	 * clearTabInfo runs.
	 */
	public NumericSeries2 getTabInfoForWriting() {
		if (tabInfo == null) {
			tabInfo = document.getTabStops();
		}
		return tabInfo;
	}

	void syncTabMarkers() {
		// Markers are matched to series points by object identity. Markers whose point is not
		// among the first countActive points are removed from both view and list; a null series
		// counts as empty. Each active point without a marker then gets a new one, and every
		// marker's tabIndex is set to its point's index.
		if (document != null) {
			NumericSeries2 info = getTabInfoForWriting();

			// Look for any tab markers whose tab stops are no longer in the range.
			ArrayList<RulerTabStop> betrayed = new ArrayList<RulerTabStop>();
			int c = 0;
			if (info != null) c = info.countActive();

			int cc = tabMarkers.size();
			for (int i = 0; i < cc; ++i) {
				RulerTabStop tm = tabMarkers.get(i);
				boolean found = false;
				for (int j = 0; j < c; ++j) {
					SeriesPoint pt = info.findByIndex(j);
					if (tm.tabModel == pt) {
						found = true;
						break;
					}
				}
				if (!found) betrayed.add(tm);
			}

			// Remove them.
			int removed = betrayed.size();
			for (int i = 0; i < removed; ++i) {
				RulerTabStop tm = betrayed.get(i);
				((ViewGroup) tm.getParent()).removeView(tm);
				tabMarkers.remove(tm);
			}
			betrayed.clear();

			// Look for any models not in the view. Create the markers
			// for those so there's a marker that represents each stop in
			// the range.
			for (int i = 0; i < c; ++i) {
				SeriesPoint pt = info.findByIndex(i);
				RulerTabStop marker = null;

				int cc2 = tabMarkers.size();
				boolean found = false;
				for (int j = 0; j < cc2; ++j) {
					marker = tabMarkers.get(j);
					if (marker.tabModel == pt) {
						found = true;
						break;
					}
				}
				if (!found) {
					marker = new RulerTabStop(getContext());
					marker.tabModel = pt;
					marker.listener = this;
					tabMarkers.add(marker);
					addView(marker);
				}
				marker.tabIndex = i;
			}
		}
	}

	protected void onReset() {
		clearTabInfo();
	}

	@Override
	public void onMarginsChanged() {
		listener.onMarginsChanged();
	}

	@Override
	public void onRulerHidden() {
		// Re-reads the series, so stops changed outside the ruler are shown.
		clearTabInfo();
		layoutTabMarkers();
		listener.onRulerHidden();
	}

	IdleTimer autoHideTimer;

	void cancelAutoHide() {
		if (autoHideTimer != null) {
			autoHideTimer.cancel();
			autoHideTimer = null;
		}
	}

	void showMovers() {
		leftMover.setVisibility(VISIBLE);
		rightMover.setVisibility(VISIBLE);
		indentMover.setVisibility(VISIBLE);
	}

	void startAutoHide() {
		cancelAutoHide();
		// A non-null timer marks the period after a touch ends; its finish clears it.
		autoHideTimer = new IdleTimer(250, 250) {
			@Override
			public void onFinish() {
				cancelAutoHide();
			}
		};
		autoHideTimer.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eat = true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch down is acted on only while the auto-hide timer runs, and false is
				// returned then. By Android's dispatch rules, later events of that gesture then do
				// not reach this view. All other events are reported as consumed.
				if (autoHideTimer != null) {
					cancelAutoHide();
					handleTouchDown(event);
					eat = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				startAutoHide();
				break;
		}
		return eat;
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		super.onMeasure(wSpec, hSpec);
	}

	/**
	 * Left empty so the framework layout pass does not move the children that layoutMovers and
	 * layoutTabMarkers place.
	 */
	@Override
	protected void onLayout(boolean ch, int x, int y, int w, int h) {
	}
}
