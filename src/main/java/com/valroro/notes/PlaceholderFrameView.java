/*
 * Hosts a text editor plus a placeholder view that takes no user interaction, and draws only one
 * of the two. While hasFillEffect holds, drawChild draws the placeholder and drawContent strokes a
 * light-gray frame; otherwise only the editor is drawn. The condition is: the bound shape is
 * selectable, its document holds only a caret, and the view is editable, enabled and unlocked.
 * setPlaceholderDocument builds the placeholder view on its first call and afterwards only swaps
 * the view's document. The frame, scale, layout and refresh overrides pass each change on to the
 * placeholder view once it exists.
 */
package com.valroro.notes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.CharacterProps;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.TextParagraph;
import com.valroro.iphone.CopyableRect;

/**
 * Frame view with a dotted frame that shows a placeholder document in place of its editor.
 */
public class PlaceholderFrameView extends TextShapeView {
    /**
     * Null until the first setPlaceholderDocument call, so every override checks it before
     * forwarding.
     */
    private PlaceholderView placeholderView;
    private TextParagraph placeholderDocument;
    /**
     * Copied from the shape in bindShape; it stays false until a shape is bound, which keeps
     * hasFillEffect false.
     */
    private boolean selectable;
    
    /**
     * Stroke width for the placeholder frame, read from resources when the view is constructed.
     */
    private final float borderThickness = getResources().getDimension(R.dimen.o2__default_frame_border_thickness);

    public PlaceholderFrameView(Context context) {
		super(context);
        frameType = ShapeFrameView.FrameType._ft_dotted;
        setWillNotDraw(false);
	}

    /**
     * Strokes the content rect in light gray without antialiasing. The line is solid when
     * unselected and dashed when selected, with 2 units drawn and 2 skipped.
     */
    private ExtRectF drawPlaceholderFrame(Canvas canvas, boolean selected) {
        CopyableRect frameRect = getContentRect();
        Paint borderPaint = GraphicsUtils.getBitmapPaint();
        borderPaint.setColor(Color.LTGRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        if (selected) {
            final float[] intervals = { 2.f, 2.f };
            borderPaint.setPathEffect(new DashPathEffect(intervals, 0));
        }
        borderPaint.setAntiAlias(false);
        canvas.drawRect(frameRect, borderPaint);
        return frameRect;
    }

    /**
     * Decides whether the placeholder replaces the editor. It dereferences editor, so an editor
     * must exist whenever drawing runs.
     */
    private boolean hasFillEffect() {
        return selectable && editor.getDocument().isCaretOnly() && canEdit() && isEnabled() && !isLocked;
    }

    /**
     * Applies the style at the editor's cursor to the whole placeholder text, range 0 to charCount
     * - 1. Does nothing until both views exist.
     */
    private void syncPlaceholderStyle() {
        if (placeholderView != null && editor != null) {
            CharacterProps characterStyle = editor.getDocument().getCursor().getStyle();
            TextParagraph placeholderDoc = (TextParagraph) placeholderView.getDocument();
            placeholderDoc.applyStyle(placeholderDoc.getRange(0, placeholderDoc.getCharCount() - 1), characterStyle);
        }
    }

    public PlaceholderView getPlaceholderView() {
        return placeholderView;
    }

    @Override
    protected void setModelFrame(ExtRectF frame) {
        // The base class updates the frame first, so the relayout sees the new size.
        super.setModelFrame(frame);
        if (placeholderView != null) {
            placeholderView.relayout();
        }
    }

    @Override
    protected void drawContent(ExtRectF frame, Canvas canvas) {
        if (hasFillEffect()) {
            // The dashed style is chosen only while the placeholder view exists and is visible.
            drawPlaceholderFrame(canvas, placeholderView != null && placeholderView.getVisibility() == View.VISIBLE);
        }
    }
    
    @Override
    public void bindShape(EngineObject shape) {
        super.bindShape(shape);
        // Read again on each bind, because a rebound shape may differ in selectability.
        selectable = shape.isSelectable();
    }
    
    @Override
    public void refreshEditor() {
        super.refreshEditor();
        if (placeholderView != null) {
            // Same sizing rule as setPlaceholderDocument: 60.0 when the shape does not fit its
            // text, otherwise the content width converted from pixels.
            if (!isFitShape()) {
                setFontSize(placeholderView.getDocument(), 60.0);
            } else {
                setFontSize(placeholderView.getDocument(), fromPixels(getContentRect().width()));
            }
            // Invalidated after the font change so the placeholder measures its text again.
            placeholderView.invalidateLayout();
        }
    }
    
    @Override
    public void syncEditorLayout() {
        super.syncEditorLayout();
        if (placeholderView != null) {
            // The placeholder is laid out with the same rules as the editor, so both take the same
            // area.
            layoutEditor(placeholderView);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more;
        // Placeholder and editor exclude each other through hasFillEffect; any other child always
        // draws. Returning false for a skipped child reports that it needs no further drawing.
        if (child == placeholderView) {
            more = hasFillEffect() ? super.drawChild(canvas, child, drawingTime) : false;
        } else if (child == editor) {
            more = !hasFillEffect() ? super.drawChild(canvas, child, drawingTime) : false;
        } else {
            more = super.drawChild(canvas, child, drawingTime);
        }
        return more;
    }

    @Override
    public void setPixelsPerLogicalUnit_(float pixelsPerLogicalUnit) {
        super.setPixelsPerLogicalUnit_(pixelsPerLogicalUnit);
        if (placeholderView != null) {
            // Keeps the placeholder at the same zoom as this frame.
            placeholderView.setPixelsPerLogicalUnit_(pixelsPerLogicalUnit);
        }
    }

    public void setPlaceholderDocument(TextParagraph placeholderText) {
		// Compares by identity, so passing the current document again reapplies neither the font
		// size nor the style.
		if (placeholderText != this.placeholderDocument) {
	        this.placeholderDocument = placeholderText;
            // The size is set on the document before a view receives it.
            if (!isFitShape()) {
                setFontSize(placeholderDocument, 60.0);
            } else {
                setFontSize(placeholderDocument, fromPixels(getContentRect().width()));
            }
        		
        	if (placeholderView != null) {
        	    placeholderView.setDocument(placeholderText);
        	} else {
        	    // Built on the first call only. It ignores input, may draw outside its bounds and
        	    // its padding, starts at this frame's current scale and becomes a child of this
        	    // frame.
        	    placeholderView = new PlaceholderView(getContext(), placeholderDocument, null, viewController);
                placeholderView.host = this;
                placeholderView.setScrollContainer(this);
                placeholderView.setUserInteractionEnabled(false);
                placeholderView.setClipToPadding(false);
                placeholderView.setClipChildren(false);
                placeholderView.setPixelsPerLogicalUnit_(getPixelsPerLogicalUnit_());
                this.addView(placeholderView);
        	}
        	// Runs on both paths, after the document is attached to the view.
        	syncPlaceholderStyle();
	    }
	}

}
