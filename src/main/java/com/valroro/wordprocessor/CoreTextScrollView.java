package com.valroro.wordprocessor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.valroro.datetime.Constants;
import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.o2.events.SelectionEvent;
import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.DocumentPoint;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.FullScrollView;
import com.valroro.iphone.LayoutPoint;
import com.valroro.iphone.ScreenSize;
import com.valroro.o2.api.R;
import com.valroro.notes.DocumentCallbacks;
import com.valroro.notes.ShapeFrameView;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.AnchoredObject;
import com.valroro.o2.formula.CharacterProperties;
import com.valroro.o2.formula.CharacterProps;
import com.valroro.o2.formula.DataCell;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.NumberingEnums;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.o2.formula.SectionPage;
import com.valroro.o2.formula.TextCursor;
import com.valroro.o2.formula.TextEnums;
import com.valroro.o2.formula.TextRange;
import com.valroro.o2.formula.TextRevision;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableString;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Set;

/**
 * The text-editing scroll view: it holds the page views of a laid-out document in its page
 * container and keeps the view state the word processor, the presentation text frames and the
 * notes read and change (scale, menu and cursor state, markup). Inflated from
 * o2__document_textview; DocumentScrollView is the unpaginated variant.
 *
 * The page views are made as the pages are laid out; page i lies below page i - 1 with a gap of
 * PAGE_GAP pixels. Edits go to the document of documentModel at its selection.
 */
public class CoreTextScrollView extends FullScrollView implements Editable, BusListener {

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

    /** Gap between two pages, in pixels. */
    static final int PAGE_GAP = 20;

    /** The layout of the document shown; null until a document is loaded. */
    public DocumentLayoutManager documentModel = null;

    /** The page views by page index; an entry is null until that page is shown. */
    public CoreTextPageView[] pageViews = new CoreTextPageView[0];

    /** Told of edits, selection and scroll changes (the word processor view). */
    public EditorListener editorListener = null;

    /** Hosting view services (input method, menus, breaks). */
    public ViewCallbacks viewCallbacks = null;

    /** The table the cursor is in, and the table under the pointer; drawn with their handles. */
    public LayoutElement focusedTable = null;
    public LayoutElement hoveredTable = null;

    /** The selection is a block (column) selection rather than a run of text. */
    public boolean blockSelection = false;

    /** Host queries (read-only mode, features); null for a stand-alone view. */
    protected DocumentCallbacks notesInterface = null;

    /** The page a single-page variant lays its text into. */
    protected PageLayout pageLayout = null;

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
    // The frame whose text is being edited.
    private ShapeFrameView editingFrame = null;
    // Nesting depth of batch edits from the input method; the layout refreshes when it ends.
    private int batchEditDepth = 0;
    // Text the input method is composing, from composingStart; -1 when it composes nothing.
    private int composingStart = -1;
    private int composingLength = 0;
    private boolean trackChangesPaneVisible = false;
    private TrackedChange selectedTrackChange = null;
    // The inline shape (a picture in the line of text) selected now, and the anchored object last
    // made inline, which is selected once the page is laid out again.
    private SectionMarker selectedTrack = null;
    private AnchoredObject inlineObject = null;
    private boolean draggingSelection = false;
    private boolean draggingSelectionEnd = false;
    private DocumentPoint dragAnchor = null;
    // The blinking caret and its insertion handle.
    private CursorController cursorController;
    // The range highlighted by find, and whether the caret alone is highlighted.
    private TextRange highlightRange = null;
    private boolean findHighlight = false;
    private boolean caretHighlight = false;
    private boolean selectionMode = false;
    private int selectionModeType = 0;
    // The zoom the view had before fitToWidth or resetZoom changed it.
    private float savedZoomScale = 1;
    private boolean layoutPending = false;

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
        cursorController = new CursorController(this, context);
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

