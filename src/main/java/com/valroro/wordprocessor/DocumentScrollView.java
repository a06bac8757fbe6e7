/*
 * Shows a DocumentEditor2 as one unpaginated, margin-free page whose height follows its text
 * rather than a fixed page size. Loading zeroes the first section's margins and its header and
 * footer distances, then hands the document to the base scroll view, turns pagination off and sets
 * the model width from the view width. Around each layout pass, beginLayout sets a provisional
 * height of 60, and endLayout measures the laid-out lines and writes that height into section 0's
 * page setup. Most display-setting methods return fixed values, and the track-changes author name
 * is the only one stored.
 */
package com.valroro.wordprocessor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.ScreenSize;
import com.valroro.notes.DocumentCallbacks;
import com.valroro.o2.formula.PageMargins;
import com.valroro.o2.formula.SectionPage;
import com.valroro.o2.formula.DocumentEditor2;

public class DocumentScrollView extends CoreTextScrollView implements ScrollableDocument {

    /**
     * The single page view, fetched in loadDocument. While it is null, notifyScrollListeners
     * measures nothing and returns 0.5 / 72.
     */
    protected CoreTextPageView pageView;

    public DocumentScrollView(Context context, DocumentEditor2 document, PageLayout pageLayout, DocumentCallbacks notesInterface) {
        super(context);
        // The view answers its own display-setting queries through the ScrollableDocument methods
        // below.
        displaySettings = this;
        this.notesInterface = notesInterface;
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        this.pageLayout = pageLayout;
        // Called last, once pageLayout and notesInterface are set.
        loadDocument(document);
    }

    public DocumentEditor2 getDocument() {
        return getDocumentModel().getDocument();
    }

    @Override
    protected boolean isReadOnlyMode() {
        return false;
    }

    @Override
    protected int getPageViewCount() {
        return 1;
    }

    @Override
    ViewGroup getPageContainer() {
        return this.pageContainer;
    }

