/*
 * Implements a single-child container that scrolls on both axes, flings, moves keyboard focus and
 * reports pinch zoom. The fields scrollOffsetX and scrollOffsetY follow the View's own scroll
 * position and are the start point for every Scroller animation. scrollTo and computeScroll pass
 * each new position through clampHorizontalScroll and clampVerticalScroll, which limit it by the
 * content bounds and the extents. On touch, onInterceptTouchEvent decides when a drag takes the
 * gesture from the child, onTouchEvent scrolls by per-event deltas, and on release it starts a
 * fling whose frames computeScroll applies. Key events and flings choose a focusable view in the
 * area coming into view, and ScaleListener updates zoomScale and reports it to zoomCallback.
 */
package com.valroro.iphone;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.valroro.notes.DocumentCallbacks;
import com.valroro.o2.api.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll view holding a single child that can be scrolled horizontally and vertically
 * and zoomed with a pinch gesture.
 */
public class FullScrollView extends FrameLayout {

    /**
     * Horizontal scroll position as this class tracks it. scrollTo and computeScroll update it
     * together with the View's own scrollX, and animations, flings and the fading-edge strengths
     * start from it.
     */
    protected int scrollOffsetX;
    protected int scrollOffsetY;
    /**
     * Extra room, in pixels, by which the content may be scrolled past each of its edges.
     */
    protected int extentLeft = 0;
    /**
     * The fling and drag limits add this beyond the child's right edge, and clampHorizontalScroll
     * lets the offset run this far past the child's width.
     */
    protected int extentRight = 0;
    /**
     * Subtracted from contentTop to give the lowest vertical offset in flings and in
     * clampVerticalScroll.
     */
    protected int extentTop = 0;
    /**
     * Added beyond the child's bottom edge in the vertical fling and drag limits and in
     * clampVerticalScroll.
     */
    protected int extentBottom = 0;

    /**
     * The current scale factor used in zooming.
     */
    public float zoomScale = 1.0f;

    /**
     * The minimum zoom scale.
     */
    public float minZoomScale = 1.0f;

    /**
     * The maximum zoom scale.
     */
    public float maxZoomScale = 1.0f;

    /**
     * Notified when the content is pinch-zoomed.
     */
    public ScrollAwareListener zoomCallback = null;
    /** Told of each change of the horizontal and vertical scroll offsets. */
    public ScrollAwareListener scrollListener = null;

    public DocumentCallbacks notes = null;

    /**
     * Time of the last smooth scroll request.
     */
    private long lastScrollTime;

    /**
     * Runs both smooth scrolls and flings. Its current position is read frame by frame in
     * computeScroll, and a new touch-down aborts it.
     */
    private Scroller scroller;

    /**
     * Temporary Rect object
     */
    private final Rect tempRect = new Rect();

    /**
     * True from requestLayout until onLayout. While it is true, requestChildFocus stores the
     * focused view in pendingFocusView instead of scrolling, because child positions may still be
     * stale. It starts true, so focus given before the first layout is also deferred.
     */
    private boolean layoutRequested = true;

    /**
     * A view that gained focus while a layout was pending. onLayout scrolls to it if it is still a
     * descendant, and then always clears it.
     */
    private View pendingFocusView = null;

    /**
     * Set per axis in onInterceptTouchEvent once movement passes the touch slop, or on a
     * touch-down during a running animation. While either is set, move events are taken from the
     * child.
     */
    private boolean draggingX = false;
    private boolean draggingY = false;

    /**
     * Last touch position. onTouchEvent overwrites it on every move, so drag deltas are measured
     * from the previous event, not from the first touch-down.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Read through isDraggingEnabled when the slop is exceeded. When it is false, no drag flag is
     * ever set by movement.
     */
    private boolean draggingEnabled = true;
    /**
     * When false, both isHorizontallyScrollable and isVerticallyScrollable return false, which
     * turns off drag, key scrolling and interception for scrolling.
     */
    private boolean scrollingEnabled = true;

    /**
     * Listeners called in the order they were added, after scroll steps, animations and flings. A
     * listener added twice is called twice.
     */
    private ArrayList<ScrollEndListener> scrollListeners = new ArrayList<ScrollEndListener>();

    /**
     * Obtained on the first touch that reaches the scrolling code, and recycled and cleared on
     * ACTION_UP.
     */
    private VelocityTracker velocityTracker;
    /**
     * While true, requestChildFocus skips its scrolling step.
     */
    private boolean ignoreFocusChange;

    /**
     * Chooses between smoothScrollBy and an instant scrollBy in scrollHorizontal and
     * scrollVertical.
     */
    private boolean smoothScrollingEnabled = true;

    /**
     * Pointer count seen on the last touch event.
     */
    private int pointerCount = 0;

    /**
     * When set, onMeasure stretches a narrower child to the view's inner width. The setters
     * request a new layout on change.
     */
    private boolean fillViewportX;
    private boolean fillViewportY;

    /**
     * Union of the children's frames, including the origin, as computed by updateContentBounds.
     * contentLeft and contentTop therefore never exceed 0. contentLeft minus extentLeft and
     * contentTop minus extentTop are the lowest offsets that clamping allows.
     */
    protected int contentLeft;
    protected int contentRight;
    protected int contentTop;
    protected int contentBottom;

    /**
     * Whether scrolling is restricted to the content and its extents.
     */
    protected boolean clampingEnabled = true;

    /**
     * Created in the constructor or lazily on the first touch. Every event reaching onTouchEvent's
     * scaling step is fed to it.
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * Delegates with no attributes, so the fill-viewport flags keep their default of false.
     */
    public FullScrollView(Context context) {
        this(context, null);
    }

    /**
     * Uses the platform scroll view style as the default style attribute.
     */
    public FullScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public FullScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must run first, because the Scroller it creates is used by every scroll and touch path.
        initScrollView();