    /** Redraws this view and every page view in the page container, laid out again first when the layout is dirty. */
    public void refreshDisplay() {
        if (layoutDirty) {
            relayoutPages();
            return;
        }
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

    /** The scale in pixels per inch; the page views are placed again at it. */
    public void setPixelsPerLogicalUnit_(float ppi) {
        pixelsPerLogicalUnit = ppi;
        layoutPageContainer();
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

    /** Revisions are laid out in the text while markup is visible (DocumentLayoutManager.isShowRevisions). */
    public void applyTrackingView() {
        if (documentModel != null) {
            documentModel.setShowRevisions(markupVisible);
            refreshLayout();
        }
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

    /** The layout of the document shown; null until a document is loaded. */
    public DocumentLayoutManager getDocumentModel() {
        return documentModel;
    }

    /**
     * Lays out document for this view: the layout is made at the view width in inches, and the
     * page views are made again for its pages.
     */
    void loadDocument(DocumentEditor2 document) {
        releasePages();
        documentModel = new DocumentLayoutManager(document, (float) scaleFromPixels(getWidth()), displaySettings);
        documentModel.setEditable(!isReadOnlyMode());
        relayoutPages();
    }

    /** Shows document, laid out anew. */
    public void setDocument(DocumentEditor2 document) {
        loadDocument(document);
    }

    /** The host (the word processor view) supplies the display settings of the layout. */
    public void setScrollContainer(ScrollableDocument host) {
        documentHost = host;
        displaySettings = host;
    }

    /** The host only lets the user navigate. */
    protected boolean isReadOnlyMode() {
        return notesInterface != null && notesInterface.isReadOnly();
    }

    /** A document is loaded and the host lets it be edited. */
    public boolean isEditable() {
        return documentModel != null && documentModel.editable && !isReadOnlyMode();
    }

    /** Makes the view the one that takes the keyboard input. */
    public void requestEditFocus() {
        setFocusableInTouchMode(true);
        requestFocus();
    }

    // ---- pages

    /** The view of page index, made (and placed) the first time it is asked for. */
    public CoreTextPageView getPageView(int index) {
        if (documentModel == null || index < 0) {
            return null;
        }
        if (index >= pageViews.length) {
            CoreTextPageView[] views = new CoreTextPageView[index + 1];
            System.arraycopy(pageViews, 0, views, 0, pageViews.length);
            pageViews = views;
        }
        CoreTextPageView view = pageViews[index];
        if (view == null) {
            PageLayout page = documentModel.getPage(index);
            if (page == null) {
                return null;
            }
            view = new CoreTextPageView(getContext(), this);
            view.setPageInfo(page);
            view.setPageShadow(pageShadow);
            pageViews[index] = view;
            addPageView(view);
            updatePageFrame(view);
        }
        return view;
    }

    /** The view of page. */
    public CoreTextPageView getPageView(PageLayout page) {
        return page == null ? null : getPageView(page.index);
    }

    /** The view of the page with the cursor (the current page of the layout). */
    public CoreTextPageView getActivePageView() {
        if (documentModel == null) {
            return null;
        }
        PageLayout page = documentModel.currentPage;
        return getPageView(page != null ? page.index : currentPage);
    }

    protected void addPageView(CoreTextPageView pageView) {
        getPageContainer().addView(pageView);
    }

    /**
     * Places page at its top, centred across the widest page, and draws it at the view's scale. Its layout params
     * hold the same frame, so the page container's layout passes keep it there (and the container takes the pages'
     * size).
     */
    void updatePageFrame(CoreTextPageView page) {
        if (page.pageInfo != null) {
            float width = (float) scaleToPixels(page.pageInfo.getWidth());
            float left = (getContentWidth() - width) / 2;
            CopyableRect frame = CopyableRect.create(left, (float) getPageTop(page.pageInfo.index), width,
                    (float) scaleToPixels(page.pageInfo.getHeight()));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) frame.width(), (int) frame.height());
            params.setMargins((int) frame.left, (int) frame.top, 0, 0);
            page.setLayoutParams(params);
            page.setFrame(frame);
            page.setPixelsPerLogicalUnit_(pixelsPerLogicalUnit);
        }
    }

    /** Top of page index in pixels: the heights of the pages above and a gap after each. */
    public double getPageTop(int index) {
        double top = 0;
        for (int i = 0; i < index && documentModel != null && i < documentModel.getPageCount(); i++) {
            PageLayout page = documentModel.getPage(i, false);
            top += (page != null ? scaleToPixels(page.getHeight()) : 0) + PAGE_GAP;
        }
        return top;
    }

    /** The page at y pixels from the top of the first page; the last page below them all. */
    public int pageIndexAt(double y) {
        int count = documentModel == null ? 0 : documentModel.getPageCount();
        int index = 0;
        while (index < count - 1 && getPageTop(index + 1) <= y) {
            index++;
        }
        return index;
    }

    public int getPageIndexAtY(double y) {
        return pageIndexAt(y);
    }

    /** Width of the widest page in pixels. */
    public float getContentWidth() {
        float width = 0;
        for (int i = 0; documentModel != null && i < documentModel.getPageCount(); i++) {
            PageLayout page = documentModel.getPage(i, false);
            width = page != null ? Math.max(width, (float) scaleToPixels(page.getWidth())) : width;
        }
        return width;
    }

    /** Height of all pages and the gaps between them in pixels. */
    public double getContentHeight() {
        int count = documentModel == null ? 0 : documentModel.getPageCount();
        return count == 0 ? 0 : getPageTop(count) - PAGE_GAP;
    }

    /** Sizes the page container to the pages and places each page view. */
    public void layoutPageContainer() {
        contentSize = ScreenSize.make(getContentWidth(), (float) getContentHeight());
        for (CoreTextPageView view : pageViews) {
            if (view != null) {
                updatePageFrame(view);
            }
        }
        pageContainer.requestLayout();
    }

    /** The frame view of shape on any page that has a view, or null. */
    public ShapeFrameView findShape(EngineObject shape) {
        for (CoreTextPageView view : pageViews) {
            ShapeFrameView frame = view != null ? view.findFrameForShape(shape) : null;
            if (frame != null) {
                return frame;
            }
        }
        return null;
    }

    /** Removes every page view. */
    public void releasePages() {
        for (CoreTextPageView view : pageViews) {
            if (view != null) {
                view.releaseOffscreenBitmap();
            }
        }
        pageContainer.removeAllViews();
        pageViews = new CoreTextPageView[0];
    }

    /** Lays the document out from the first page and shows its pages again. */
    public void relayoutPages() {
        if (documentModel == null) {
            return;
        }
        beginLayout();
        releasePages();
        if (!documentModel.pages.isEmpty()) {
            documentModel.invalidatePagesFrom(documentModel.pages.get(0));
        }
        recalculatePageViews();
        endLayout();
        layoutDirty = false;
        refreshDisplay();
    }

    /**
     * Page views are made for the first page (laid out if it is not yet) and for every page laid
     * out since, and all are placed again.
     */
    public void recalculatePageViews() {
        if (documentModel == null) {
            return;
        }
        getPageView(0);
        pageCount = documentModel.getPageCount();
        for (int i = 1; i < pageCount; i++) {
            getPageView(i);
        }
        layoutPageContainer();
    }

    /** Lays out again after an edit and redraws. */
    public void refreshLayout() {
        if (documentModel != null) {
            documentModel.getDocument().flushLayout();
        }
        layoutPending = false;
        recalculatePageViews();
        refreshDisplay();
    }

    /** The layout is refreshed on the next frame, once for all the edits made before it. */
    public void refreshLayoutDeferred() {
        if (!layoutPending) {
            layoutPending = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (layoutPending) {
                        refreshLayout();
                    }
                }
            });
        }
    }

    /** Drops a deferred refresh. */
    public void cancelPendingUpdates() {
        layoutPending = false;
    }

    public void refreshAfterLayout() {
        recalculatePageViews();
        refreshSelectionHandles();
        refreshDisplay();
    }

    public void refreshAllPages() {
        refreshDisplay();
    }

    public void redrawPages() {
        refreshDisplay();
    }

    /** Line breaks changed (a width or a font): the pages are laid out again. */
    public void updateLineBreaks() {
        setLayoutDirty(true);
        refreshLayoutDeferred();
    }

    /** page was edited: the layout is marked dirty and the host told the document changed. */
    public void markModified(CoreTextPageView page) {
        layoutDirty = true;
        page.invalidate();
        if (editorListener != null) {
            editorListener.onDocumentChanged();
        }
    }

    /** Edits still held by the layout are written to the document. */
    public void flushEdits() {
        if (documentModel != null) {
            documentModel.getDocument().flushUpdates();
        }
    }

    public void updateAfterEdit() {
        flushEdits();
        refreshLayout();
        refreshSelectionHandles();
    }

    // ---- zoom and scroll

    @Override
    public float getZoomScale() {
        return zoomScale;
    }

    /** The scale at which the widest page fills the view width. */
    public float getFitScale() {
        float width = getContentWidth() / zoomScale;
        return width > 0 ? getWidth() / width : 1;
    }

    /** Zooms so the widest page fills the view width; resetZoom goes back. */
    public void fitToWidth() {
        savedZoomScale = zoomScale;
        setZoomScale(getFitScale());
        onZoomEnd();
    }

    public void resetZoom() {
        savedZoomScale = zoomScale;
        setZoomScale(1);
        onZoomEnd();
    }

    /** Back to the zoom before the last fitToWidth or resetZoom. */
    public void restoreZoom() {
        setZoomScale(savedZoomScale);
        onZoomEnd();
    }

    /** A zoom below the minimum is raised to it. */
    public void applyMinimumZoom() {
        if (zoomScale < minZoomScale) {
            setZoomScale(minZoomScale);
            onZoomEnd();
        }
    }

    /** The pinch ended: the pages are placed at the new scale. */
    public void onZoomEnd() {
        if (documentModel != null) {
            documentModel.setZoomScale(zoomScale);
        }
        layoutPageContainer();
        refreshDisplay();
    }

    public void endZoom() {
        onZoomEnd();
    }

    /** Scrolls so the top of page index is at the top of the view; returns that top. */
    public float scrollVertical(int index) {
        float top = (float) getPageTop(index);
        scrollToY((int) top);
        return top;
    }

    /** Scrolls so that the rectangle, in content pixels, is in view. */
    public void setViewBounds(ExtRectF bounds) {
        scrollTo((int) bounds.left, (int) bounds.top);
    }

    /** A point in text units to pixels in this view: the page position less the scroll. */
    public BubblePosition toViewCoordinates(DocumentPoint point) {
        BubblePosition position = toViewPoint(point);
        position.offset(-getScrollX(), -getScrollY());
        return position;
    }

    // ---- selection

    /** The selection is a range of text rather than a caret. */
    public boolean hasTextSelection() {
        return documentModel != null && !documentModel.getSelectionRange().isCollapsed();
    }

    /** Collapses the selection to its start; true when there was a selection. */
    public boolean clearSelection() {
        if (!hasTextSelection()) {
            return false;
        }
        documentModel.collapseSelectionToStart();
        refreshSelectionHandles();
        return true;
    }

    public void clearSelectionRange() {
        clearSelection();
    }

    /** A selection was cleared. */
    protected void onSelectionCleared() {
        resetMenuState();
    }

    /** Selects the text from start to end (document positions). */
    public void selectRange(int start, int end) {
        if (documentModel != null) {
            documentModel.setSelection(documentModel.getDocument().getRange(start, end));
            onSelectionChangedCallback();
        }
    }

    public void initSelection() {
        if (documentModel != null) {
            documentModel.moveCursorTo(documentModel.getDocument().getStartCursor());
        }
    }

    /** The host is told the selection changed and the handles follow it. */
    public void onSelectionChangedCallback() {
        refreshSelectionHandles();
        if (editorListener != null) {
            editorListener.onSelectionChanged(documentModel);
        }
    }

    public void refreshSelectionState() {
        if (viewCallbacks != null) {
            viewCallbacks.updateSelectionState();
        }
    }

    /**
     * The view subscribes this scroll view to SelectionEvent TEXT_SELECTION (posted when editing ends
     * with a range selected): the selection handles are redrawn for it.
     */
    @Override
    public void onEvent(Event<?> event) {
        if (event instanceof SelectionEvent
                && ((SelectionEvent) event).getSelectionMode() == SelectionEvent.SelectionMode.TEXT_SELECTION) {
            refreshSelectionHandles();
        }
    }

    /** The cursor and selection are redrawn on the page with the cursor. */
    public void refreshSelectionHandles() {
        CoreTextPageView page = getActivePageView();
        if (page != null) {
            page.invalidate();
        }
    }

    public void updateCursorHandles() {
        refreshSelectionHandles();
    }

    /** Moves the cursor to cursor and scrolls its page into view. */
    public void setCursorAndScrollToPosition(TextCursor cursor) {
        if (documentModel != null) {
            documentModel.moveCursorTo(cursor);
            scrollToSelection(documentModel.getSelectionRange(), true, false);
            onSelectionChangedCallback();
        }
    }

    /** Scrolls so the page with the start of range is shown. */
    public void scrollToSelection(TextRange range, boolean animated, boolean center) {
        if (documentModel == null || range == null) {
            return;
        }
        PageLayout page = documentModel.findPage(range.getStart(), false);
        if (page != null) {
            int top = (int) getPageTop(page.index);
            if (center) {
                top -= getHeight() / 2;
            }
            if (animated) {
                smoothScrollTo(getScrollX(), Math.max(0, top));
            } else {
                scrollToY(Math.max(0, top));
            }
        }
    }

    public void scrollToSelection(boolean animated, boolean center, boolean force, float margin) {
        scrollToSelection(documentModel == null ? null : documentModel.getSelectionRange(), animated, center);
    }

    public void scrollToSelection(boolean keepX, boolean animated, boolean center, boolean force, float margin) {
        scrollToSelection(animated, center, force, margin);
    }

    /** Shows range, found by a search, as the highlighted range. */
    public void ensureRangeVisible(TextRange range, boolean animated) {
        highlightRange = range;
        findHighlight = range != null;
        scrollToSelection(range, animated, true);
        refreshDisplay();
    }

    public TextRange getHighlightRange() {
        return highlightRange;
    }

    public boolean isFindHighlight() {
        return findHighlight;
    }

    public boolean isCaretHighlight() {
        return caretHighlight;
    }

    public void setSelectionMode(boolean enabled, int mode) {
        selectionMode = enabled;
        selectionModeType = mode;
        blockSelection = enabled && mode != 0;
    }

    public boolean isDraggingSelection() {
        return draggingSelection;
    }

    public boolean isDraggingSelectionEnd() {
        return draggingSelectionEnd;
    }

    /** Where the dragged edge of the selection is, in text units. */
    public DocumentPoint getDragAnchor() {
        return dragAnchor;
    }

    /**
     * In block selection mode (setSelectionMode) a touch drags an edge of the selection: its end
     * when the touch starts below the middle of the selection (isDraggingSelectionEnd), its start
     * otherwise. getDragAnchor follows the finger and the page views draw the dragged edge there
     * (CoreTextPageView.drawSelectionRects); lifting the finger moves that edge to the text
     * under it. Other touches (and those forwarded by the selection handles) scroll as before.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (blockSelection && hasTextSelection() || draggingSelection) {
            // Content pixels, and the same point in text units.
            float x = ev.getX() + getScrollX();
            float y = ev.getY() + getScrollY();
            DocumentPoint point = DocumentPoint.of(x / scaleByZoom(1), y / scaleByZoom(1));
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    ExtRectF bounds = getSelectionBounds();
                    draggingSelection = true;
                    draggingSelectionEnd = bounds == null || y > bounds.centerY();
                    dragAnchor = point;
                    refreshDisplay();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    dragAnchor = point;
                    refreshDisplay();
                    return true;
                case MotionEvent.ACTION_UP:
                    TextRange selection = documentModel.getSelectionRange();
                    int start = selection.getStart().getPosition();
                    int end = selection.getEnd().getPosition();
                    moveCursorTo(x, y);
                    int at = documentModel.getCursor().getPosition();
                    selectRange(Math.min(draggingSelectionEnd ? start : at, draggingSelectionEnd ? at : end),
                            Math.max(draggingSelectionEnd ? start : at, draggingSelectionEnd ? at : end));
                    // fall through: the drag ends
                case MotionEvent.ACTION_CANCEL:
                    draggingSelection = false;
                    draggingSelectionEnd = false;
                    dragAnchor = null;
                    refreshDisplay();
                    return true;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** Width of the caret in pixels: the thickness of the line the cursor view draws. */
    public float getCursorHandleWidth() {
        return getResources().getDimension(R.dimen.o2__selection_handle_stroke_thickness);
    }

    /** The caret stops blinking and is hidden (the view is no longer shown). */
    public void stopCursorBlink() {
        if (cursorController.isActive()) {
            cursorController.setActive(false);
        }
    }

    /** The paragraph with the cursor is right-to-left text. */
    public boolean isRightToLeftText() {
        return documentModel != null && documentModel.getCursor().getParagraph() != null
                && documentModel.getCursor().getParagraph().isRightToLeft();
    }

    public boolean isInsertionRightToLeft() {
        return isRightToLeftText();
    }

    // ---- text input

    /** The keyboard talks to the view through its input connection, whose Editable is this view. */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new CoreTextInputConnection(this, true);
    }

    /** Inserts text at the cursor, in place of the selection. */
    public void insertText(String text) {
        if (isEditable() && documentModel.insertText(text)) {
            refreshLayout();
        }
        refreshSelectionHandles();
    }

    public void insertTab() {
        insertText("\t");
    }

    /** Deletes the selection, or the character before the cursor. */
    public void deleteBackward() {
        if (isEditable() && documentModel.deleteBackward()) {
            refreshLayout();
        }
        refreshSelectionHandles();
    }

    public boolean beginBatchEdit() {
        batchEditDepth++;
        return true;
    }

    /** The outermost batch edit ended: the layout is refreshed once. */
    public boolean endBatchEdit() {
        if (batchEditDepth > 0 && --batchEditDepth == 0) {
            refreshLayout();
        }
        return batchEditDepth > 0;
    }

    /** text replaces the composing text (or the selection) and is no longer composed. */
    public boolean commitText(CharSequence text, int newCursorPosition) {
        replaceComposing(text);
        composingStart = -1;
        composingLength = 0;
        return true;
    }

    /** text replaces the composing text (or the selection) and stays composed. */
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        int start = replaceComposing(text);
        composingStart = start;
        composingLength = text.length();
        return true;
    }

    // The composing text, or the selection when none is composed, is replaced by text; returns
    // where it starts.
    private int replaceComposing(CharSequence text) {
        if (documentModel == null) {
            return 0;
        }
        if (composingStart >= 0) {
            documentModel.setSelection(documentModel.getDocument().getRange(composingStart, composingStart + composingLength));
        }
        int start = documentModel.getSelectionRange().getStart().getPosition();
        insertText(text.toString());
        return start;
    }

    public boolean setComposingRegion(int start, int end) {
        composingStart = Math.min(start, end);
        composingLength = Math.abs(end - start);
        return true;
    }

    public boolean finishComposingText() {
        composingStart = -1;
        composingLength = 0;
        return true;
    }

    /** Deletes before characters before the selection and after characters after it. */
    public boolean deleteSurroundingText(int before, int after) {
        if (!isEditable()) {
            return false;
        }
        TextRange selection = documentModel.getSelectionRange();
        int start = selection.getStart().getPosition();
        int end = selection.getEnd().getPosition();
        int length = documentModel.getDocument().getLength();
        if (after > 0) {
            documentModel.deleteRange(documentModel.getDocument().getRange(end, Math.min(length, end + after)));
        }
        if (before > 0) {
            documentModel.deleteRange(documentModel.getDocument().getRange(Math.max(0, start - before), start));
        }
        refreshLayout();
        return true;
    }

    public boolean setSelection(int start, int end) {
        selectRange(start, end);
        return true;
    }

    /** The selected text. */
    public CharSequence getSelectedText(int flags) {
        return documentModel == null ? null : documentModel.getText(documentModel.getSelectionRange());
    }

    /** Up to n characters after the selection. */
    public CharSequence getTextAfterCursor(int n, int flags) {
        if (documentModel == null) {
            return "";
        }
        int end = documentModel.getSelectionRange().getEnd().getPosition();
        int length = documentModel.getDocument().getLength();
        return documentModel.getText(documentModel.getDocument().getRange(end, Math.min(length, end + n)));
    }

    /** Up to n characters before the selection. */
    public CharSequence getTextBeforeCursor(int n, int flags) {
        if (documentModel == null) {
            return "";
        }
        int start = documentModel.getSelectionRange().getStart().getPosition();
        return documentModel.getText(documentModel.getDocument().getRange(Math.max(0, start - n), start));
    }

    // ---- breaks

    private void insertBreak(TextEnums.BreakType type) {
        if (isEditable()) {
            documentModel.getDocument().insertBreak(documentModel.getCursor(), type);
            refreshLayout();
        }
    }

    public void insertPageBreak() {
        insertBreak(TextEnums.BreakType._sbt_new_page);
    }

    public void insertColumnBreak() {
        insertBreak(TextEnums.BreakType._sbt_new_column);
    }

    public void insertNextPageSectionBreak() {
        insertBreak(TextEnums.BreakType._sbt_new_page);
    }

    public void insertContinuousSectionBreak() {
        insertBreak(TextEnums.BreakType._sbt_continuous);
    }

    // ---- character format

    // The range a format call applies to: the selection, or all the text when selectionOnly is
    // false.
    private TextRange formatRange(Boolean selectionOnly) {
        return selectionOnly == null || selectionOnly.booleanValue() ? documentModel.getSelectionRange()
                : documentModel.getDocument().getRange();
    }

    private void applyCharacterProps(CharacterProps props, Boolean selectionOnly) {
        if (documentModel != null) {
            documentModel.getDocument().applyRangeHeader(formatRange(selectionOnly), props);
            refreshLayout();
        }
    }

    public void setBold(boolean bold, Boolean selectionOnly) {
        CharacterProps props = new CharacterProps();
        props.setBoldFlag(bold);
        applyCharacterProps(props, selectionOnly);
    }

    public void setTextColour(int colour, Boolean selectionOnly) {
        CharacterProps props = new CharacterProps();
        props.setTextColor(colour);
        applyCharacterProps(props, selectionOnly);
    }

    public void setHighlightColour(int colour, Boolean selectionOnly) {
        CharacterProps props = new CharacterProps();
        props.setHighlight(colour);
        applyCharacterProps(props, selectionOnly);
    }

    public void setFontSize(float size, Boolean selectionOnly) {
        CharacterProps props = new CharacterProps();
        props.setFontSize(size, 1);
        applyCharacterProps(props, selectionOnly);
    }

    /** The format at the cursor, that typed text takes: the document's default where the text has none of its own. */
    public CharacterProps getInsertionCharStyle() {
        if (documentModel == null) {
            return null;
        }
        CharacterProps props = documentModel.getCursor().getCharacterPropsAtCursor();
        return props != null ? props : documentModel.getDocument().getStyleSheet().getDefaultCharStyle();
    }

    public CharacterProps getCurrentCharacterStyle() {
        return getInsertionCharStyle();
    }

    public CharacterProps getTableFormatting() {
        return getInsertionCharStyle();
    }

    public Constants.TriState getBoldState() {
        CharacterProps props = getInsertionCharStyle();
        BoolHolder bold = new BoolHolder();
        if (props == null || !props.fetchBold(bold)) {
            return Constants.TriState._invalid_bool;
        }
        return bold.get() ? Constants.TriState._true : Constants.TriState._false;
    }

    public Constants.TriState getItalicState() {
        CharacterProps props = getInsertionCharStyle();
        BoolHolder italic = new BoolHolder();
        if (props == null || !props.fetchItalic(italic)) {
            return Constants.TriState._invalid_bool;
        }
        return italic.get() ? Constants.TriState._true : Constants.TriState._false;
    }

    public Constants.TriState getUnderlineState() {
        CharacterProps props = getInsertionCharStyle();
        BoolHolder underline = new BoolHolder();
        if (props == null || !props.fetchUnderline(underline)) {
            return Constants.TriState._invalid_bool;
        }
        return underline.get() ? Constants.TriState._true : Constants.TriState._false;
    }

    // ---- paragraph format

    /** The paragraph format at the cursor. */
    public Paragraph3 getSelectedParagraphStyle() {
        return documentModel == null ? null : documentModel.getParagraphProperties(documentModel.getCursor());
    }

    public Paragraph3 getCurrentParagraph() {
        return getSelectedParagraphStyle();
    }

    private void applyParagraph(Paragraph3 paragraph, Boolean selectionOnly) {
        if (documentModel != null) {
            documentModel.getDocument().applyRangeStyle(formatRange(selectionOnly), paragraph);
            refreshLayout();
        }
    }

    private void align(TextEnums.ParagraphAlignmentType alignment, Boolean selectionOnly) {
        Paragraph3 paragraph = new CharacterProperties();
        paragraph.setAlignment(alignment);
        applyParagraph(paragraph, selectionOnly);
    }

    public void alignLeft(Boolean selectionOnly) {
        align(TextEnums.ParagraphAlignmentType._ta_left, selectionOnly);
    }

    public void alignCenter(Boolean selectionOnly) {
        align(TextEnums.ParagraphAlignmentType._ta_center, selectionOnly);
    }

    public void alignRight(Boolean selectionOnly) {
        align(TextEnums.ParagraphAlignmentType._ta_right, selectionOnly);
    }

    public void alignJustified(Boolean selectionOnly) {
        align(TextEnums.ParagraphAlignmentType._ta_justified, selectionOnly);
    }

    public void setSpaceBefore(float points, Boolean selectionOnly) {
        Paragraph3 paragraph = new CharacterProperties();
        paragraph.setSpaceBefore(points);
        applyParagraph(paragraph, selectionOnly);
    }

    public void setSpaceAfter(float points, Boolean selectionOnly) {
        Paragraph3 paragraph = new CharacterProperties();
        paragraph.setSpaceAfter(points);
        applyParagraph(paragraph, selectionOnly);
    }

    /** The paragraphs are no longer a list: an explicit "no numbering" removes bullets and numbers. */
    public void removeList(Boolean selectionOnly) {
        Paragraph3 paragraph = new CharacterProperties();
        paragraph.setNumbering(null);
        applyParagraph(paragraph, selectionOnly);
    }

    /** Bullets or numbers are turned off: the list is removed as a whole (see removeList). */
    public void clearBullets(Boolean selectionOnly) {
        removeList(selectionOnly);
    }

    /** Line spacing in points (exact). */
    public void setLineSpacing(float points, Boolean selectionOnly) {
        setLineSpacingExact(points, selectionOnly);
    }

    /** Line spacing as a multiple of single spacing, e.g. 1.5. */
    public void setLineSpacingMultiple(float multiple, Boolean selectionOnly) {
        Paragraph3 paragraph = new CharacterProperties();
        paragraph.ensureLineSpacing().setValues(multiple, 0.0);
        applyParagraph(paragraph, selectionOnly);
    }

    public void setLineSpacingExact(float points, Boolean selectionOnly) {
        Paragraph3 paragraph = new CharacterProperties();
        paragraph.setExactLineSpacing(points);
        applyParagraph(paragraph, selectionOnly);
    }

    // The first flag of applyBullets/applyNumbering (and setBulleted/setNumbered) is false at
    // every caller; what true asks for is not known from them, so it is not read.
    private void applyList(NumberingEnums.ListType type, Boolean selectionOnly) {
        Paragraph3 paragraph = new CharacterProperties();
        paragraph.applyListStyle(type);
        applyParagraph(paragraph, selectionOnly);
    }

    public void applyBullets(boolean flag, Boolean selectionOnly) {
        applyList(NumberingEnums.ListType._pls_bulleted, selectionOnly);
    }

    public void applyNumbering(boolean flag, Boolean selectionOnly) {
        applyList(NumberingEnums.ListType._pls_numbered, selectionOnly);
    }

    public void setBulleted(boolean flag, Boolean selectionOnly) {
        applyBullets(flag, selectionOnly);
    }

    public void setNumbered(boolean flag, Boolean selectionOnly) {
        applyNumbering(flag, selectionOnly);
    }

    // One indent step is half an inch, the default tab stop. List paragraphs move one list level.
    private static final double INDENT_STEP = 0.5;

    public void increaseIndent(Boolean selectionOnly) {
        if (documentModel != null) {
            documentModel.getDocument().applyRangeSpacing(formatRange(selectionOnly), INDENT_STEP);
            refreshLayout();
        }
    }

    public void decreaseIndent(Boolean selectionOnly) {
        if (documentModel != null) {
            documentModel.getDocument().removeRangeSpacing(formatRange(selectionOnly), INDENT_STEP);
            refreshLayout();
        }
    }

    /** The text steps right: an indent in left-to-right text, an outdent in right-to-left text. */
    public void applyIndentLeft(Boolean selectionOnly) {
        if (isRightToLeftText()) {
            decreaseIndent(selectionOnly);
        } else {
            increaseIndent(selectionOnly);
        }
    }

    /** The text steps left: an indent in right-to-left text, an outdent in left-to-right text. */
    public void applyIndentRight(Boolean selectionOnly) {
        if (isRightToLeftText()) {
            increaseIndent(selectionOnly);
        } else {
            decreaseIndent(selectionOnly);
        }
    }

    /** The selection's indent moves in by amount steps. */
    public void increaseIndent(int amount) {
        for (int i = 0; i < amount; i++) {
            increaseIndent(Boolean.TRUE);
        }
    }

    /** The selection's indent moves out by amount steps. */
    public void decreaseIndent(int amount) {
        for (int i = 0; i < amount; i++) {
            decreaseIndent(Boolean.TRUE);
        }
    }

    // The paragraphs of formatRange, first to last.
    private ArrayList<DataCell> paragraphsOf(Boolean selectionOnly) {
        ArrayList<DataCell> cells = new ArrayList<DataCell>();
        TextRange range = formatRange(selectionOnly);
        int end = range.getEnd().getPosition();
        DataCell cell = range.getStart().getParagraph();
        while (cell != null && (cells.isEmpty() || cell.getStart() < end)) {
            cells.add(cell);
            cell = cell.parent == null ? null : cell.parent.findNextTextNode(cell);
        }
        return cells;
    }

    /** The paragraphs run right to left (rtl) or left to right. */
    public void setRightToLeft(boolean rtl, Boolean selectionOnly) {
        if (documentModel != null) {
            for (DataCell cell : paragraphsOf(selectionOnly)) {
                cell.setRightToLeft(rtl);
            }
            refreshLayout();
        }
    }

    /** Columns of the section at the cursor; 1 when the cursor is in no section. */
    public int getColumnCountAtInsertionPoint() {
        SectionPage section = documentModel == null ? null : documentModel.getCursor().getContainer();
        return section == null ? 1 : section.getColumnCount();
    }

    /** The section at the cursor gets count columns (see getColumnCountAtInsertionPoint). */
    public void setColumnCountAtInsertionPoint(int count) {
        SectionPage section = documentModel == null ? null : documentModel.getCursor().getContainer();
        if (section != null) {
            section.rowCount = count;
            refreshLayout();
        }
    }

    /** Space before paragraph in points, or fallback when it sets none. */
    public float getSpaceBefore(Paragraph3 paragraph, float fallback) {
        return paragraph != null && paragraph.hasSpaceBefore() ? (float) paragraph.getSpaceBefore() : fallback;
    }

    /** Space after paragraph in points, or fallback when it sets none. */
    public float getSpaceAfter(Paragraph3 paragraph, float fallback) {
        return paragraph != null && paragraph.hasSpaceAfter() ? (float) paragraph.getSpaceAfter() : fallback;
    }

    // ---- frames, tracked changes, popups

    /** The frame whose text is edited; null ends the frame edit. */
    public void setEditingFrame(ShapeFrameView frame) {
        editingFrame = frame;
    }

    /** The frame selected on a page, whose text is edited; null when the document text is. */
    public ShapeFrameView getActiveFrame() {
        return editingFrame;
    }

    /** A frame was selected: the bubble menu of the text gives way to it. */
    public void onFrameSelected() {
        resetMenuState();
        refreshSelectionHandles();
    }

    public void setTrackChangesPaneVisible(boolean visible) {
        trackChangesPaneVisible = visible;
    }

    public boolean isTrackChangesPaneVisible() {
        return trackChangesPaneVisible;
    }

    /** change is shown selected in the track changes pane. */
    public void setSelectedTrackChange(TrackedChange change) {
        selectedTrackChange = change;
        refreshDisplay();
    }

    /** The change selected in the track changes pane is accepted: inserted text stays, deleted text goes. */
    public void acceptCurrentChange() {
        resolveCurrentChange(true);
    }

    /** The change selected in the track changes pane is rejected: inserted text goes, deleted text stays. */
    public void rejectCurrentChange() {
        resolveCurrentChange(false);
    }

    /** Only a revision (not a comment) is accepted or rejected; the pane then has no change selected. */
    private void resolveCurrentChange(boolean accept) {
        if (selectedTrackChange == null || documentModel == null || !(selectedTrackChange.document instanceof TextRevision)) {
            return;
        }
        TextRevision revision = (TextRevision) selectedTrackChange.document;
        if (accept) {
            documentModel.getDocument().acceptChange(revision);
        } else {
            documentModel.getDocument().rejectChange(revision);
        }
        selectedTrackChange = null;
        updateAfterEdit();
        if (editorListener != null) {
            editorListener.onDocumentChanged();
        }
    }

    /** An inline shape is selected (see selectTrack). */
    public boolean isSelectionTracked() {
        return selectedTrack != null;
    }

    /** The selected inline shape, or null. */
    public SectionMarker getSelectedTrack() {
        return selectedTrack;
    }

    /** Selects an inline shape (null selects none); the page shows its outline. */
    public void selectTrack(SectionMarker marker) {
        selectedTrack = marker;
        refreshDisplay();
    }

    /** object was made inline and is the one to select; null drops the inline selection. */
    public void setInlineObject(AnchoredObject object) {
        inlineObject = object;
        if (object == null) {
            selectedTrack = null;
        }
    }

    /** The menu and the handles are hidden while the view scrolls or zooms. */
    public void hideOverlays() {
        setMenuShown(false);
        hideTableFrame();
    }

    public boolean hasPopup() {
        return menuShown;
    }

    public void dismissPopup() {
        resetMenuState();
    }

    public boolean hasTableOverlay() {
        return focusedTable != null;
    }

    public void hideTableFrame() {
        focusedTable = null;
        hoveredTable = null;
        refreshDisplay();
    }

    public void dismissTableOverlay() {
        hideTableFrame();
    }

    public boolean isTableSelectionActive() {
        return focusedTable != null && hasTextSelection();
    }

    /** The table format changed: its page is laid out again. */
    public void notifyTableChanged() {
        refreshLayout();
    }

    public void setItalic(boolean italic, Boolean selectionOnly) {
        CharacterProps props = new CharacterProps();
        props.setItalic(italic);
        applyCharacterProps(props, selectionOnly);
    }

    public void setUnderline(boolean underline, Boolean selectionOnly) {
        CharacterProps props = new CharacterProps();
        props.setUnderline(underline);
        applyCharacterProps(props, selectionOnly);
    }

    public void setFontName(String name, Boolean selectionOnly) {
        CharacterProps props = new CharacterProps();
        props.setFont(new MutableString(name));
        applyCharacterProps(props, selectionOnly);
    }

    public void setFontFace(String name, Boolean selectionOnly) {
        setFontName(name, selectionOnly);
    }

    /** The host asks for the text of a new note at the selection. */
    public void insertNewNote() {
        if (viewCallbacks != null && isEditable()) {
            viewCallbacks.onInsertNote(documentModel);
        }
    }

    /**
     * Moves the cursor to the point (x, y) in content pixels: to the page under y, at the point
     * in text units from that page's corner.
     */
    public void moveCursorTo(float x, float y) {
        if (documentModel == null) {
            return;
        }
        int index = pageIndexAt(y);
        PageLayout page = documentModel.getPage(index);
        if (page != null) {
            float left = (getContentWidth() - (float) scaleToPixels(page.getWidth())) / 2;
            float pixelsPerPoint = scaleByZoom(1);
            documentModel.moveCursorToPoint(LayoutPoint.of((x - left) / pixelsPerPoint,
                    (float) (y - getPageTop(index)) / pixelsPerPoint), page);
            onSelectionChangedCallback();
        }
    }

    // The caret at position in content pixels.
    private BubblePosition caretPoint(TextCursor position) {
        PageLayout page = documentModel.findPage(position, false);
        LayoutPoint caret = documentModel.getCaretPosition(position, false);
        if (page == null || caret == null) {
            return null;
        }
        float left = (getContentWidth() - (float) scaleToPixels(page.getWidth())) / 2;
        return new BubblePosition(left + scaleByZoom(caret.x), (float) getPageTop(page.index) + scaleByZoom(caret.y));
    }

    /** The rectangle from the caret at the selection start to the caret at its end, in content pixels. */
    public ExtRectF getSelectionBounds() {
        if (documentModel == null) {
            return null;
        }
        TextRange selection = documentModel.getSelectionRange();
        BubblePosition start = caretPoint(selection.getStart());
        BubblePosition end = caretPoint(selection.getEnd());
        if (start == null || end == null) {
            return null;
        }
        return ExtRectF.createRect(Math.min(start.x, end.x), Math.min(start.y, end.y), Math.abs(end.x - start.x),
                Math.abs(end.y - start.y));
    }

    /** Tells the input method where the selection and the composing text are. */
    public void updateInputMethodSelection() {
        if (viewCallbacks == null || documentModel == null) {
            return;
        }
        InputMethodManager manager = viewCallbacks.getInputMethodManager();
        if (manager != null) {
            TextRange selection = documentModel.getSelectionRange();
            manager.updateSelection(this, selection.getStart().getPosition(), selection.getEnd().getPosition(),
                    composingStart, composingStart < 0 ? -1 : composingStart + composingLength);
        }
    }

    // ---- clipboard

    /** Copies the selected text to the clipboard. */
    public void onCopy() {
        CharSequence text = getSelectedText(0);
        if (text != null && text.length() > 0) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /** Copies the selected text to the clipboard and deletes it. */
    public void onCut() {
        if (isEditable() && hasTextSelection()) {
            onCopy();
            documentModel.deleteRange(documentModel.getSelectionRange());
            refreshLayout();
            if (viewCallbacks != null) {
                viewCallbacks.onTextCut();
            }
        }
    }

    /** Inserts the text on the clipboard in place of the selection. */
    public void onPaste() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (isEditable() && clip != null && clip.getItemCount() > 0) {
            CharSequence text = clip.getItemAt(0).coerceToText(getContext());
            insertText(text.toString());
            if (viewCallbacks != null) {
                viewCallbacks.onTextPasted();
            }
        }
    }

    /** Puts the cursor at cursor on page, which becomes the current page. */
    public void setCursorInPage(TextCursor cursor, PageLayout page) {
        if (documentModel != null) {
            documentModel.moveCursorTo(cursor);
            documentModel.currentPage = page;
            onSelectionChangedCallback();
        }
    }

    /** Puts the cursor at cursor inside the table row, whose page becomes the current page. */
    public void setCursorInPage(Row row, TextCursor cursor) {
        setCursorInPage(cursor, row.getOwner().section);
    }

    /** Puts the cursor at point (text units from the page's corner) on page, which becomes the current page. */
    public void setCursorInPage(LayoutPoint point, PageLayout page) {
        if (documentModel != null && point != null) {
            documentModel.moveCursorToPoint(point, page);
            documentModel.currentPage = page;
            onSelectionChangedCallback();
        }
    }

    /** Closes the open undo batch, so the next edit is undone on its own. */
    public void checkpointUndo() {
        if (documentModel != null) {
            documentModel.getDocument().getUndoStack().flush();
        }
    }

    /** Tracked changes were accepted or rejected: the text is laid out again without them. */
    public void refreshChanges() {
        refreshLayout();
    }

    // ---- Editable: the input method's view of the text (see CoreTextInputConnection). The
    // characters are the document's (paragraph marks as '\n'); the only spans are the selection's
    // two ends, which are the document selection. Edits go through insertText and deleteRange.

    private InputFilter[] inputFilters = new InputFilter[0];

    @Override
    public int length() {
        return documentModel != null ? documentModel.getDocument().getLength() : 0;
    }

    @Override
    public char charAt(int index) {
        return subSequence(index, index + 1).charAt(0);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return documentModel == null ? "" : documentModel.getText(documentModel.getDocument().getRange(start, end));
    }

    @Override
    public String toString() {
        return subSequence(0, length()).toString();
    }

    @Override
    public void getChars(int start, int end, char[] dest, int destoff) {
        subSequence(start, end).toString().getChars(0, end - start, dest, destoff);
    }

    /** The text from st to en is replaced by source's start to end: selected, then typed over or deleted. */
    @Override
    public Editable replace(int st, int en, CharSequence source, int start, int end) {
        if (isEditable()) {
            selectRange(st, en);
            if (end > start) {
                insertText(source.subSequence(start, end).toString());
            } else if (en > st) {
                documentModel.deleteRange(documentModel.getDocument().getRange(st, en));
                refreshLayout();
            }
        }
        return this;
    }

    @Override
    public Editable replace(int st, int en, CharSequence text) {
        return replace(st, en, text, 0, text.length());
    }

    @Override
    public Editable insert(int where, CharSequence text, int start, int end) {
        return replace(where, where, text, start, end);
    }

    @Override
    public Editable insert(int where, CharSequence text) {
        return replace(where, where, text, 0, text.length());
    }

    @Override
    public Editable delete(int st, int en) {
        return replace(st, en, "", 0, 0);
    }

    @Override
    public Editable append(CharSequence text) {
        return replace(length(), length(), text, 0, text.length());
    }

    @Override
    public Editable append(CharSequence text, int start, int end) {
        return replace(length(), length(), text, start, end);
    }

    @Override
    public Editable append(char text) {
        return append(String.valueOf(text));
    }

    @Override
    public void clear() {
        replace(0, length(), "", 0, 0);
    }

    /** The document keeps no spans of the input method's, so there is none to clear. */
    @Override
    public void clearSpans() {
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        inputFilters = filters;
    }

    @Override
    public InputFilter[] getFilters() {
        return inputFilters;
    }

    /** Selection.SELECTION_START and SELECTION_END move the document selection; other spans are not kept. */
    @Override
    public void setSpan(Object what, int start, int end, int flags) {
        if (documentModel == null) {
            return;
        }
        TextRange selection = documentModel.getSelectionRange();
        if (what == Selection.SELECTION_START) {
            int selectionEnd = selection.getEnd().getPosition();
            selectRange(Math.min(start, selectionEnd), Math.max(start, selectionEnd));
        } else if (what == Selection.SELECTION_END) {
            int selectionStart = selection.getStart().getPosition();
            selectRange(Math.min(selectionStart, start), Math.max(selectionStart, start));
        }
    }

    @Override
    public void removeSpan(Object what) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] getSpans(int start, int end, Class<T> type) {
        return (T[]) Array.newInstance(type, 0);
    }

    /** The selection's start for Selection.SELECTION_START and its end for SELECTION_END, else -1. */
    @Override
    public int getSpanStart(Object tag) {
        if (documentModel != null && tag == Selection.SELECTION_START) {
            return documentModel.getSelectionRange().getStart().getPosition();
        }
        if (documentModel != null && tag == Selection.SELECTION_END) {
            return documentModel.getSelectionRange().getEnd().getPosition();
        }
        return -1;
    }

    @Override
    public int getSpanEnd(Object tag) {
        return getSpanStart(tag);
    }

    @Override
    public int getSpanFlags(Object tag) {
        return getSpanStart(tag) >= 0 ? SPAN_POINT_POINT : 0;
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
        return limit;
    }
}
