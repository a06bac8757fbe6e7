package com.valroro.wordprocessor;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.DocumentPoint;
import com.valroro.iphone.ScreenSize;

import java.util.Set;

/**
 * The text-editing scroll view: it holds the page views of a laid-out document in its page
 * container and keeps the view state the word processor, the presentation text frames and the
 * notes read and change (scale, menu and cursor state, markup). Inflated from
 * o2__document_textview; DocumentScrollView is the unpaginated variant.
 *
 * Only the part that does not need the document layout (DocumentLayoutManager, CoreTextPageView)
 * or the scrolling base (iphone.FullScrollView, which this class extends once it builds) is here.
 */
public class CoreTextScrollView extends FrameLayout {

    /** Settings of the hosting view (wrap to screen width, paragraph marks, author name). */
    public ScrollableDocument documentHost = null;

    /** The settings the layout reads; DocumentScrollView is its own. */
    protected ScrollableDocument displaySettings = null;

    /** Area of the app the document is shown in, in pixels. */
    public RectF visibleArea = null;

    /** Number of pages laid out. */
    public int pageCount = 0;

    /** Indexes of the page elements that are not drawn; null draws them all. */
    public Set<Integer> hiddenElements = null;

    /** The child that holds the page views. */
    protected ViewGroup pageContainer;

    /** Size of all page views together, in pixels. */
    protected ScreenSize contentSize = ScreenSize.make(0, 0);

    private static boolean renderingSnapshot = false;
    private static boolean layoutSuspended = false;

    // Pixels per inch; a text unit (point) is 1/72 of it.
    private float pixelsPerLogicalUnit = 1;
    private boolean menuShown = false;
    private boolean cursorVisible = false;
    private boolean markupVisible = false;
    private boolean drawParagraphMarks = false;
    private boolean keepKeyboard = false;
    private boolean layoutDirty = false;
    private int currentPage = 0;
    private int firstVisiblePage = 0;
    // Pages are drawn with a drop shadow (off while the text wraps to the screen width).
    private boolean pageShadow = true;
    // Where a frame was last touched, in content pixels (scroll offset included).
    private BubblePosition touchPoint = null;

    public CoreTextScrollView(Context context) {
        super(context);
        init(context);
    }

    public CoreTextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoreTextScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        pageContainer = new FrameLayout(context);
        addView(pageContainer);
    }

    /** True while pages are drawn into a snapshot bitmap instead of the screen. */
    public static boolean isRenderingSnapshot() {
        return renderingSnapshot;
    }

    /** True while layout is held back, so text is not measured. */
    public static boolean isLayoutSuspended() {
        return layoutSuspended;
    }

    ViewGroup getPageContainer() {
        return pageContainer;
    }

    /** Number of page views in the page container. */
    protected int getPageViewCount() {
        return pageContainer.getChildCount();
    }

    /** Redraws this view and every page view in the page container. */
    public void refreshDisplay() {
        for (int i = 0, count = pageContainer.getChildCount(); i < count; i++) {
            pageContainer.getChildAt(i).invalidate();
        }
        invalidate();
    }

    /** Called before the document is laid out. */
    protected void beginLayout() {
    }

    /** Called after the document is laid out. */
    protected void endLayout() {
    }

    /** Scrolling started or stopped, or its lock changed. */
    protected void onScrollStateChanged(boolean lock, boolean userScrolling, boolean isScrollLocked, float pixelsPerMillisecondX) {
    }

    public float getPixelsPerLogicalUnit_() {
        return pixelsPerLogicalUnit;
    }

    public void setPixelsPerLogicalUnit_(float ppi) {
        pixelsPerLogicalUnit = ppi;
    }

    /** Text units (points) to pixels at the current scale. For example, 72 at 144 ppi gives 144. */
    public float scaleByZoom(float points) {
        return points * pixelsPerLogicalUnit / 72;
    }

    /** Inches to pixels at the current scale. */
    public double scaleToPixels(double inches) {
        return inches * pixelsPerLogicalUnit;
    }

    /** Pixels to inches at the current scale. */
    public double scaleFromPixels(double pixels) {
        return pixels / pixelsPerLogicalUnit;
    }

    /** Pixels to inches at the current scale, as the zoom of a view that many pixels wide. */
    public double unscaleFromPixels(double pixels) {
        return scaleFromPixels(pixels);
    }

    public void setMenuShown(boolean shown) {
        menuShown = shown;
    }

    /** The bubble menu is no longer shown. */
    public void resetMenuState() {
        menuShown = false;
    }

    public void setCursorVisible(boolean visible) {
        cursorVisible = visible;
        invalidate();
    }

    public boolean isCursorActive() {
        return cursorVisible;
    }

    public void setMarkupVisible(boolean visible) {
        markupVisible = visible;
        invalidate();
    }

    public boolean isMarkupVisible() {
        return markupVisible;
    }

    /** Tracked changes show change bars while markup is visible. */
    public boolean showsChangeBars() {
        return markupVisible;
    }

    /** Comments show while markup is visible. */
    public boolean showsComments() {
        return markupVisible;
    }

    public boolean showsDebugInfo() {
        return false;
    }

    public void setDrawParagraphMarks(boolean show) {
        drawParagraphMarks = show;
        invalidate();
    }

    /** Paragraph marks and other invisible characters are drawn. */
    public boolean showsInvisibles() {
        return drawParagraphMarks;
    }

    /** The text wraps to the screen width instead of the page width. */
    public boolean isWrapping() {
        return documentHost != null && documentHost.getDocumentWrapToScreenWidth();
    }

    /** Keep the soft keyboard up when the view loses edit focus. */
    public void setKeepKeyboard(boolean keep) {
        keepKeyboard = keep;
    }

    public void setLayoutDirty(boolean dirty) {
        layoutDirty = dirty;
    }

    /** The page shown now, counted from 0. */
    public void setPage(int page) {
        currentPage = page;
    }

    /** The first page that is shown (1 when the first page only starts a section). */
    public void setFirstVisiblePage(int page) {
        firstVisiblePage = page;
    }

    public void setPageShadow(boolean shadow) {
        pageShadow = shadow;
        refreshDisplay();
    }

    public boolean hasPageShadow() {
        return pageShadow;
    }

    /** The point where a frame was last touched, in content pixels. */
    public void setTouchPoint(BubblePosition point) {
        touchPoint = point;
    }

    public BubblePosition getTouchPoint() {
        return touchPoint;
    }

    /**
     * A point in text units (points) to pixels at the current scale, from the same origin. For
     * example, (72, 36) at 144 ppi gives (144, 72).
     */
    public BubblePosition toViewPoint(DocumentPoint point) {
        return new BubblePosition(scaleByZoom(point.x), scaleByZoom(point.y));
    }

    /**
     * Rotation of this view on screen in degrees: its own rotation plus that of every view it is
     * inside.
     */
    public float getAccumulatedRotation() {
        float rotation = 0;
        for (ViewParent view = this; view instanceof View; view = view.getParent()) {
            rotation += ((View) view).getRotation();
        }
        return rotation;
    }

    /** The top and bottom of this view in window coordinates, as {top, bottom}. */
    public int[] getScrollViewAbsoluteTopandBottom() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return new int[] {location[1], location[1] + getHeight()};
    }
}