        // Here the scale detector is created only when GraphicsUtils.isOnMainThread() returns true;
        // otherwise it is created on the first touch event.
        if (GraphicsUtils.isOnMainThread()) {
            scaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleListener(this));
            // Quick scale, a double-tap-and-drag zoom, is turned off so that only a two-finger
            // pinch reaches ScaleListener.
            setQuickScale(scaleDetector, false);
        }

        // The styled attributes are skipped in a layout editor preview.
        if (!isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.o2__FullScrollView);
            boolean fillViewportX = array.getBoolean(R.styleable.o2__FullScrollView_o2__fillViewportX, false);
            boolean fillViewportY = array.getBoolean(R.styleable.o2__FullScrollView_o2__fillViewportY, false);
            setFillViewportX(fillViewportX);
            setFillViewportY(fillViewportY);
            // The content bounds stay zero until updateContentBounds runs during a pinch.
            contentLeft = contentTop = contentRight = contentBottom = 0;

            array.recycle();
        }
    }

    /**
     * Each addView overload refuses a second child. This keeps getChildAt(0) the only content view
     * that the measuring, clamping and fling code relies on.
     */
    @Override
    public void addView(View child) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("ScrollView can contain only one direct child");
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("ScrollView can contain only one direct child");
        }
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException(
                    "ScrollView can contain only one direct child");
        }
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException(
                    "ScrollView can contain only one direct child");
        }
        super.addView(child, params);
    }

    /**
     * The parameter named height holds the requested x offset and width holds the view width. With
     * clamping on, x is first raised to contentLeft minus extentLeft. Then, if the view is at
     * least as wide as the unscaled child plus extentRight, x becomes 0. Otherwise x is capped at
     * child width plus extentRight minus view width. For example, a view 400 wide, a child 1000
     * wide and extentRight 50 turn a request of 900 into 650. With clamping off, the value passes
     * unchanged.
     */
    private int clampHorizontalScroll(int height, int width, View child) {
        int availableToScroll;
        if (clampingEnabled) {
            int childW = width;
            int currentW = child.getWidth();
            availableToScroll = contentLeft - extentLeft;
            if (height < availableToScroll) {
                height = availableToScroll;
            }
            if (childW >= extentRight + currentW) {
                height = 0;
            } else if ((childW + height) > (extentRight + currentW)) {
                height = extentRight + currentW - childW;
            }
        }
        return height;
    }

    /**
     * Searches the focusables for one whose left–right span overlaps the range given by top and
     * bottom, which here are x values. A view lying wholly inside the range beats one that only
     * overlaps. Among views of the same kind, a smaller left edge wins when immediate is true and
     * a larger right edge wins when it is false. closeDistance is 1 once the current pick is
     * wholly inside. It returns null when nothing overlaps.
     */
    private View findFocusableBetweenX(boolean immediate, int top, int bottom) {
        List<View> focusables = getFocusables(FOCUS_FORWARD);
        View closeView = null;
        int closeDistance = 0;
        for (int i = 0, size = focusables.size(); i < size; i++) {
            View focusable = focusables.get(i);
            int focusableTop = focusable.getLeft();
            int focusableBottom = focusable.getRight();
            if (top < focusableBottom && focusableTop < bottom) {
                boolean wholeView = (top < focusableTop) && (focusableBottom < bottom);
                if (closeView == null) {
                    closeView = focusable;
                    closeDistance = wholeView ? 1 : 0;
                    continue;
                }
                boolean thisCloser =
                        (immediate && focusableTop < closeView.getLeft())
                                || (!immediate && focusableBottom > closeView.getRight());
                if (closeDistance != 0) {
                    if (wholeView && thisCloser) {
                        closeView = focusable;
                        closeDistance = 1;
                    }
                } else if (wholeView) {
                    closeView = focusable;
                    closeDistance = 1;
                } else if (thisCloser) {
                    closeView = focusable;
                }
            }
        }
        return closeView;
    }

    /**
     * Builds a window that starts at the given x and is one view width wide, shrunk on each side
     * by half of getHorizontalFadingEdgeLength. It keeps preferredView if that view overlaps the
     * window and otherwise searches with findFocusableBetweenX. For example, x 1000, width 400 and
     * fading length 20 give the window 1010 to 1390.
     */
    private View findBestFocusX(boolean left, int top, View preferredView) {
        int verticalFadingEdgeLength = getHorizontalFadingEdgeLength();
        int topFadingEdgeOffset = verticalFadingEdgeLength / 2;
        int bottomFadingEdgeOffset = verticalFadingEdgeLength / 2;
        int closestChildLeft = top + topFadingEdgeOffset;
        int closestChildRight = top + getWidth() - bottomFadingEdgeOffset;
        return ((preferredView != null) && (preferredView.getLeft() < closestChildRight) && (preferredView.getRight() > closestChildLeft)) ?
                preferredView : findFocusableBetweenX(left, closestChildLeft, closestChildRight);
    }

    /**
     * setQuickScaleEnabled exists only from KitKat on, so older versions skip the call.
     */
    private static void setQuickScale(ScaleGestureDetector detector, boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            detector.setQuickScaleEnabled(enabled);
        }
    }

    /**
     * Scrolls vertically only when the band from top to bottom is not already fully visible.
     * Moving up aligns the band's top with the view's top, and moving down aligns its bottom. For
     * example, scrollY 0 with height 500 and the band 500 to 1000 scrolls by 500. Focus then moves
     * to the best focusable in the band, or to this view if there is none. It returns false when
     * no scroll was needed.
     */
    private boolean scrollAndFocus(int direction, int top, int bottom) {
        boolean handled = true;
        int height = getHeight();
        int containerTop = getScrollY();
        int containerBottom = containerTop + height;
        boolean up = (direction == View.FOCUS_UP);
        View newFocused = findFocusableBetweenY(up, top, bottom);
        if (newFocused == null) {
            newFocused = this;
        }
        if (top >= containerTop && bottom <= containerBottom) {
            handled = false;
        } else {
            int delta = up ? (top - containerTop) : (bottom - containerBottom);
            scrollVertical(delta);
        }
        if (newFocused != findFocus() && newFocused.requestFocus(direction)) {
            ignoreFocusChange = true;

            ignoreFocusChange = false;
        }
        return handled;
    }

    /**
     * Scrolls by both deltas at once, instantly or animated, and reports whether any movement was
     * needed.
     */
    private boolean scrollRectIntoView(Rect rect, boolean immediate) {
        int deltaX = horizontalScrollDeltaFor(rect);
        int deltaY = verticalScrollDeltaFor(rect);
        boolean scroll = (deltaX != 0) || (deltaY != 0);
        if (scroll) {
            if (immediate) {
                scrollBy(deltaX, deltaY);
            } else {
                smoothScrollBy(deltaX, deltaY);
            }
        }
        return scroll;
    }

    /**
     * True only when the view lies outside both the visible horizontal range and the visible
     * vertical range, with no padding.
     */
    private boolean isViewOffscreen(View view) {
        return !isWithinHorizontalBounds(view, 0) && !isWithinVerticalBounds(view, 0);
    }

    /**
     * Maps the child's drawing rect into this view's coordinates and tests whether it overlaps the
     * visible x range widened by padding on each side. For example, with scrollX 100, width 400
     * and padding 0, a rect whose right edge is 90 gives false.
     */
    private boolean isWithinHorizontalBounds(View child, int padding) {
        child.getDrawingRect(tempRect);
        offsetDescendantRectToMyCoords(child, tempRect);
        return ((tempRect.right + padding) >= getScrollX()) && ((tempRect.left - padding) <= (getScrollX() + this.getWidth()));
    }

    /**
     * Walks up the parent chain recursively, and a view counts as its own descendant. It returns
     * false as soon as a parent is not a ViewGroup.
     */
    private boolean isDescendantOf(View child, View parent) {
        if (child != parent) {
            ViewParent viewParent = child.getParent();
            return viewParent instanceof ViewGroup && isDescendantOf((View) viewParent, parent);
        }
        return true;
    }

    /**
     * Works like clampHorizontalScroll but uses the child's scaled height. height holds the
     * requested y offset and width holds the view height. For example, a view 800 high and a child
     * 1000 high at scaleY 2, so 2000 scaled, with extentBottom 0, cap a request of 1500 at 1200.
     */
    private int clampVerticalScroll(int height, int width, View child) {
        int availableToScroll;
        if (clampingEnabled) {
            int childH = width;
            int currentH = (int) (child.getHeight() * child.getScaleY());
            availableToScroll = contentTop - extentTop;
            if (height < availableToScroll) {
                height = availableToScroll;
            }
            if (childH >= extentBottom + currentH) {
                height = 0;
            } else if ((childH + height) > (extentBottom + currentH)) {
                height = extentBottom + currentH - childH;
            }
        }
        return height;
    }

    /**
     * Uses the same choice rule as findFocusableBetweenX, applied to top and bottom edges. When up
     * is true the smallest top wins, and otherwise the largest bottom wins. Views wholly inside
     * the range are preferred.
     */
    private View findFocusableBetweenY(boolean up, int top, int bottom) {
        List<View> focusables = getFocusables(View.FOCUS_FORWARD);
        View closeView = null;
        int closeDistance = 0;
        for (int i = 0, size = focusables.size(); i < size; i++) {
            View focusable = focusables.get(i);
            int focusableTop = focusable.getTop();
            int focusableBottom = focusable.getBottom();
            if (top < focusableBottom && focusableTop < bottom) {
                boolean wholeView = (top < focusableTop) && (focusableBottom < bottom);
                if (closeView == null) {
                    closeView = focusable;
                    closeDistance = wholeView ? 1 : 0;
                    continue;
                }
                boolean thisCloser =
                        (up && focusableTop < closeView.getTop())
                                || (!up && focusableBottom > closeView.getBottom());
                if (closeDistance != 0) {
                    if (wholeView && thisCloser) {
                        closeView = focusable;
                        closeDistance = 1;
                    }
                } else if (wholeView) {
                    closeView = focusable;
                    closeDistance = 1;
                } else if (thisCloser) {
                    closeView = focusable;
                }
            }
        }
        return closeView;
    }

    /**
     * Builds a window one view height tall starting at the given y, trimmed by half the vertical
     * fading edge at each end, and keeps preferredView if that view overlaps it.
     */
    private View findBestFocusY(boolean up, int top, View preferredView) {
        int verticalFadingEdgeLength = getVerticalFadingEdgeLength();
        int topFadingEdgeOffset = verticalFadingEdgeLength / 2;
        int bottomFadingEdgeOffset = verticalFadingEdgeLength / 2;
        int closestChildTop = top + topFadingEdgeOffset;
        int closestChildBottom = top + getHeight() - bottomFadingEdgeOffset;
        return ((preferredView != null) && (preferredView.getTop() < closestChildBottom) && (preferredView.getBottom() > closestChildTop)) ?
                preferredView : findFocusableBetweenY(up, closestChildTop, closestChildBottom);
    }

    /**
     * Brings the child's rect into view at once with scrollBy, never animated, and only when a
     * delta is non-zero.
     */
    private void scrollToChild(View child) {
        child.getDrawingRect(tempRect);
        offsetDescendantRectToMyCoords(child, tempRect);
        int deltaX = horizontalScrollDeltaFor(tempRect);
        int deltaY = verticalScrollDeltaFor(tempRect);
        if ((deltaY != 0) || (deltaX != 0)) {
            scrollBy(deltaX, deltaY);
        }
    }

    /**
     * The vertical counterpart of isWithinHorizontalBounds, testing the rect against scrollY and
     * the view height widened by padding.
     */
    private boolean isWithinVerticalBounds(View child, int padding) {
        child.getDrawingRect(tempRect);
        offsetDescendantRectToMyCoords(child, tempRect);
        return ((tempRect.bottom + padding) >= getScrollY()) && ((tempRect.top - padding) <= (getScrollY() + this.getHeight()));
    }

    /**
     * A zero delta does nothing. Otherwise it animates or jumps, depending on
     * smoothScrollingEnabled.
     */
    private void scrollHorizontal(int delta) {
        if (delta != 0) {
            if (smoothScrollingEnabled) {
                smoothScrollBy(delta, 0);
            } else {
                scrollBy(delta, 0);
            }
        }
    }

    /**
     * The size is read once before the loop, so a listener added during notification is not called
     * in this round.
     */
    private void notifyScrollListeners() {
        for (int i = 0, size = scrollListeners.size(); i < size; i++) {
            scrollListeners.get(i).onScroll();
        }
    }

    /**
     * The vertical counterpart of scrollHorizontal.
     */
    private void scrollVertical(int delta) {
        if (delta != 0) {
            if (smoothScrollingEnabled) {
                smoothScrollBy(0, delta);
            } else {
                scrollBy(0, delta);
            }
        }
    }

    private void initScrollView() {
        scroller = new Scroller(getContext(), null);
        // Being focusable lets this view receive key events even when no child can take focus,
        // while FOCUS_AFTER_DESCENDANTS still offers focus to the children first.
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // Keeps drawing enabled for this container, so its draw pass, and with it the fading
        // edges, is not skipped.
        setWillNotDraw(false);
    }

    /**
     * Computes the x shift that brings rect into view. The visible range is narrowed by the fading
     * edge on each side where rect is not at the content's edge. If rect sticks out on the right
     * while its left is inside, the view scrolls right: a rect wider than the view has its left
     * aligned, and a narrower one has its right aligned. The shift is capped by the last child's
     * right edge. The left case mirrors this and is capped at minus scrollX. For example, scrollX
     * 0, width 400, no fading edge and rect 350 to 450 give 50.
     */
    protected int horizontalScrollDeltaFor(Rect r) {
        int scrollXDelta = 0;
        int width = getWidth();
        int screenLeft = getScrollX();
        int screenRight = screenLeft + width;
        int fadingEdge = getHorizontalFadingEdgeLength();
        if (r.left > 0) {
            screenLeft += fadingEdge;
        }
        View child = getChildAt(0);
        float childRight = child.getWidth();
        if (r.right < (childRight * child.getScaleX())) {
            screenRight -= fadingEdge;
        }
        if (r.right > screenRight && r.left > screenLeft) {
            if (r.width() > width) {
                scrollXDelta += (r.left - screenLeft);
            } else {
                scrollXDelta += (r.right - screenRight);
            }
            int rightAdjLeft = getChildAt(getChildCount() - 1).getRight();
            int rightAdjRight = rightAdjLeft - screenRight;
            scrollXDelta = Math.min(scrollXDelta, rightAdjRight);
        } else if (r.left < screenLeft && r.right < screenRight) {
            if (r.width() > width) {
                scrollXDelta -= (screenRight - r.right);
            } else {
                scrollXDelta -= (screenLeft - r.left);
            }
            scrollXDelta = Math.max(scrollXDelta, -getScrollX());
        }
        return scrollXDelta;
    }

    /**
     * Always starts an animation from the tracked offsets, unlike smoothScrollBy. It stamps the
     * time, so a smoothScrollBy within the next 250 ms jumps instead of animating.
     */
    public final void animateScrollBy(int dx, int dy) {
        scroller.startScroll(scrollOffsetX, scrollOffsetY, dx, dy);

        notifyScrollListeners();

        invalidate();
        lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Sets the extents for scrolling
     * @param left The left extent in pixels
     * @param top The top extent in pixels
     * @param right The right extent in pixels
     * @param bottom The bottom extent in pixels
     */
    public void setExtents(int left, int top, int right, int bottom) {
        // The extents are only read by later clamps, flings, drags and scrollability checks, so
        // the current position is not re-clamped until the next scrollTo.
        this.extentLeft = left;
        this.extentRight = right;
        this.extentTop = top;
        this.extentBottom = bottom;
    }

    public synchronized void addScrollListener(ScrollEndListener listener) {
        this.scrollListeners.add(listener);
    }

    public void setScrollingEnabled(boolean enabled) {
        this.scrollingEnabled = enabled;
    }

    /**
     * Check whether the scroller is still scrolling (e.g. as the consequence of a fling gesture).
     *
     * @return true if still scrolling, false otherwise, i.e. the scroller has finished scrolling
     */
    public boolean isScrolling() {
        // Also true while a smooth scroll started by smoothScrollBy or animateScrollBy is running,
        // not only during a fling.
        return !scroller.isFinished();
    }

    /**
     * Targets one view height down or up. Going down, the band is pulled back so it does not pass
     * the last child's bottom, and going up it stops at 0. For example, height 500, scrollY 800
     * and a child bottom of 1500 give the down band 1000 to 1500. scrollAndFocus then scrolls
     * there and moves focus.
     */
    public boolean pageScroll(int direction) {
        boolean down = (direction == View.FOCUS_DOWN);
        int height = getHeight();
        if (down) {
            tempRect.top = getScrollY() + height;
            int count = getChildCount();
            if (count > 0) {
                View view = getChildAt(count - 1);
                if ((tempRect.top + height) > view.getBottom()) {
                    tempRect.top = view.getBottom() - height;
                }
            }
        } else {
            tempRect.top = getScrollY() - height;
            if (tempRect.top < 0) {
                tempRect.top = 0;
            }
        }
        tempRect.bottom = tempRect.top + height;
        return scrollAndFocus(direction, tempRect.top, tempRect.bottom);
    }

    public boolean handleKeyEvent(KeyEvent event) {
        // Resets the shared rect, because the paging helpers fill in only some of its fields.
        tempRect.setEmpty();
        // Arrow and space keys are used for scrolling only when at least one axis overflows;
        // otherwise focus just moves down.
        if (!isHorizontallyScrollable() && !isVerticallyScrollable()) {
            // When nothing overflows and this view itself holds focus, it hands focus to the next
            // view downward and reports whether that worked.
            if (isFocused()) {
                View currentFocused = findFocus();
                if (currentFocused == this) currentFocused = null;
                View nextFocused = FocusFinder.getInstance().findNextFocus(
                        this, currentFocused, View.FOCUS_DOWN);
                return nextFocused != null
                        && nextFocused != this
                        && nextFocused.requestFocus(View.FOCUS_DOWN);
            }
            return false;
        }
        // Arrows scroll toward the next focus, while Alt with an arrow jumps to the far end. Space
        // pages down, or up with Shift, but does not change the returned value. Only key-down
        // actions are acted on, and each axis reacts only if it can scroll.
        boolean handled = false;
        if (isVerticallyScrollable()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        handled = !event.isAltPressed() ? scrollToNextFocus(View.FOCUS_UP)
                                : fullPageScroll(View.FOCUS_UP);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        handled = !event.isAltPressed() ? scrollToNextFocus(View.FOCUS_DOWN)
                                : fullPageScroll(View.FOCUS_DOWN);
                        break;
                    case KeyEvent.KEYCODE_SPACE:
                        pageScroll(event.isShiftPressed() ? View.FOCUS_UP : View.FOCUS_DOWN);
                        break;
                }
            }
        }
        if (isHorizontallyScrollable()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        handled = !event.isAltPressed() ? scrollToNextFocus(View.FOCUS_LEFT)
                                : fullPageScroll(View.FOCUS_LEFT);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        handled = !event.isAltPressed() ? scrollToNextFocus(View.FOCUS_RIGHT)
                                : fullPageScroll(View.FOCUS_RIGHT);
                        break;
                }
            }
        }

        return handled;
    }

    /**
     * A hook that subclasses can override to return false, which makes onInterceptTouchEvent pass
     * every event on to the child.
     */
    protected boolean shouldHandleTouch(MotionEvent ev) {
        return true;
    }

    /**
     * Jumps to an end. Going down, the band is the last view height of the last child. Going up,
     * the band is 0 to the view height. For example, height 500 and a child bottom of 3000 give
     * the down band 2500 to 3000.
     */
    public boolean fullPageScroll(int direction) {
        boolean down = (direction == View.FOCUS_DOWN);
        int height = getHeight();
        tempRect.top = 0;
        tempRect.bottom = height;
        if (down) {
            int count = getChildCount();
            if (count > 0) {
                View view = getChildAt(count - 1);
                tempRect.bottom = view.getBottom();
                tempRect.top = tempRect.bottom - height;
            }
        }
        return scrollAndFocus(direction, tempRect.top, tempRect.bottom);
    }

    /**
     * The vertical counterpart of horizontalScrollDeltaFor. The fading edge is kept at the bottom
     * only when rect ends above the child's unscaled height. A downward shift is capped by the
     * last child's bottom, and an upward one stops at minus scrollY.
     */
    protected int verticalScrollDeltaFor(Rect r) {
        int scrollDelta = 0;
        int height = getHeight();
        int screenTop = getScrollY();
        int screenBottom = screenTop + height;
        int fadingEdge = getVerticalFadingEdgeLength();
        if (r.top > 0) {
            screenTop += fadingEdge;
        }
        if (r.bottom < getChildAt(0).getHeight()) {
            screenBottom -= fadingEdge;
        }
        if (r.bottom > screenBottom && r.top > screenTop) {
            if (r.height() > height) {
                scrollDelta += (r.top - screenTop);
            } else {
                scrollDelta += (r.bottom - screenBottom);
            }
            int bottomAdjLeft = getChildAt(getChildCount() - 1).getBottom();
            int bottomAdjRight = bottomAdjLeft - screenBottom;
            scrollDelta = Math.min(scrollDelta, bottomAdjRight);
        } else if (r.top < screenTop && r.bottom < screenBottom) {
            if (r.height() > height) {
                scrollDelta -= (screenBottom - r.bottom);
            } else {
                scrollDelta -= (screenTop - r.top);
            }
            scrollDelta = Math.max(scrollDelta, -getScrollY());
        }
        return scrollDelta;
    }

    /**
     * If more than 250 ms have passed since the last request, it starts an animation from the
     * tracked offsets and notifies listeners. Otherwise it cancels any running animation and
     * jumps, so rapid repeated calls move at once. The time is stamped in both cases.
     */
    public final void smoothScrollBy(int dx, int dy) {
        if ((AnimationUtils.currentAnimationTimeMillis() - lastScrollTime) > 250) {
            scroller.startScroll(scrollOffsetX, scrollOffsetY, dx, dy);

            notifyScrollListeners();

            invalidate();
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            scrollBy(dx, dy);
        }
        lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Whether zooming is possible, i.e. the minimum and maximum zoom scales differ.
     * @return Whether or not the view allows zooming.
     */
    protected boolean canZoom() {
        // An exact float comparison. With the defaults of 1.0 for both bounds, zooming stays off
        // until the bounds are set apart.
        return (minZoomScale != maxZoomScale);
    }

    /**
     * The delta is taken from the tracked offsets, not from getScrollX and getScrollY.
     */
    public final void smoothScrollTo(int x, int y) {
        smoothScrollBy(x - scrollOffsetX, y - scrollOffsetY);
    }

    /**
     * Compares the scaled child width with the view width minus padding and both extents. Extents
     * therefore shrink the room and make scrolling start sooner. For example, width 400, no
     * padding and extents of 20 on each side leave 360, so a child 380 wide at scale 1 is
     * scrollable.
     */
    protected boolean isHorizontallyScrollable() {

        View child = getChildAt(0);
        if (child == null) {
            return false;
        }

        if (!scrollingEnabled) {
            return false;
        }

        float scale = child.getScaleX();
        int scaledWidth = (int) (scale * child.getWidth());

        int availableToScroll = getWidth() - getPaddingLeft() - getPaddingRight() - extentLeft - extentRight;
        return availableToScroll < scaledWidth;
    }

    /**
     * Finds the next focusable in the given direction. If there is none, or it lies beyond half a
     * view size from the visible area, it scrolls by up to half a view instead. Otherwise it
     * scrolls the view into sight and focuses it. It returns false only when there was nothing
     * left to scroll.
     */
    public boolean scrollToNextFocus(int direction) {

        View currentFocused = findFocus();
        if (currentFocused == this) {
            currentFocused = null;
        }
        View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction);
        int leftLimit = getMaxScrollAmountX();
        int topLimit = getMaxScrollAmountY();

        if (nextFocused == null || !isWithinHorizontalBounds(nextFocused, leftLimit) || !isWithinVerticalBounds(nextFocused, topLimit)) {
            int scrollDeltaX = leftLimit;
            int scrollDeltaY = topLimit;

            // Only FOCUS_UP and FOCUS_DOWN shrink the half-view distances: up to the offset
            // already scrolled, and down to what remains before the last child's right or bottom
            // edge.
            if (direction == View.FOCUS_UP && getScrollX() < scrollDeltaX) {
                scrollDeltaX = getScrollX();
            } else if (direction == View.FOCUS_DOWN) {
                final int daRight = getChildAt(getChildCount() - 1).getRight();
                final int screenRight = getScrollX() + getWidth();
                if (daRight - screenRight < scrollDeltaX) {
                    scrollDeltaX = daRight - screenRight;
                }
            }

            if (direction == View.FOCUS_UP && getScrollY() < scrollDeltaY) {
                scrollDeltaY = getScrollY();
            } else if (direction == View.FOCUS_DOWN) {
                final int daBottom = getChildAt(getChildCount() - 1).getBottom();
                final int screenBottom = getScrollY() + getHeight();
                if (daBottom - screenBottom < scrollDeltaY) {
                    scrollDeltaY = daBottom - screenBottom;
                }
            }

            if (scrollDeltaX == 0 && scrollDeltaY == 0) {
                return false;
            }

            // A scroll happens only along the axis whose partner distance came out as zero.
            if (scrollDeltaX == 0) {
                scrollVertical(direction == View.FOCUS_DOWN ? scrollDeltaY : -scrollDeltaY);
            } else if (scrollDeltaY == 0) {
                scrollHorizontal(direction == View.FOCUS_DOWN ? scrollDeltaX : -scrollDeltaX);
            }
        } else {
            // The view is scrolled into sight on both axes before it takes focus.
            nextFocused.getDrawingRect(tempRect);
            offsetDescendantRectToMyCoords(nextFocused, tempRect);
            scrollHorizontal(horizontalScrollDeltaFor(tempRect));
            scrollVertical(verticalScrollDeltaFor(tempRect));
            nextFocused.requestFocus(direction);
        }

        // If the old focus holder has scrolled out of both ranges, focus moves to this view
        // itself. FOCUS_BEFORE_DESCENDANTS is set briefly so that requestFocus is not passed on to
        // a child, and the saved setting is put back afterward.
        if (currentFocused != null && currentFocused.isFocused() && isViewOffscreen(currentFocused)) {
            int descendantFocusability = getDescendantFocusability();  // save
            setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            requestFocus();
            setDescendantFocusability(descendantFocusability);  // restore
        }
        return true;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Used for the scroll bars: the child's right edge, or the view width when there is no
        // child.
        return getChildCount() == 0 ? getWidth() : getChildAt(0).getRight();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int oldX = scrollOffsetX;
            int oldY = scrollOffsetY;
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (getChildCount() > 0) {
                View child = getChildAt(0);

                scrollOffsetX = clampHorizontalScroll(x, getWidth(), child);
                scrollOffsetY = clampVerticalScroll(y, getHeight(), child);
            } else {
                scrollOffsetX = x;
                scrollOffsetY = y;
                super.scrollTo(scrollOffsetX, scrollOffsetY);
            }

            if (oldX != scrollOffsetX || oldY != scrollOffsetY) {
                super.scrollTo(scrollOffsetX, scrollOffsetY);
                onScrollChanged(scrollOffsetX, scrollOffsetY, oldX, oldY);
            }

            postInvalidate();  // So we draw again

            notifyScrollListeners();
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        // The child's bottom edge, or the view height when there is no child.
        return getChildCount() == 0 ? getHeight() : getChildAt(0).getBottom();
    }

    /**
     * Scrolls to an x coordinate.
     * @param scrollX The x coordinate to scroll to
     */
    public void scrollToX(int scrollX) {
        // Keeps the tracked y and passes through scrollTo, so x is clamped.
        scrollTo(scrollX, scrollOffsetY);
    }

    /**
     * Flings on both axes from the tracked offsets. x runs from the child's left minus extentLeft
     * to the child's right minus the width plus extentRight, and y runs from contentTop minus
     * extentTop to the child's bottom minus the height plus extentBottom. For example, a child
     * right edge of 2000, width 500 and extentRight 0 give a largest x of 1500. A child must be
     * present.
     */
    public void flingDiagonal(int velocityX, int velocityY) {
        boolean movingRight = (velocityX > 0);
        View firstChild = getChildAt(0);
        int childRight = firstChild.getRight();
        int childBottom = firstChild.getBottom();
        int maxScrollX = childRight - getWidth() + extentRight;
        int maxScrollY = childBottom - getHeight() + extentBottom;
        int minScrollY = contentTop - extentTop;
        int minScrollX = firstChild.getLeft() - extentLeft;
        scroller.fling(scrollOffsetX, scrollOffsetY, velocityX, velocityY,
                minScrollX, maxScrollX,
                minScrollY, maxScrollY);
        // Focus is chosen for the place where the fling will stop, using getFinalX, and the
        // horizontal direction is passed to requestFocus as FOCUS_DOWN or FOCUS_UP.
        View newFocused = findBestFocusX(movingRight, scroller.getFinalX(), findFocus());
        if (newFocused == null) {
            newFocused = this;
        }
        if (newFocused != findFocus()) {
            if (newFocused.requestFocus(movingRight ? View.FOCUS_DOWN : View.FOCUS_UP)) {
                ignoreFocusChange = true;
                ignoreFocusChange = false;
            }
        }

        // The same choice is repeated along y using the fling's final y.
        boolean movingDown = (velocityY > 0);
        newFocused = findBestFocusY(movingDown, scroller.getFinalY(), findFocus());
        if (newFocused == null) {
            newFocused = this;
        }
        if (newFocused != findFocus()) {
            if (newFocused.requestFocus(movingDown ? View.FOCUS_DOWN : View.FOCUS_UP)) {
                ignoreFocusChange = true;
                ignoreFocusChange = false;
            }
        }

        // The redraw starts the computeScroll loop that carries out the fling.
        invalidate();

        notifyScrollListeners();
    }

    /**
     * Like isHorizontallyScrollable, but it compares the scaled child height with the view height
     * minus vertical padding and the top and bottom extents.
     */
    protected boolean isVerticallyScrollable() {

        if (!scrollingEnabled) {
            return false;
        }

        View child = getChildAt(0);
        if (child == null) {
            return false;
        }
        int childHeight = child.getHeight();
        int scaledHeight = (int) (childHeight * child.getScaleY());
        int availableToScroll = getHeight() - getPaddingTop() - getPaddingBottom() - extentTop - extentBottom;
        return availableToScroll < scaledHeight;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Children and the framework handle the key first, and only keys left unhandled reach
        // handleKeyEvent.
        return super.dispatchKeyEvent(event) || handleKeyEvent(event);
    }

    /**
     * Scrolls to a y coordinate.
     * @param scrollY The y coordinate to scroll to
     */
    public void scrollToY(int scrollY) {
        // Keeps the tracked x and passes through scrollTo, so y is clamped.
        scrollTo(scrollOffsetX, scrollY);
    }

    boolean isDraggingEnabled() {
        return draggingEnabled;
    }

    protected float getMinZoomScale() {
        return minZoomScale;
    }

    /**
     * Flings along x only, with zero vertical velocity. x is bounded by the child's left minus
     * extentLeft and its right minus the width plus extentRight. A child must be present.
     */
    public void flingHorizontal(int velocityX) {
        View firstChild = getChildAt(0);
        int childRight = firstChild.getRight();
        int maxScrollX = childRight - getWidth() + extentRight;
        int minScrollX = firstChild.getLeft() - extentLeft;
        scroller.fling(scrollOffsetX, scrollOffsetY, velocityX, 0,
                minScrollX, maxScrollX,
                contentTop, Integer.MAX_VALUE);

        boolean movingRight = (velocityX > 0);
        View newFocused = findBestFocusX(movingRight, scroller.getFinalX(), findFocus());

        if (newFocused == null) {
            newFocused = this;
        }

        if (newFocused != findFocus()) {
            if (newFocused.requestFocus(movingRight ? View.FOCUS_DOWN : View.FOCUS_UP)) {
                ignoreFocusChange = true;
                ignoreFocusChange = false;
            }
        }
        invalidate();

        notifyScrollListeners();
    }

    protected float getMaxZoomScale() {
        return maxZoomScale;
    }

    /**
     * Flings along y only, with zero horizontal velocity. y is bounded by contentTop minus
     * extentTop and the child's bottom minus the height plus extentBottom. A child must be
     * present.
     */
    public void flingVertical(int velocityY) {
        View firstChild = getChildAt(0);
        int childBottom = firstChild.getBottom();
        int minScrollY = contentTop - extentTop;
        int maxScrollY = childBottom - getHeight() + extentBottom;

        scroller.fling(scrollOffsetX, scrollOffsetY, 0, velocityY,
                contentLeft, Integer.MAX_VALUE,
                minScrollY, maxScrollY);

        boolean movingDown = (velocityY > 0);
        View newFocused = findBestFocusY(movingDown, scroller.getFinalY(), findFocus());

        if (newFocused == null) {
            newFocused = this;
        }

        if (newFocused != findFocus()) {
            if (newFocused.requestFocus(movingDown ? View.FOCUS_DOWN : View.FOCUS_UP)) {
                ignoreFocusChange = true;
                ignoreFocusChange = false;
            }
        }

        invalidate();

        notifyScrollListeners();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        if (getChildCount() == 0) {
            return 0.0f;
        }
        final int verticalFadingEdgeLength = getVerticalFadingEdgeLength();
        final int bottomEdge = getHeight();
        final int span = getChildAt(0).getBottom() - scrollOffsetY - bottomEdge;
        return span < verticalFadingEdgeLength ? ((float) span / verticalFadingEdgeLength) : 1.0f;
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        if (getChildCount() == 0) {
            return 0.0f;
        }
        final int horizontalFadingEdgeLength = getHorizontalFadingEdgeLength();
        final int xOff = scrollOffsetX;
        return xOff < horizontalFadingEdgeLength ? ((float) xOff / horizontalFadingEdgeLength) : 1.0f;
    }

    /**
     * Half the view's width, truncated. For example, a width of 401 gives 200. Used as the step
     * size in scrollToNextFocus.
     */
    public int getMaxScrollAmountX() {
        return (int) (0.5f * (getRight() - getLeft()));
    }

    /**
     * Half the view's height, truncated.
     */
    public int getMaxScrollAmountY() {
        return (int) (0.5f * (getBottom() - getTop()));
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        if (getChildCount() == 0) {
            return 0.0f;
        }
        final int horizontalFadingEdgeLength = getHorizontalFadingEdgeLength();
        final int rightEdge = getWidth();
        final int span = getChildAt(0).getRight() - scrollOffsetX - rightEdge;
        return span < horizontalFadingEdgeLength ? ((float) span / horizontalFadingEdgeLength) : 1.0f;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        if (getChildCount() == 0) {
            return 0.0f;
        }
        final int verticalFadingEdgeLength = getVerticalFadingEdgeLength();
        final int yOff = scrollOffsetY;
        return yOff < verticalFadingEdgeLength ? ((float) yOff / verticalFadingEdgeLength) : 1.0f;
    }

    protected float getZoomScale() {
        return zoomScale;
    }

    /**
     * Starts at zero, so the union of the children's frames always includes the origin. With a
     * single child at 0, 0, the bounds equal the child's frame. ScaleListener calls it before
     * re-clamping and again when a pinch ends.
     */
    void updateContentBounds() {
        contentLeft = contentTop = 0;
        contentRight = contentBottom = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            contentLeft = Math.min(contentLeft, child.getLeft());
            contentTop = Math.min(contentTop, child.getTop());
            contentRight = Math.max(contentRight, child.getRight());
            contentBottom = Math.max(contentBottom, child.getBottom());
        }
    }

    /**
     * Both specs are UNSPECIFIED, so the child takes its full desired size and may grow beyond
     * this view on either axis. Padding is ignored here.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec,
                                int parentHeightMeasureSpec) {
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Margins are passed only as the size hint of UNSPECIFIED specs, so the child still chooses
     * its own width and height freely.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
                                           int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin,
                        MeasureSpec.UNSPECIFIED);
        final int childHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin,
                        MeasureSpec.UNSPECIFIED);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!shouldHandleTouch(ev)) {
            return false;
        }
        final int action = ev.getAction();
        // Once a drag has started, every move is taken at once without recomputing slop.
        if ((action == MotionEvent.ACTION_MOVE) && (draggingX || draggingY)) {
            return true;
        }
        // The drag flag for an axis that cannot scroll is cleared before the event is looked at.
        if (!isHorizontallyScrollable()) {
            draggingX = false;
        }
        if (!isVerticallyScrollable()) {
            draggingY = false;
        }
        // With no axis to scroll and no zoom range, events are never taken from the child.
        if (!isVerticallyScrollable() && !isHorizontallyScrollable() && !canZoom()) {
            return false;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                int touchSlop = Math.abs(ViewConfiguration.get(getContext()).getScaledTouchSlop());
                int difX = (int) Math.abs(x - touchDownX);
                if (difX > touchSlop) {
                    draggingX = isDraggingEnabled();
                }
                int difY = (int) Math.abs(y - touchDownY);
                if (difY > touchSlop) {
                    draggingY = isDraggingEnabled();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                // A touch-down during a running animation counts as a drag, so the gesture comes
                // here and onTouchEvent can stop the animation.
                draggingX = !scroller.isFinished();
                draggingY = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                draggingX = draggingY = false;
                break;
        }
        return draggingX || draggingY;
    }

    /**
     * Clears layoutRequested and scrolls to any focus that was deferred while the layout was
     * pending. It then reapplies the tracked offsets through scrollTo, so they are clamped against
     * the new child size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        layoutRequested = false;

        if (pendingFocusView != null && isDescendantOf(pendingFocusView, this)) {
            scrollToChild(pendingFocusView);
        }

        pendingFocusView = null;

        scrollTo(scrollOffsetX, scrollOffsetY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!(fillViewportX || fillViewportY)) {
            return;
        }
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED && widthMode == MeasureSpec.UNSPECIFIED) {
            return;
        }
        // A child must be present whenever either fill flag is set, as it is used here without a
        // null check.
        View child = getChildAt(0);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if ((child.getMeasuredWidth() < width) && (child.getMeasuredHeight() < height) &&
                (heightMode != MeasureSpec.UNSPECIFIED) && (widthMode != MeasureSpec.UNSPECIFIED) &&
                fillViewportX && fillViewportY) {
            child.measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(),
                            MeasureSpec.EXACTLY));
        } else if ((child.getMeasuredHeight() < height) && (heightMode != MeasureSpec.UNSPECIFIED) && fillViewportY) {
            // The other axis is measured from the child's own layout width and this view's spec.
            final FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight(), lp.width);
            final int childHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(),
                            MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        } else if ((child.getMeasuredWidth() < width) && (widthMode != MeasureSpec.UNSPECIFIED) && fillViewportX) {
            final FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int childWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
                            MeasureSpec.EXACTLY);
            final int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), lp.height);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        boolean result;
        if (direction == FOCUS_FORWARD) {
            direction = FOCUS_DOWN;
        } else if (direction == FOCUS_BACKWARD) {
            direction = FOCUS_UP;
        }
        final View nextFocus = previouslyFocusedRect == null ? FocusFinder.getInstance().findNextFocus(this, null, direction)
                : FocusFinder.getInstance().findNextFocusFromRect(this, previouslyFocusedRect, direction);
        if (nextFocus == null) {
            result = false;
        } else if (isViewOffscreen(nextFocus)) {
            result = false;
        } else {
            result = nextFocus.requestFocus(direction, previouslyFocusedRect);
        }
        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            if (l != oldl) {
                scrollListener.onHorizontalScroll(this, l);
            }
            if (t != oldt) {
                scrollListener.onVerticalScroll(this, t);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        View currentFocused = findFocus();
        if (null == currentFocused || this == currentFocused) {
            return;
        }
        int maxJumpWidth = getRight() - getLeft();
        if (isWithinHorizontalBounds(currentFocused, maxJumpWidth)) {
            currentFocused.getDrawingRect(tempRect);
            offsetDescendantRectToMyCoords(currentFocused, tempRect);
            int scrollDeltaX = horizontalScrollDeltaFor(tempRect);
            scrollHorizontal(scrollDeltaX);
        }
        int maxJumpHeight = getBottom() - getTop();
        if (isWithinVerticalBounds(currentFocused, maxJumpHeight)) {
            currentFocused.getDrawingRect(tempRect);
            offsetDescendantRectToMyCoords(currentFocused, tempRect);
            int scrollDeltaY = verticalScrollDeltaFor(tempRect);
            scrollVertical(scrollDeltaY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (super.onTouchEvent(ev)) {
            return true;
        }

        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleListener(this));
            setQuickScale(scaleDetector, false);
        }
        scaleDetector.onTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            this.touchDownX = x;
            this.touchDownY = y;
        }
        if (!isHorizontallyScrollable() && !isVerticallyScrollable()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The pointer count is recorded so that a later move can detect a finger being
                // added or lifted.
                pointerCount = ev.getPointerCount();
                if (!scroller.isFinished()) {
                    // Scroller wasn't finished, so it was animating, so we stop it.
                    scroller.abortAnimation();
                }
                // Reset the tracked movement
                velocityTracker.clear();
                break;

            case MotionEvent.ACTION_MOVE:
                // Track the velocity.
                velocityTracker.computeCurrentVelocity(1000);
                // A change in finger count only moves the reference point, which avoids a jump
                // when the average position of the fingers shifts.
                boolean pointerChanged = false;
                if (this.pointerCount != ev.getPointerCount()) {
                    this.pointerCount = ev.getPointerCount();
                    pointerChanged = true;
                }
                if (pointerChanged) {
                    // The pointer count changed: take the current position as reference so this event does not drag.
                    touchDownX = x;
                    touchDownY = y;
                    return true;
                }

                // A positive delta means the finger moved left or up, so the content scrolls
                // toward larger offsets. The reference point is reset on each move.
                int deltaX = (int) (touchDownX - x);
                touchDownX = x;

                int deltaY = (int) (touchDownY - y);
                touchDownY = y;
                int currentLimit;

                // Moving toward smaller x, the step is limited by the room given by the child's
                // width, the view width, the offset and extentLeft. For example, a child of 1000
                // in a view of 400 at offset 0 leaves 600, so a delta of -50 scrolls by -50.
                // scrollTo clamps the result again.
                if (deltaX < 0) {
                    currentLimit = (getChildAt(0).getWidth()) - getWidth() + scrollOffsetX + extentLeft;
                    if (currentLimit > 0) {
                        int delta = Math.max(-currentLimit, deltaX);
                        scrollBy(delta, 0);
                    }
                } else if (deltaX > 0) {
                    // The room to the right is the child's right edge minus the offset, minus the
                    // inner right edge, plus extentRight. For example, 1000 - 550 - 400 + 0 gives
                    // 50, so a delta of 80 scrolls by only 50.
                    final int rightEdge = getWidth() - getPaddingRight();
                    final int availableToScroll = getChildAt(0).getRight() - scrollOffsetX - rightEdge + extentRight;
                    if (availableToScroll > 0) {
                        scrollBy(Math.min(availableToScroll, deltaX), 0);
                    }
                }

                // Vertical dragging uses the same limits with heights, extentTop and extentBottom.
                if (deltaY < 0) {
                    currentLimit = getChildAt(0).getHeight() - getHeight() + scrollOffsetY + extentTop;
                    if (currentLimit > 0) {
                        int delta = Math.max(-currentLimit, deltaY);
                        scrollBy(0, delta);
                    }
                } else if (deltaY > 0) {
                    final int bottomEdge = getHeight() - getPaddingBottom();
                    final int availableToScroll = getChildAt(0).getBottom() - scrollOffsetY - bottomEdge + extentBottom;
                    if (availableToScroll > 0) {
                        scrollBy(0, Math.min(availableToScroll, deltaY));
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                pointerCount = ev.getPointerCount() - 1; // -1 because ACTION_UP = lifting an actual finger
                // These are the pixels-per-second velocities last computed on a move event.
                int initialVelocityX = (int) velocityTracker.getXVelocity();
                int initialVelocityY = (int) velocityTracker.getYVelocity();
                // If both axes pass the minimum fling velocity the fling is diagonal, and
                // otherwise it runs along the one axis that passes. Velocities are negated to turn
                // finger motion into scroll motion, and halved. For example, a leftward flick of
                // -3000 px/s calls flingHorizontal(1500).
                if ((Math.abs(initialVelocityX) > ViewConfiguration.getMinimumFlingVelocity())
                        && getChildCount() > 0
                        && (Math.abs(initialVelocityY) > ViewConfiguration.getMinimumFlingVelocity())) {
                    flingDiagonal(-initialVelocityX / 2, -initialVelocityY / 2);
                } else if ((Math.abs(initialVelocityX) > ViewConfiguration.getMinimumFlingVelocity())
                        && getChildCount() > 0) {
                    flingHorizontal(-initialVelocityX / 2);
                } else if ((Math.abs(initialVelocityY) > ViewConfiguration.getMinimumFlingVelocity())
                        && getChildCount() > 0) {
                    flingVertical(-initialVelocityY / 2);
                }

                // The tracker is released so the next gesture obtains a fresh one.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // Every event that gets this far is consumed.
        return true;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        if (!ignoreFocusChange) {
            if (!layoutRequested) {
                scrollToChild(focused);
            } else {
                pendingFocusView = focused;
            }
        }

        super.requestChildFocus(child, focused);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        rectangle.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
        return scrollRectIntoView(rectangle, immediate);
    }

    @Override
    public void requestLayout() {
        layoutRequested = true;

        super.requestLayout();
    }

    @Override
    public void scrollTo(int x, int y) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            int clampedX = x;
            int clampedY = y;

            clampedX = clampHorizontalScroll(clampedX, getWidth(), child);
            clampedY = clampVerticalScroll(clampedY, getHeight(), child);

            if (clampedX != scrollOffsetX || clampedY != scrollOffsetY) {
                super.scrollTo(clampedX, clampedY);

                scrollOffsetX = clampedX;
                scrollOffsetY = clampedY;
            }
        }

        notifyScrollListeners();
    }

    /**
     * Enable or disable dragging.
     * @param enabled Whether or not dragging should be enabled.
     */
    public void setDraggingEnabled(boolean enabled) {
        draggingEnabled = enabled;
    }

    /**
     * Enable or disable clamping, which restricts scrolling to the size of the content.
     * @param enabled True to enable, false to disable.
     */
    public void setEnableClamping(boolean enabled) {
        this.clampingEnabled = enabled;
    }

    /**
     * Only a real change triggers a new layout.
     */
    public void setFillViewportX(boolean fillViewport) {
        if (fillViewport != fillViewportX) {
            fillViewportX = fillViewport;
            requestLayout();
        }
    }

    /**
     * Only a real change triggers a new layout.
     */
    public void setFillViewportY(boolean fillViewport) {
        if (fillViewport != fillViewportY) {
            fillViewportY = fillViewport;
            requestLayout();
        }
    }

    public void setSmoothScrollingEnabled(boolean enabled) {
        smoothScrollingEnabled = enabled;
    }

    protected void setZoomScale(float scale) {
        zoomScale = scale;
    }

    /**
     * An inner class, so it reads and writes the outer view's zoomScale and zoomCallback directly.
     * scrollView is that same view, passed in on creation.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public FullScrollView scrollView;

        public ScaleListener(FullScrollView v) {
            super();

            scrollView = v;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale from each event multiplies the running scale, which is then kept within
            // the minimum and maximum. For example, 1.5 times 1.2 gives 1.8, and 1.8 times 1.5
            // gives 2.7, which is capped at 2.0 when the maximum is 2.
            zoomScale = zoomScale * detector.getScaleFactor();

            // Don't let the object get too small or too large.
            zoomScale = Math.max(getMinZoomScale(), Math.min(zoomScale, getMaxZoomScale()));

            // zoomScale is not applied to the child here. The offsets are clamped to the range 0
            // to the child's current scaled size minus the view size, and a child smaller than the
            // view gives 0. For example, a scaled width of 1200, a view width of 400 and an offset
            // of 900 give 800.
            View child = getChildAt(0);
            int childW = (int) (child.getWidth() * child.getScaleX());
            int childH = (int) (child.getHeight() * child.getScaleY());
            int w = scrollView.getWidth();
            int h = scrollView.getHeight();
            int clampedX = Math.max(0, Math.min(scrollView.scrollOffsetX, (childW - w)));
            int clampedY = Math.max(0, Math.min(scrollView.scrollOffsetY, (childH - h)));

            // The bounds are refreshed before scrollTo so that its clamp uses them.
            scrollView.updateContentBounds();

            scrollView.scrollTo(clampedX, clampedY);

            if (zoomCallback != null) {
                zoomCallback.onScaleChanged(scrollView, zoomScale);
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            if (zoomCallback != null) {
                zoomScale = zoomCallback.getScaleFactorForZooming();
                zoomCallback.onScrollStarted(scrollView);
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (zoomCallback != null) {
                zoomCallback.onScaleEnded(scrollView, zoomScale);
            }

            scrollView.updateContentBounds();
        }

    }
}