    void loadDocument(DocumentEditor2 document) {
        // The section edits come before super.loadDocument, so the first layout already sees zero
        // margins, zero header and footer distances and the temporary height of 200.
        document.prepareForLayout();
        SectionPage section = document.getSection(0);
        setupMargins(document);
        section.setHeaderDistance(0);
        section.setFooterDistance(0);
        section.getPageSetup().setHeight(200);
        super.loadDocument(document);
        wrapToScreenWidth = false;
        documentModel.setWidth((float)scaleFromPixels(getWidth()));
        documentModel.setPaginated(false);
        visibleArea = new RectF(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
        // Fetched before setPageHeight below, so the measured height spans real lines instead of
        // only the 0.5 base.
        pageView = getPageView(0);
        pageView.setPageShadow(false);
        pageView.setBackgroundColor(Color.TRANSPARENT);
        setClipChildren(false);
        pageContainer.setBackgroundColor(Color.TRANSPARENT);
        pageContainer.setClipChildren(false);
        setPageHeight(notifyScrollListeners());
        layoutPageContainer();
    }

    /**
     * Only section 0 is changed, and any later sections keep their margins. The margins object is
     * written back through setMargins after all four sides are zeroed.
     */
    void setupMargins(DocumentEditor2 documentEditor) {
        SectionPage firstSection = documentEditor.getSection(0);
        PageMargins pageMargin = firstSection.getMargins();
        pageMargin.setTop(0);
        pageMargin.setBottom(0);
        pageMargin.setLeft(0);
        pageMargin.setRight(0);
        firstSection.setMargins(pageMargin);
    }

    @Override
    public void layoutPageContainer() {
        // getContentHeight measures the lines again on every call, so this stays current after
        // each layout.
        contentSize = ScreenSize.make(getContentWidth(), (float)getContentHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The page container fills the whole view from its own origin.
        pageContainer.layout(0, 0, right - left, bottom - top);
    }

    @Override
    void updatePageFrame(CoreTextPageView page) {
        // With no pageInfo nothing has been laid out yet, so the frame is left as it is.
        if (page.pageInfo != null) {
            page.setFrame(CopyableRect.create(0, 0, getWidth(), (float)getContentHeight()));
        }
    }

    @Override
    protected void addPageView(CoreTextPageView pageView) {
        // Index 0 puts the page view first among the container's children, so it draws beneath any
        // others.
        getPageContainer().addView(pageView, 0);
    }

    @Override
    public double getContentHeight() {
        double pixels = scaleToPixels(notifyScrollListeners());
        return pixels;
    }

    // Height spanned by the laid-out text (the text frames of the paragraphs in the page's columns,
    // whose own bounds run to the page's foot), converted from points to inches
    private double notifyScrollListeners() {
        double min = 0f;
        double max = 0f;
        boolean first = true;
        // Half a unit is added to the measured span, which also keeps the result above zero when
        // there are no lines.
        double result = 0.5;
        if (pageView != null) {
            // Every element of every column counts: min tracks the highest top and max the lowest
            // bottom. Example: tops 10 and 40 with bottoms 30 and 154 give 154 - 10 + 0.5 = 144.5,
            // then 144.5 / 72 ≈ 2.007.
            for (LayoutLine column : pageView.pageInfo.lines) for (LayoutElement line : column.elements) {
                if (first) {
                    min = line.getBounds().top;
                } else {
                    min = Math.min(line.getBounds().top, min);
                }
                if (first) {
                    max = line.getBounds().bottom;
                } else {
                    max = Math.max(line.getBounds().bottom, max);
                }
                // The first element seeds both bounds, and later ones only widen them.
                first = first ? false : first;
            }
            result = max - min + result;
        }
        result /= 72;
        return result;
    }

    @Override
    protected void beginLayout() {
        // This provisional height is used while the layout runs, and endLayout replaces it.
        setPageHeight(60.0);
    }

    @Override
    protected void endLayout() {
        // contentSize and the stored page height are refreshed before the page frame is resized to
        // the new content height.
        layoutPageContainer();
        double height = notifyScrollListeners();
        setPageHeight(height);
        if (pageView != null) {
            updatePageFrame(pageView);
        }
    }

    protected void onBackspace() {
        // Selects the whole document, from 0 to its length.
        selectRange(0, documentModel.getDocument().getLength());
    }

    protected void resetScroll() {
        // Collapses the selection to an empty range at the start.
        selectRange(0, 0);
    }

    protected void setPageHeight(double pixels) {
        // Every height write goes to section 0's page setup.
        getDocument().getSection(0).getPageSetup().setHeight(pixels);
    }

    @Override
    protected void onScrollStateChanged(boolean lock, boolean userScrolling, boolean isScrollLocked, float pixelsPerMillisecondX) {
    }

    @Override
    public boolean clearSelection() {
        // onSelectionCleared runs only when the base class reports that it cleared something.
        boolean result = super.clearSelection();
        if (result) {
            onSelectionCleared();
        }
        return result;
    }

    @Override
    public Context getDocumentContext() {
        return getContext();
    }

    private boolean wrapToScreenWidth = false;

    /**
     * The argument is ignored: loadDocument sets wrapToScreenWidth to false and nothing here
     * changes it.
     */
    @Override
    public void setDocumentWrapToScreenWidth(boolean wrap) {
    }

    @Override
    public boolean getDocumentWrapToScreenWidth() {
        return wrapToScreenWidth;
    }

    @Override
    public boolean getDocumentSpellCheckEnabled() {
        return false;
    }

    public String getDefaultPaperSize() {
        return null;
    }

    @Override
    public boolean getDrawParagraphMarkers() {
        return false;
    }

    @Override
    public void setDrawParagraphMarkers(boolean drawPilcrows) {
    }

    private String trackChangesAuthorName;

    @Override
    public String getTrackChangesAuthorName() {
        return this.trackChangesAuthorName;
    }

    @Override
    public void setTrackChangesAuthorName(String nameString) {
        this.trackChangesAuthorName = nameString;
    }

    public void setLayoutDeferred(boolean defer) {
        if (defer != layoutDeferred) {
        }
        layoutDeferred = defer;
    }

    private boolean layoutDeferred = false;
}
