package com.valroro.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.valroro.iphone.BubblePosition;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.o2.formula.TextEnums;
import com.valroro.o2.formula.TextParagraph;
import com.valroro.wordprocessor.EditorCallbacks;
import com.valroro.wordprocessor.PageLayout;

/**
 * The editor of a text shape's text: a rotatable embedded text view laid over the shape, which
 * owns it (the shape is told of the edit through EditorCallbacks). It draws into an offscreen
 * bitmap while the shape shows an effect, so the shape can draw the text with the effect.
 */
public class TextEditorView extends NoteTextScrollView implements Editor {

    /** The shape whose text this edits. */
    public EditorCallbacks owner = null;

    // Camera transform of the shape in 3-D, applied when the offscreen bitmap is drawn.
    private Matrix cameraMatrix = null;
    // The text frame must be placed again (its size or the text changed) before it is drawn.
    private boolean textFrameDirty = true;

    public TextEditorView(Context context, TextParagraph document, PageLayout pageLayout, DocumentCallbacks notesInterface) {
        super(context, document, pageLayout, notesInterface);
    }

    @Override
    public boolean isAvailable() {
        return getDocument() != null;
    }

    @Override
    public void enable() {
        setEnabled(true);
    }

    @Override
    public void disable() {
        setEnabled(false);
    }

    /** The shape (its EditorCallbacks) hosts this editor. */
    public void setScrollContainer(EditorCallbacks host) {
        owner = host;
    }

    /** The shape that owns this editor. */
    public EditorCallbacks getShapeTextViewDelegate() {
        return owner;
    }

    /** Touches reach the text only while this is enabled. */
    public void setUserInteractionEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /** The text runs right to left (the layout direction of a right-to-left locale). */
    public void setDirectionRtl() {
        setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /** Lays the text out again and sizes the page container to it. */
    public void updateContentLayout() {
        refreshLayout();
        layoutPageContainer();
        textFrameDirty = true;
    }

    // Alignment of the first paragraph of the text.
    private TextEnums.ParagraphAlignmentType getFirstAlignment() {
        Paragraph3 paragraph = getDocumentModel() != null ? getDocumentModel().getParagraphProperties(getDocument().getStartCursor()) : null;
        return paragraph != null ? paragraph.getAlignment() : null;
    }

    public boolean isHorizontallyCentered() {
        return getFirstAlignment() == TextEnums.ParagraphAlignmentType._ta_center;
    }

    public boolean isRightAligned() {
        return getFirstAlignment() == TextEnums.ParagraphAlignmentType._ta_right;
    }

    /** point, in pixels of this view, lies inside it. */
    public boolean isPointInside(BubblePosition point) {
        return point.x >= 0 && point.y >= 0 && point.x < getWidth() && point.y < getHeight();
    }

    /** Puts the cursor at point, in pixels of this view. */
    public void setInsertionPointFromPoint(BubblePosition point) {
        moveCursorTo(point.x + getScrollX(), point.y + getScrollY());
    }

    public boolean needsTextFrameUpdate() {
        return textFrameDirty;
    }

    /** Places the page view in the text frame again. */
    public void updateTextFrame() {
        layoutPageContainer();
        textFrameDirty = false;
    }

    /** The shape's frame changed: the text frame is placed again on the next layout. */
    public void updateFrame() {
        textFrameDirty = true;
        requestLayout();
    }

    /** Draws the text into an offscreen bitmap rather than on screen. */
    public void setOffscreenMode(boolean offscreen) {
        if (pageView != null) {
            pageView.setOffscreenMode(offscreen);
        }
    }

    public Bitmap getOffscreenBitmap() {
        return pageView != null ? pageView.getOffscreenBitmap() : null;
    }

    public void setCameraMatrix(Matrix matrix) {
        cameraMatrix = matrix;
        invalidate();
    }

    /** Frees the page views and their bitmaps. */
    public void releaseResources() {
        releasePages();
    }

    /** The shape closes its editor: editing ends. */
    public void dismissEditor() {
        endEditing();
    }
}
