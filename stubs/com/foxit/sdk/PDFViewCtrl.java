// Stand-in for com.foxit.sdk.PDFViewCtrl (Foxit PDF SDK for Android, commercial and not served by any
// registry): a plain page view. It shows the current page of its document (the first page once a document is
// set), drawn by android.graphics.pdf.PdfRenderer through the stand-in PDFDoc and fitted to the view's width;
// it reports the document and page events that the app listens to. Page events never fire, as the plain
// view has no paging, moving, rotating or removing of pages.
package com.foxit.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.uiextensions.UIExtensionsManager;

import java.util.ArrayList;
import java.util.List;

public class PDFViewCtrl extends View {

    public interface IPageEventListener {
        void onPageVisible(int index);

        void onPageInvisible(int index);

        void onPageChanged(int oldIndex, int curIndex);

        void onPageJumped();

        void onPagesWillRemove(int[] index);

        void onPageWillMove(int index, int dstIndex);

        void onPagesWillRotate(int[] pageIndexes, int rotation);

        void onPagesRemoved(boolean success, int[] index);

        void onPageMoved(boolean success, int index, int dstIndex);

        void onPagesRotated(boolean success, int[] pageIndexes, int rotation);

        void onPagesInserted(boolean success, int dstIndex, int[] range);

        void onPagesWillInsert(int dstIndex, int[] range);
    }

    public interface IDocEventListener {
        void onDocWillOpen();

        void onDocOpened(PDFDoc pdfDoc, int errCode);

        void onDocWillClose(PDFDoc pdfDoc);

        void onDocClosed(PDFDoc pdfDoc, int errCode);

        void onDocWillSave(PDFDoc pdfDoc);

        void onDocSaved(PDFDoc pdfDoc, int errCode);
    }

    private final List<IPageEventListener> pageEventListeners = new ArrayList<IPageEventListener>();
    private final List<IDocEventListener> docEventListeners = new ArrayList<IDocEventListener>();
    private UIExtensionsManager uiExtensionsManager;
    private PDFDoc doc;
    private int currentPage = -1;
    private Bitmap pageBitmap;

    public PDFViewCtrl(Context context) {
        super(context);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUIExtensionsManager(UIExtensionsManager uiExtensionsManager) {
        this.uiExtensionsManager = uiExtensionsManager;
    }

    public void registerPageEventListener(IPageEventListener listener) {
        pageEventListeners.add(listener);
    }

    public void registerDocEventListener(IDocEventListener listener) {
        docEventListeners.add(listener);
    }

    /**
     * Shows doc, which must be loaded, from its first page; a document shown before is closed.
     */
    public void setDoc(PDFDoc doc) {
        closeDoc();
        for (IDocEventListener listener : new ArrayList<IDocEventListener>(docEventListeners)) {
            listener.onDocWillOpen();
        }
        this.doc = doc;
        currentPage = doc != null && doc.getPageCount() > 0 ? 0 : -1;
        pageBitmap = null;
        invalidate();
        for (IDocEventListener listener : new ArrayList<IDocEventListener>(docEventListeners)) {
            listener.onDocOpened(doc, 0);
        }
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return doc != null ? doc.getPageCount() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (doc == null || currentPage < 0 || getWidth() <= 0) {
            return;
        }
        if (pageBitmap == null || pageBitmap.getWidth() != getWidth()) {
            pageBitmap = doc.renderPage(currentPage, getWidth());
        }
        canvas.drawBitmap(pageBitmap, 0, 0, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        closeDoc();
        super.onDetachedFromWindow();
    }

    private void closeDoc() {
        if (doc == null) {
            return;
        }
        PDFDoc closing = doc;
        for (IDocEventListener listener : new ArrayList<IDocEventListener>(docEventListeners)) {
            listener.onDocWillClose(closing);
        }
        closing.close();
        doc = null;
        currentPage = -1;
        pageBitmap = null;
        for (IDocEventListener listener : new ArrayList<IDocEventListener>(docEventListeners)) {
            listener.onDocClosed(closing, 0);
        }
    }
}
