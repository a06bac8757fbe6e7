/*
 * Renders a DiagramShape2 model as an Android view. onDraw paints the fill and line through a
 * ShapeRenderer. When any reflection, glow, shadow or emboss format is active, it draws into an
 * offscreen layer that the effect passes read through contentBitmap; shadow and emboss replace
 * that bitmap with their own output before the last result reaches the screen. bindShape builds
 * one TextEditorView child for the shape's text, and layoutEditor places it inside the inset,
 * rotated text rectangle from getEditorBounds, following the alignment anchor and the clampTop
 * flag. Touches go to the editor while editing is set; otherwise a second down inside the
 * IdleTimer window opened by the first, then an up, calls startEditingAt, and a pending shape with
 * a hyperlink handles taps on it. onChildFrameUpdated drops the reflection view and recycles the
 * cached effect bitmaps, and discard relies on it before reporting the view to the listener.
 */
package com.valroro.notes;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Build;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.EngineUtil;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.IdleTimer;
import com.valroro.iphone.OffsetPoint;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.Camera3DFormat;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.AnimationTypes;
import com.valroro.o2.formula.TextParagraph;
import com.valroro.o2.formula.RoundRect;
import com.valroro.o2.formula.EmbossFormat;
import com.valroro.o2.formula.MarginItem;
import com.valroro.o2.formula.ScaledItem;
import com.valroro.o2.formula.Fill;
import com.valroro.o2.formula.DiagramShape2;
import com.valroro.o2.formula.HyperlinkBase;
import com.valroro.o2.formula.PictureShape2;
import com.valroro.o2.formula.ShapeFormat;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.RotatableRect;
import com.valroro.o2.formula.ReflectionSink;
import com.valroro.o2.formula.EffectTarget;
import com.valroro.o2.formula.TextBodyProperties;
import com.valroro.o2.formula.TextEnums;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.datetime.AngleUtils;
import com.valroro.datetime.Constants;
import com.valroro.text.MutableDouble;
import com.valroro.utils.BitmapUtils;
import com.valroro.utils.BlendModes;
import com.valroro.utils.ViewLayoutUtils;
import com.valroro.wordprocessor.CoreTextPageView;
import com.valroro.wordprocessor.EditorCallbacks;
import com.valroro.wordprocessor.PageLayout;

public class TextShapeView extends ColorFilterView implements ItemMoveTimer, EditorCallbacks {
    /**
     * ImageView child that shows the faded reflection. placeReflection creates it, and
     * onChildFrameUpdated removes it and sets the field to null so the next draw rebuilds it.
     */
    private ImageView reflectionView;
    /**
     * Bitmap the effect passes read from. onDraw points it at layerBitmap, drawShadow moves it to
     * shadowBitmap and drawEmboss to a bitmap it allocates, so the reflection sees the shadowed
     * result but not the embossed one.
     */
    private Bitmap contentBitmap;
    /**
     * Working buffers sized with BitmapUtils.ensureSize by the shadow and reflection passes and
     * kept in fields between draws; onChildFrameUpdated recycles them.
     */
    private Bitmap shadowBitmap;
    private Bitmap reflectionBitmap;
    private Bitmap innerShadowBitmap;
    private Bitmap innerMaskBitmap;
    private Bitmap innerGlowBitmap;
    private Bitmap outerShadowBitmap;
    private Bitmap gradientBitmap;
    private Bitmap fadeBitmap;

    /**
     * Re-entry guards: each is set while its pass runs, so that pass is skipped if it is reached
     * again before it finishes.
     */
    private boolean drawingReflection = false;
    private boolean drawingGlow = false;
    private boolean drawingShadow = false;
    private boolean hyperlinkTouched; // whether we have touched a hyperlink but have not yet released
    // Editing State
    Constants.TextAnchor alignment = Constants.TextAnchor._etat_middle;
    TextEditorView editor;
    float baseScale = 1.0f;
    /**
     * Last value given to setOpacity, or the fill opacity read in bindShape.
     */
    float opacity;
    boolean editing = false;
    /**
     * When set and the text is taller than the editor bounds, layoutEditor pins the text to the
     * top and clips its height. bindShape sets it for shapes in a parent document that are not
     * watermark text.
     */
    public boolean clampTop = false;
    /**
     * Non-null only while the tap window from startLongPress is open; both its expiry and
     * cancelLongPress set it back to null.
     */
    IdleTimer longPressTimer2;
    /**
     * Set by a down that arrives while longPressTimer2 is still running; an up with this flag set
     * starts editing.
     */
    boolean dragging;
    private Bitmap layerBitmap;
    /**
     * Largest distance, in pixels, from a touch to an outline segment that hitsOutline still
     * counts as a hit; it is read from resources when the view is constructed.
     */
    protected final float lineHitDistance = getResources().getDimension(R.dimen.o2__line_hit_distance);

    public TextShapeView(Context context) {
        super(context);
    }

    /**
     * Hook for subclasses. onDraw calls it after drawBackground, on the offscreen layer when
     * effects are active.
     */
    protected void drawContent(ExtRectF bounds, Canvas canvas) {
        // Do nothing
    }

    /**
     * Hook that onDraw calls after the fill and line and before drawContent, on the same canvas.
     */
    void drawBackground(ExtRectF bounds, Canvas canvas) {
        // Do nothing
    }

    /**
     * True when the shape has an enabled reflection format; drawReflectionPass uses the same test.
     */
    private boolean hasFillEffect() {
        DiagramShape2 diagramShape = (DiagramShape2) getModel();
        ReflectionSink reflection = diagramShape.getReflectionFormat();
        return reflection != null && reflection.isEnabled();
    }

    /**
     * True when the effect format has a non-zero distance, which is the condition under which
     * drawShadow draws.
     */
    private boolean hasGlowEffect() {
        DiagramShape2 diagramShape = (DiagramShape2) getModel();
        EffectTarget glow = diagramShape.getEffectFormat();
        return glow != null && glow.getDistance() != 0.0;
    }

    /**
     * True when the shadow format has a non-zero radius, which is the condition under which
     * drawGlow draws.
     */
    private boolean hasShadowEffect() {
        DiagramShape2 diagramShape = (DiagramShape2) getModel();
        ScaledItem shadow = diagramShape.getShadowFormat();
        return shadow != null && shadow.getRadius() != 0.0;
    }

    /**
     * Same bevel test as drawEmboss: true when either the top or the bottom bevel is not none.
     */
    private boolean hasEmbossEffect() {
        DiagramShape2 diagramShape = (DiagramShape2) getModel();
        EmbossFormat emboss = diagramShape.getEmbossFormat();
        return emboss != null && (emboss.getBevelTop() != Constants.FillOption._bs_none || emboss.getBevelBottom() != Constants.FillOption._bs_none);
    }

    @TargetApi(11)
    private void applyAlpha(float opacity) {
        if (Build.VERSION.SDK_INT >= 11) {
            setAlpha(opacity);
        }
    }

    /**
     * Render a reflection of the shape contents below the shape.
     *
     * @param bounds The bounds of the overall area to be reflected in drawing
     *               units.
     * @param canvas The canvas to draw on
     */
    private void drawReflection(ExtRectF bounds, Canvas canvas) {
        EngineObject model = getModel();
        ExtRectF frameRect = getFrame();
        // Extra height of the drawing area over the frame; it is subtracted from the reflection's
        // top below.
        float deltaLeft = bounds.height() - frameRect.height();

        DiagramShape2 diagramShape = (DiagramShape2) model;
        ReflectionSink reflection = diagramShape.getReflectionFormat();
        double fractionLength = reflection.getFadeFraction();
        if (fractionLength == 0) {
            // A zero fraction is treated as the full length.
            fractionLength = 1;
        }

        float frameRotation = 0f;
        if (!reflection.rotatesWithShape()) {
            // Apply the rotation only when the reflection does not
            // rotate with the shape.
            frameRotation = (float) Math.toDegrees(diagramShape.getRotationRadians());
        }

        // Rotates first, then flips vertically about the origin. createBitmap applies the matrix
        // and sizes the result to the transformed bounds, so a rotated copy can be larger than
        // contentBitmap.
        Matrix matrix = new Matrix();
        matrix.postRotate(frameRotation);
        matrix.postScale(1, -1);

        // Create a vertically flipped copy of the original bitmap.
        Bitmap mutableBitmap = Bitmap.createBitmap(contentBitmap, 0, 0, contentBitmap.getWidth(), contentBitmap.getHeight(), matrix, true);

        // Sizes come from the transformed copy, not from contentBitmap, because rotation can
        // enlarge it.
        int width = mutableBitmap.getWidth();
        int height = mutableBitmap.getHeight();
        // Create a gradient and use it as the alpha channel of the copy.
        Paint paint = new Paint();
        gradientBitmap = BitmapUtils.ensureSize(gradientBitmap, width, height);
        gradientBitmap.eraseColor(Color.TRANSPARENT);
        Canvas maskCanvas = new Canvas(gradientBitmap);
        // The gradient runs from opaque white at the top to transparent at height * fractionLength
        // and stays transparent below, because of CLAMP; for a 200 pixel copy and a fraction of
        // 0.5 the fade ends at row 100.
        paint.setShader(new LinearGradient(0, 0, 0, (float) (height * fractionLength), new int[]{Color.WHITE, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
        maskCanvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);
        paint.setAntiAlias(true);

        // The gradient is copied into fadeBitmap with the anti-aliased paint, and the mask step
        // below reads this copy.
        fadeBitmap = BitmapUtils.ensureSize(fadeBitmap, width, height);
        maskCanvas = new Canvas(fadeBitmap);
        fadeBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawBitmap(gradientBitmap, 0, 0, paint);

        // The flipped copy is drawn first, then the fade is composited with dstIn, so the copy
        // keeps its pixels only as far as the gradient is opaque.
        reflectionBitmap = BitmapUtils.ensureSize(reflectionBitmap, width, height);
        reflectionBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas = new Canvas(reflectionBitmap);
        maskCanvas.drawBitmap(mutableBitmap, 0, 0, paint);
        paint.setXfermode(BlendModes.dstIn);
        maskCanvas.drawBitmap(fadeBitmap, 0, 0, paint);

        // Worked example: bounds 300 high and a frame 200 high give deltaLeft 100; a copy 200 high
        // at distance 0 then gives top = 0 + 50 - 100 = -50. left centres the copy horizontally in
        // the bounds.
        int top = (int) ((int) toPixels(reflection.getDistance()) + (bounds.height() - height) / 2.0f - deltaLeft);
        int left = (int) ((bounds.width() - width) / 2.0f);

        // Placement, opacity and rotation are applied only when there is no reflection view or its
        // size no longer matches. onChildFrameUpdated drops the view so the next pass places it
        // again.
        if (reflectionView == null || reflectionView.getHeight() != height || reflectionView.getWidth() != width) {
            placeReflection(left, top, width, height, reflectionBitmap, (float) reflection.getOpacity(), frameRotation);
        }
    }

    /**
     * Hyperlink of the shape, or null when the model is not a DiagramShape2. The go-to menu item
     * and the tap handling in onTouchEvent use it.
     */
    private HyperlinkBase getHyperlink() {
        EngineObject model = getModel();
        if (model instanceof DiagramShape2) {
            DiagramShape2 diagramShape = (DiagramShape2) model;
            return diagramShape.getConnection();
        }
        return null;
    }

    /**
     * Angle, in degrees, at which the editor is drawn. Upright text counters the shape's rotation;
     * otherwise the text follows getRotation, plus 180 when flipped. Vertical text types then add
     * 90 (clockwise, East Asian, Mongolian) or subtract 90 (counterclockwise). For example, an
     * unflipped, non-upright shape at 30 degrees with 90-clockwise text gives 120.
     */
    private float getTextRotationAngle() {
        float angle = 0.0f;
        DiagramShape2 diagramShape2 = (DiagramShape2) getModel();
        TextBodyProperties bodyProperties = diagramShape2.getTextBodyProperties();

        if (bodyProperties.isUpright()) {
            angle = -1.0f * (float) AngleUtils.toDegrees(diagramShape2.getRotationRadians());
        } else {
            angle = (float) AngleUtils.toDegrees(diagramShape2.getRotation());
            if (diagramShape2.isFlipped()) {
                angle += 180;
            }
        }

        switch (bodyProperties.getVerticalType()) {
            case _tdt_90_clockwise:
            case _tdt_east_asian_vertical:
            case _tdt_mongolian_vertical:
                angle += 90;
                break;
            case _tdt_90_counterclockwise:
                angle -= 90;
                break;
        }

        return angle;
    }

    /**
     * Fill opacity of the model, or 1 when it has no fill style; bindShape stores it in opacity.
     */
    public float getFillOpacity() {
        DiagramShape2 model = (DiagramShape2) getModel();
        Fill fill = model.getFillStyle();
        if (fill != null) {
            return (float) fill.getOpacity();
        }
        return 1.0f;
    }

    // Set the opacity of the fill and the line
    public void setOpacity(float o) {
        // The fill is created if missing, but only for views that support a fill. The line format
        // is always written, so it must be non-null. The view alpha is then set to the same value.
        DiagramShape2 ds = (DiagramShape2) getModel();
        if (supportsFill()) {
            Fill fill = ds.getFillStyleOrCreate();
            fill.applyOpacity(o);
        }

        ShapeFormat lf = ds.getLineFormat();
        lf.setOpacity(o);
        opacity = o;
        applyAlpha(opacity);
    }
    // Model related methods and properties

    @Override
    public void bindShape(EngineObject newModel) {

        super.bindShape(newModel);

        // newModel must be a DiagramShape2; the cast fails otherwise.
        DiagramShape2 diagramShape2 = (DiagramShape2) newModel;

        // The editor is built only once per view; recreateEditor clears it to force a rebuild. The
        // top-level view must be a ChartGroupView.
        if (this.canEdit() && editor == null) {
            ChartGroupView container = (ChartGroupView) getTopLevelView();
            AnimationTypes.DocumentParentType parentType = container.getDocumentParentType();

            // First looks for an existing document without asking for creation. Only when that
            // document is missing or has no content is one requested below with the container's
            // parent type.
            MarginItem documentAt = diagramShape2.getDocumentAt(false);
            DocumentEditor2 tp = null;
            if (documentAt != null) {
                tp = documentAt.getContent();
            }

            if (tp == null) {
                documentAt = diagramShape2.getDocumentAt(true, parentType);

                tp = documentAt.getOrCreateContent();

                // A new document is anchored to the top for a top-anchored RoundRect. Any other
                // shape gets a middle anchor and a centred default paragraph style applied at
                // offset 0.
                if (diagramShape2 instanceof RoundRect && ((RoundRect) diagramShape2).isTopAnchored()) {
                    documentAt.setState(Constants.TextAnchor._etat_top);
                } else {
                    documentAt.setState(Constants.TextAnchor._etat_middle);
                    Paragraph3 paragraphStyle = tp.getDefaultStyle();
                    paragraphStyle.setAlignment(TextEnums.ParagraphAlignmentType._ta_center);
                    tp.applyStyleAt(tp.createRange(0, 0), paragraphStyle);
                }
            }

            // setFontSize sets the wrap width of the first section's page. Shapes that do not fit
            // the text get a fixed 60; others get the editor bounds width converted back from
            // pixels. refreshEditor repeats the same choice.
            if (!isFitShape()) {
                setFontSize(tp, 60);
            } else {
                setFontSize(tp, fromPixels(getEditorBounds().width()));
            }

            PageLayout pageInfo = null;
            if (container instanceof CoreTextPageView) {
                pageInfo = ((CoreTextPageView) container).pageInfo;
            }

            // The cast requires the document to be a TextParagraph. The editor starts with user
            // interaction off, and startEditingAt later begins editing.
            editor = new TextEditorView(getContext(), (TextParagraph) tp, pageInfo, viewController);

            editor.owner = this;
            editor.setScrollContainer(this);
            editor.setUserInteractionEnabled(false);
            editor.setClipToPadding(false);
            editor.setClipChildren(false);
            editor.setPixelsPerLogicalUnit_(getPixelsPerLogicalUnit_());
            // Clamping to the top applies only to shapes in a parent document that are not
            // watermark text.
            if (parentType == AnimationTypes.DocumentParentType._ed_parent_document && diagramShape2.getTextKind() != TextEnums.TextKind._watermark_text) {
                clampTop = true;
            }
            // The anchor is read after a new document has had its state set, so alignment matches
            // what was just stored.
            alignment = documentAt.getState();

            if (GraphicsUtils.isLayoutRtl(getContext())) {
                editor.setDirectionRtl();
                editor.refreshDisplay();
            }
            // Mark the document of the new editor as unmodified.
            editor.getDocument().setModified(false);
            addView(editor);
        }
        // Opacity is refreshed on every bind, even when no editor is created.
        opacity = getFillOpacity();
    }

    /**
     * Removes the current editor and binds the same model again; because editor is null, bindShape
     * builds a new one from the model's document.
     */
    public void recreateEditor() {
        removeView(editor);
        editor = null;
        bindShape(getModel());
    }

    /**
     * Picture shapes keep their fill. Every shape receives the colour's alpha as a fraction
     * through setGradientStart; for example, alpha 128 gives about 0.502.
     */
    public void setFillColour(int colour) {
        DiagramShape2 model = (DiagramShape2) getModel();
        if (model != null) {
            if (!(model instanceof PictureShape2)) {
                model.setSolidFill(colour);
            }
            model.setGradientStart(Color.alpha(colour) / 255.0f);
        }
    }

    @Override
    public void setPixelsPerLogicalUnit_(float pixelsPerUnit) {
        // Keeps the editor's scale in step with the view's, so both convert logical units the same
        // way.
        super.setPixelsPerLogicalUnit_(pixelsPerUnit);
        if (editor != null) {
            editor.setPixelsPerLogicalUnit_(pixelsPerUnit);
        }
    }

    /**
     * Return the alignment from the state.
     */
    public Constants.TextAnchor getTextAnchor() {
        return alignment;
    }

    /**
     * Returns true here. It gates editor creation in bindShape, the tap-to-edit handling, dismiss
     * and canEditText, and subclasses can override it.
     */
    public boolean canEdit() {
        return true;
    }

    /**
     * A text box is a RoundRect with its text-box flag set (RoundRect.isSelected; the reader sets
     * it for an msosptTextBox, which otherwise shares the "rect" preset with a rectangle).
     */
    public boolean isTextBox() {
        EngineObject shape = getModel();
        return shape instanceof RoundRect && ((RoundRect) shape).isSelected();
    }

    public boolean isFitShape() {
        // True when the text body wraps or parentFrame is a FrameView. A true result sizes the
        // wrap and editor width to the text bounds; false uses the fixed 60.
        TextBodyProperties tbp = ((DiagramShape2) getModel()).getTextBodyProperties();
        boolean isGrouped = !(parentFrame instanceof FrameView);
        return (tbp != null && tbp.wrapsText()) || !isGrouped;
    }

    public boolean isEditing() {
        return editing;
    }

    @Override
    public boolean canStartEdit() {
        // Editing can start only while the view is attached, with a listener that reports this
        // view locked, when not already editing and when the frame is not being dragged.
        return !isDetached() && listener != null && listener.isViewLocked(this) && !isEditorTouchable() && !isDraggingFrame;
    }

    /** The layout of the editor's text (its first page), whose margins place the text in the frame. */
    PageLayout getLayoutMetrics() {
        // Requires an editor; it fails if called before bindShape has created one.
        return editor.getDocumentModel().getPage(0);
    }

    /**
     * Get the rectangle containing the text bounds in view units.
     */
    ExtRectF getEditorBounds() {
        ExtRectF result;
        DiagramShape2 ds = (DiagramShape2) getModel();
        if (ds == null) {
            // Avoid a crash when the shape has not been initialised yet.
            result = getContentRect().copy();
        } else {
            // Frame rectangle relative to orginal rectangle in Core units.
            TextBodyProperties tbp = ds.getTextBodyProperties();
            // Insets are model values converted to pixels; they later shrink the text rectangle on
            // each side.
            float insetLeft = toPixels(tbp.getLeftInset());
            float insetTop = toPixels(tbp.getTopInset());
            float insetRight = toPixels(tbp.getRightInset());
            float insetBottom = toPixels(tbp.getBottomInset());

            // The rotated box for the text, Core units.
            // The rectangle relative to the original unrotated rectangle
            if (originalFrame == null) {
                // The base rectangle is computed only while originalFrame is null and is then
                // reused.
                originalFrame = EngineUtil.getEngineBaseRect(ds);
            }
            RotatableRect rect = new RotatableRect();
            rect.setOrigin(originalFrame.left, originalFrame.top);
            rect.setSize(originalFrame.width(), originalFrame.height());
            // The model returns its text rectangle for a rectangle at the base origin and size;
            // subtracting the base origin below makes it relative to the shape.
            RotatableRect textRectangle = ds.getTextRect(rect);

            float textRectLeft = toPixels(textRectangle.getX() - originalFrame.left);
            float textRectTop = toPixels(textRectangle.getY() - originalFrame.top);
            float textRectWidth = toPixels(textRectangle.getWidth());
            float textRectHeight = toPixels(textRectangle.getHeight());

            // The final bounds
            ExtRectF frameRect = getContentRect();
            ExtRectF textBounds = ExtRectF.createRect(textRectLeft + frameRect.left, textRectTop + frameRect.top, textRectWidth, textRectHeight);
            // Width and height are floored at 0, so insets larger than the text box give an empty
            // rectangle rather than a negative one. For example, a 200 pixel wide text box with 10
            // pixel insets on both sides gives a 180 pixel editor starting 10 pixels in.
            float editorWidth = Math.max(0, textBounds.width() - insetLeft - insetRight);
            float editorHeight = Math.max(0, textBounds.height() - insetTop - insetBottom);
            result = ExtRectF.createRect(textBounds.left + insetLeft, textBounds.top + insetTop, editorWidth, editorHeight);

            // A rotated text box is mapped about its own centre and replaced by the axis-aligned
            // bounds of the result, so at 90 degrees the width and height swap.
            float rotation = getTextRotationAngle();
            if (rotation != 0) {
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.setRotate(rotation, result.left + result.width() / 2.0f, result.top + result.height() / 2.0f);
                rotationMatrix.mapRect(result);
            }
        }

        return result;
    }

    @Override
    public void refreshEditor() {
        // Recomputes the wrap width with the same rule as bindShape, then has the editor lay out
        // its content again.
        if (editor != null) {
            if (!isFitShape()) {
                setFontSize(editor.getDocument(), 60);
            } else {
                setFontSize(editor.getDocument(), fromPixels(getEditorBounds().width()));
            }
            editor.updateContentLayout();
        }
    }

    /**
     * The width, in inches, the text wraps to: its first section's page width.
     */
    protected void setFontSize(DocumentEditor2 tp, double size) {
        tp.getSection(0).getPageSetup().setWidth(size);
    }

    /**
     * Positions the editor inside getEditorBounds. The anchor picks the vertical slot for the
     * text's content height, a shape that does not fit the text gets the fixed 60-unit width
     * placed by the editor's horizontal alignment, and the centre and pivot are set from the
     * result.
     */
    void layoutEditor(TextEditorView editor) {
        ExtRectF parentRect = getEditorBounds();
        float parentHeight = parentRect.height();
        float contentHeight = (float) editor.getContentHeight();
        ExtRectF res = ExtRectF.empty();
        Constants.TextAnchor alignment = this.alignment;
        // Overflowing text with clampTop set is forced to the top and cut to the bounds' height;
        // for example, 150 pixels of text in a 100 pixel box gives a 100 pixel rectangle at the
        // top.
        if (clampTop && contentHeight > parentHeight) {
            //Make sure text is on top
            alignment = Constants.TextAnchor._etat_top_centered;
            contentHeight = parentHeight;
        }

        // Anchors not listed here leave res as the empty rectangle.
        switch (alignment) {
            case _etat_top:
            case _etat_top_centered:
                res = ExtRectF.createRect(parentRect.left, parentRect.top, parentRect.width(), contentHeight);
                break;

            case _etat_bottom:
            case _etat_bottom_centered:
                res = ExtRectF.createRect(parentRect.left, parentRect.top + parentRect.height() - contentHeight, parentRect.width(), contentHeight);
                break;

            case _etat_middle:
            case _etat_middle_centered:
                // Middle anchoring centres the content; for example, 40 pixels of text in a 100
                // pixel box starts 30 pixels below the top.
                res = ExtRectF.createRect(parentRect.left, parentRect.top + ((parentHeight - contentHeight) / 2.0f), parentRect.width(), contentHeight);
                break;
        }

        // Uses the same 60 as the wrap width set in bindShape and refreshEditor, converted to
        // pixels. The rectangle is shifted by half the spare width when the text is centred, or by
        // all of it when right-aligned.
        if (!isFitShape()) {
            float diff = toPixels(60.0);
            res.right = res.left + diff;
            if (editor.isHorizontallyCentered()) {
                res.offset((parentRect.width() - diff) / 2.0f, 0);
            } else if (editor.isRightAligned()) {
                res.offset(parentRect.width() - diff, 0);
            }
        }
        // Centre of the editor bounds, expressed relative to the editor's own origin.
        editor.setCenterX((parentRect.left + parentRect.right) / 2.0f - res.left);
        editor.setCenterY((parentRect.top + parentRect.bottom) / 2.0f - res.top);

        editor.setPivotX(editor.getTextFrameCenterX());
        editor.setPivotY(editor.getTextFrameCenterY());
        // Layout truncates the coordinates to ints. The text frame is refreshed afterwards only
        // when the editor reports that it needs it.
        editor.layout((int) res.left, (int) res.top, (int) res.right, (int) res.bottom);

        if (editor.needsTextFrameUpdate()) {
            editor.updateTextFrame();
        }
    }

    public void setAlignment(Constants.TextAnchor alignment) {
        // Re-lays out the editor with the new anchor, then stores the anchor in the document
        // returned by getDocumentAt(true).
        this.alignment = alignment;
        syncEditorLayout();

        DiagramShape2 ds = (DiagramShape2) getModel();
        ds.getDocumentAt(true).setState(alignment);
    }

    /** True when the editor's document changed since the editor was created (it starts unmodified). */
    public boolean hasPendingEdit() {
        return editor != null && editor.getDocument().modified;
    }

    public void syncEditorLayout() {
        // Does nothing until an editor exists; onLayout, setAlignment and removeSnapshot call it.
        if (editor != null) {
            layoutEditor(editor);
        }
    }

    /**
     * Fill the context menu of this text area. Returns true if any item was added.
     */
    @Override
    public boolean onPrepareMenu() {
        // Items are rebuilt on each call, and each is added only when isMenuItemEnabled allows it.
        clearMenuItems();
        boolean hasItems = false;

        if (isMenuItemEnabled(R.id.o2__menu_delete)) {
            addMenuItem(R.id.o2__menu_delete, getContext().getString(R.string.o2__menu_delete));
            hasItems = true;
        }
        if (isMenuItemEnabled(R.id.o2__menu_copy)) {
            addMenuItem(R.id.o2__menu_copy, getContext().getString(R.string.o2__menu_copy));
            hasItems = true;
        }
        if (isMenuItemEnabled(R.id.o2__menu_go_to)) {
            addMenuItem(R.id.o2__menu_go_to, getContext().getString(R.string.o2__menu_go_to));
            hasItems = true;
        }

        return hasItems;
    }

    @Override
    protected boolean isMenuItemEnabled(int itemId) {
        // Delete is enabled only outside editing. Go-to is enabled only when the view controller
        // can handle the shape's hyperlink, which may be null. Any other id is disabled.
        boolean enabled = itemId == R.id.o2__menu_delete && !isEditing();
        if (itemId == R.id.o2__menu_go_to) {
            enabled = viewController.canHandle(getHyperlink());
        }

        return enabled;
    }

    @Override
    public void onMenuItemSelected(int id) {
        // Delete discards the view; go-to hands the hyperlink to the view controller.
        if (id == R.id.o2__menu_delete) {
            discard();
        } else if (id == R.id.o2__menu_go_to) {
            viewController.handleEvent(getHyperlink());
        }
    }

    void discard() {
        // Releases the reflection view and bitmaps before telling the listener, which must be
        // non-null here.
        onChildFrameUpdated();
        listener.onViewMoved(this);
    }

    @Override
    protected void resetState() {
        super.resetState();
    }

    /**
     * Return true if the this view can have a fill colour.
     */
    boolean supportsFill() {
        return true;
    }

    @Override
    protected void setModelFrame(ExtRectF frame) {
        super.setModelFrame(frame);
        // Once the superclass has stored the frame, the editor refreshes its own frame.
        if (editor != null) {
            editor.updateFrame();
        }
    }

    // Drawing
    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds cover the whole view in pixels and are passed to every pass.
        ExtRectF bounds = ExtRectF.createRect(0, 0, getWidth(), getHeight());
        DiagramShape2 diagramShape2 = (DiagramShape2) getModel();
        // The second argument is pixels per point (1/72 inch). The fill is dropped for views
        // without fill support and the line when it is not visible; the shape is drawn only if
        // either remains.
        ShapeRenderer ctx = new ShapeRenderer(getContext(), toPixels(1.0f / 72.0f));
        ctx.clipRect = getContentRect();
        ctx.fillStyle = supportsFill() ? diagramShape2.getFillStyle() : null;
        ctx.lineStyle = diagramShape2.getLineFormat().isVisible() ? diagramShape2.getLineFormat() : null;
        ctx.shadowEffect = diagramShape2.getBlipFill();
        // Any active effect moves drawing into layerBitmap, so the effect passes can read the
        // rendered pixels.
        boolean hasEffect = hasFillEffect() || hasGlowEffect() || hasShadowEffect() || hasEmbossEffect();

        // cameraMatrix is non-null only for a 3D camera with X or Y rotation. The shape rotation
        // is pre-concatenated into that same Matrix object, so the editor receives the combined
        // matrix through setCameraMatrix below.
        cameraMatrix = getCamera3DMatrix();
        if (cameraMatrix != null) {
            float rotation = (float) AngleUtils.toDegrees(diagramShape2.getRotationRadians());

            Matrix rotationMatrix = cameraMatrix;
            if (rotation != 0) {
                Matrix parentMatrix = new Matrix();
                parentMatrix.setRotate(rotation, getPivotX(), getPivotY());
                rotationMatrix.preConcat(parentMatrix);
            }

            canvas.save();
            canvas.concat(rotationMatrix);
        }

        if (editor != null) {
            // With offscreen mode on, the editor's bitmap from getOffscreenBitmap is composited
            // into the layer further down when present.
            editor.setOffscreenMode(hasEffect);
            editor.setCameraMatrix(cameraMatrix);
        }

        Canvas contentCanvas = canvas;
        if (hasEffect) {
            // Setup an in-memory bitmap to apply the effect.
            layerBitmap = BitmapUtils.ensureSize(layerBitmap, getWidth(), getHeight());
            // The layer is cleared each frame because the field keeps it between draws.
            layerBitmap.eraseColor(Color.TRANSPARENT);
            contentBitmap = layerBitmap;
            contentCanvas = new Canvas(contentBitmap);
        }

        if (ctx.fillStyle != null || ctx.lineStyle != null) {
            ctx.drawOpacity = true;
            draw(contentCanvas, ctx);
        }

        drawBackground(bounds, contentCanvas);

        drawContent(bounds, contentCanvas);

        if (hasEffect) {
            // The editor bitmap is drawn at the editor's position, rotated about the editor's
            // pivot when it has a rotation, so the effects cover the text as well.
            if (editor != null && editor.getOffscreenBitmap() != null) {
                float rotation = editor.getRotation();
                if (rotation != 0.0f) {
                    float cx = editor.getPivotX();
                    float cy = editor.getPivotY();
                    Matrix editorRotation = new Matrix();
                    editorRotation.setRotate(rotation, cx, cy);
                    editorRotation.postTranslate(editor.getLeft(), editor.getTop());
                    contentCanvas.drawBitmap(editor.getOffscreenBitmap(), editorRotation, null);
                } else {
                    contentCanvas.drawBitmap(editor.getOffscreenBitmap(), editor.getLeft(), editor.getTop(), null);
                }
            }

            // Order matters: glow and reflection read contentBitmap, shadow replaces it with
            // shadowBitmap, and emboss replaces it with a new bitmap. Whatever contentBitmap holds
            // at the end is what reaches the screen.
            drawGlow(bounds, contentCanvas);
            drawShadow(bounds, contentCanvas);
            drawReflectionPass(bounds, contentCanvas);
            drawEmboss(bounds, contentCanvas);
            canvas.drawBitmap(contentBitmap, 0, 0, null);
        }

        // Restores the canvas state saved when a camera matrix was applied, before the superclass
        // draws.
        if (cameraMatrix != null) {
            canvas.restore();
        }

        super.onDraw(canvas);
    }

    /**
     * If the reflection effect is set for the shape, draw a background layer with the reflection.
     *
     * @param bounds The size (width and height) of the enclosing needed to draw the layer.
     * @param canvas The (main) canvas to draw the reflection on.
     */
    void drawReflectionPass(ExtRectF bounds, Canvas canvas) {
        // The flag stops a nested call made during drawReflection from starting another pass.
        if (hasFillEffect() && !drawingReflection) {
            drawingReflection = true;
            drawReflection(bounds, canvas);
            drawingReflection = false;
        }
    }

    void placeReflection(int left, int top, int widthPx, int heightPx, Bitmap bitmap, float opacity, float rotation) {
        int bottom = top + heightPx;
        // Creates the reflection view on first use and sizes it at the origin; setX and setY set
        // its position afterwards.
        if (reflectionView == null) {
            reflectionView = new ImageView(getContext());
            reflectionView.setEnabled(false);
            addView(reflectionView);
        }
        reflectionView.layout(0, 0, widthPx, heightPx);
        reflectionView.setAlpha(opacity);
        reflectionView.setImageBitmap(bitmap);
        // The pivot is this view's pivot, so the negated rotation turns the reflection about the
        // same point as the shape.
        reflectionView.setPivotX(getPivotX());
        reflectionView.setPivotY(getPivotY());
        reflectionView.setRotation(-rotation); // The rotation is negated to compensate (absorb) the rotation applied when making the bitmap.

        // Perform the inverse of the rotation on the position of the reflection since the
        // layout does not appear to handle the rotation of the bitmap.
        Matrix matrix = new Matrix();
        // Example: with no rotation the matrix is the identity, so left 10 and top -50 with height
        // 200 put the view at x 10, y 150, the bottom of the computed area.
        matrix.setRotate(rotation);
        matrix.invert(matrix);
        float[] mPoints = new float[]{left, bottom};
        matrix.mapPoints(mPoints);
        int rLeft = (int) mPoints[0];
        int rTop = (int) mPoints[1];

        reflectionView.setX(rLeft);
        reflectionView.setY(rTop);
    }

    /**
     * Draws an outer blur of the content's alpha, in the shadow format colour, back into
     * contentBitmap itself and then onto canvas, so later passes see the glow.
     */
    void drawGlow(ExtRectF bounds, Canvas canvas) {
        DiagramShape2 diagramShape = (DiagramShape2) getModel();
        ScaledItem glow = diagramShape.getShadowFormat();
        if (!drawingGlow && glow != null && glow.getRadius() != 0) {
            drawingGlow = true;
            // The radius is converted to pixels and truncated to an int for the blur.
            int glowRadius = (int) toPixels(glow.getRadius());

            int glowColour = glow.getColor().toArgb();

            Bitmap bitmap = contentBitmap;
            // extractAlpha gives a mask of the content's coverage; the paint colour fills it, and
            // the OUTER blur keeps only the halo outside the shape.
            Bitmap alpha = bitmap.extractAlpha();

            Paint mPaint = GraphicsUtils.getBitmapPaint();
            mPaint.setColor(glowColour);

            Canvas iCanvas = new Canvas(bitmap);
            mPaint.setMaskFilter(new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.OUTER));

            iCanvas.drawBitmap(alpha, 0, 0, mPaint);
            canvas.drawBitmap(bitmap, 0, 0, null);
            drawingGlow = false;
        }
    }

    void drawShadow(ExtRectF bounds, Canvas canvas) {
        DiagramShape2 diagramShape = (DiagramShape2) getModel();
        EffectTarget effectTarget = diagramShape.getEffectFormat();
        ReflectionSink reflection = diagramShape.getReflectionFormat();
        if (!drawingShadow && effectTarget != null && effectTarget.getDistance() != 0) {
            drawingShadow = true;
            // transparency holds the opacity, 1 minus the format's transparency. For example, 0.25
            // gives 0.75 and an alpha byte of 191 (0.75 * 255 truncated), which replaces the alpha
            // of the format colour; a result of exactly -1 gives full alpha.
            double transparency = 1 - effectTarget.getTransparency();
            int colourAlpha;
            if (transparency == -1) {
                colourAlpha = 0xff000000;
            } else {
                colourAlpha = ((int) ((transparency) * 255.0)) << 24;
            }
            int shadowColour = colourAlpha | (effectTarget.getColor().toArgb() & 0x00ffffff);

            float shadowAngle = (float) effectTarget.getDirection();
            // For outer shadows, the direction is turned by the shape's rotation offset when the
            // reflection format is set to rotate with the shape.
            if (effectTarget.getStyle() == Constants.ShadowKind._ss_outer) {
                float rotationAngle = 0f;
                if (reflection != null && reflection.rotatesWithShape()) {
                    rotationAngle = (float) Math.toDegrees(diagramShape.getRotationOffset());
                }
                shadowAngle += rotationAngle;
            }

            // 1 inch = 72 points
            float shadowOffset = (toPixels(GraphicsUtils.pointsToInches(effectTarget.getDistance())));

            // Distance and blur are in points, converted to inches and then to pixels.
            float shadowSize = (toPixels(GraphicsUtils.pointsToInches(effectTarget.getBlurRadius())));

            // Screen y grows downward, so outer shadows use -sin for y: a 45 degree direction with
            // a 10 pixel distance moves the shadow about 7.07 right and 7.07 up. Inner shadows use
            // the opposite signs.
            float yPosn = (float) Math.sin(Math.toRadians(shadowAngle));
            float xPosn = (float) Math.cos(Math.toRadians(shadowAngle));

            // Outset of the shape's style; it insets the outer shadow rectangle and widens the
            // inner blur.
            int pad = getStyleOutset(diagramShape);

            // shadowBitmap matches contentBitmap in size and becomes contentBitmap at the end, so
            // later passes see the content and shadow together.
            shadowBitmap = BitmapUtils.ensureSize(shadowBitmap, contentBitmap.getWidth(), contentBitmap.getHeight());
            Canvas shadowCanvas = new Canvas(shadowBitmap);

            if (effectTarget.getStyle() == Constants.ShadowKind._ss_outer) {
                float xOffset = shadowOffset * xPosn;
                float yOffset = -shadowOffset * yPosn;

                Bitmap shadowSource = contentBitmap.extractAlpha();

                outerShadowBitmap = BitmapUtils.ensureSize(outerShadowBitmap, shadowSource.getWidth(), shadowSource.getHeight());
                Canvas tempCanvas = new Canvas(outerShadowBitmap);

                // Draw the shadow to a temporary bitmap buffer, outerShadowBitmap.
                Paint paint = GraphicsUtils.getBitmapPaint();
                paint.setColor(shadowColour);
                // Used as a shader, the alpha-only source paints the shadow colour wherever the
                // content has coverage; the blur is applied only for a positive size.
                paint.setShader(new BitmapShader(shadowSource, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                if (shadowSize > 0) {
                    paint.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.NORMAL));
                }
                tempCanvas.drawRect(pad, pad, shadowSource.getWidth() - pad, shadowSource.getHeight() - pad, paint);


                // Draw the temporary shadow bitmap (outerShadowBitmap) to the main canvas.
                shadowCanvas.drawBitmap(outerShadowBitmap, xOffset, yOffset, null);
                // The content is drawn over the offset shadow, so the shadow shows only around it.
                shadowCanvas.drawBitmap(contentBitmap, 0, 0, null);

                canvas.drawBitmap(shadowBitmap, 0, 0, null);

            } else if (effectTarget.getStyle() == Constants.ShadowKind._ss_inner) {
                Paint mPaint = GraphicsUtils.getBitmapPaint();

                mPaint.setAntiAlias(true);
                mPaint.setDither(true);

                float xOffset = -shadowOffset * xPosn;
                float yOffset = shadowOffset * yPosn;

                // innerShadowBitmap first holds the shadow colour over the whole covered area; the
                // steps below cut most of it away.
                Bitmap shadowSrc = contentBitmap.extractAlpha();
                innerShadowBitmap = BitmapUtils.ensureSize(innerShadowBitmap, shadowSrc.getWidth(), shadowSrc.getHeight());
                Canvas tempCanvas = new Canvas(innerShadowBitmap);

                Paint paint = GraphicsUtils.getBitmapPaint();
                paint.setColor(shadowColour);
                paint.setShader(new BitmapShader(shadowSrc, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                tempCanvas.drawRect(0, 0, shadowSrc.getWidth(), shadowSrc.getHeight(), paint);

                innerMaskBitmap = BitmapUtils.ensureSize(innerMaskBitmap, shadowSrc.getWidth(), shadowSrc.getHeight());
                Canvas tmpCav = new Canvas(innerMaskBitmap);
                // The mask starts opaque white with the content drawn on top; it is then drawn
                // shifted by the offset, and blurred when the size is positive, into
                // innerGlowBitmap.
                innerMaskBitmap.eraseColor(Color.WHITE);
                tmpCav.drawBitmap(contentBitmap, 0, 0, null);

                // Create a mask for the inner area and draw it in the glow bitmap, innerGlowBitmap.
                // The mask has a blur filter effect. The filter is only applied when the shadowSize
                // is none-zero.
                innerGlowBitmap = BitmapUtils.ensureSize(innerGlowBitmap, shadowSrc.getWidth(), shadowSrc.getHeight());
                Canvas glowCavas = new Canvas(innerGlowBitmap);
                Paint glowPainter = GraphicsUtils.getBitmapPaint();
                if (shadowSize > 0) {
                    glowPainter.setFilterBitmap(true);
                    glowPainter.setAntiAlias(true);
                    glowPainter.setColor(Color.WHITE);
                    glowPainter.setMaskFilter(new BlurMaskFilter(pad + shadowSize, BlurMaskFilter.Blur.NORMAL));
                }
                glowCavas.drawBitmap(innerMaskBitmap, xOffset, yOffset, glowPainter);
                paint.setColor(Color.WHITE);
                paint.setShader(null);
                // dstOut removes the shifted mask from the shadow, keeping the colour only where
                // the mask is partly or fully transparent. The content and then the remaining
                // inner shadow are drawn into shadowBitmap.
                paint.setXfermode(BlendModes.dstOut);
                tempCanvas.drawBitmap(innerGlowBitmap, 0, 0, paint);
                shadowCanvas.drawBitmap(contentBitmap, 0, 0, null);
                shadowCanvas.drawBitmap(innerShadowBitmap, 0, 0, null);

                canvas.drawBitmap(shadowBitmap, 0, 0, null);
            }

            // For both styles, the composed result becomes the new contentBitmap that reflection
            // and emboss read.
            contentBitmap = shadowBitmap;
            drawingShadow = false;
        }

    }

    void drawEmboss(ExtRectF bounds, Canvas canvas) {
        DiagramShape2 diagramShape = (DiagramShape2) getModel();
        EmbossFormat emboss = diagramShape.getEmbossFormat();
        if (emboss != null && (emboss.getBevelTop() != Constants.FillOption._bs_none || emboss.getBevelBottom() != Constants.FillOption._bs_none)) {
            // Bevel size is the largest width or height among the enabled bevels, in points. For
            // example, a 6 by 4 top bevel with no bottom bevel gives 6, and half of that in pixels
            // becomes the blur radius.
            double size = 0;

            if (emboss.getBevelBottom() != Constants.FillOption._bs_none) {
                size = Math.max(emboss.getBottomWidth(), emboss.getBottomHeight());
            }

            size = Math.max(size, emboss.getBevelTop() != Constants.FillOption._bs_none ? Math.max(emboss.getTopWidth(), emboss.getTopHeight()) : 0);

            float dp = (toPixels(GraphicsUtils.pointsToInches(size))) / 2.0f;

            // The light direction is the format's light angle turned by 80 degrees, expressed as
            // (cos, sin, 0.5), with a fixed ambient of 0.54 and a specular of 3.0.
            double sxx = emboss.getLightAngle();
            sxx += 80;
            float posn = (float) Math.sin(Math.toRadians(sxx));
            float posn_c = (float) Math.cos(Math.toRadians(sxx));
            posn_c *= 1f;
            posn *= 1f;
            float[] direction = new float[]{posn_c, posn, 1f / 2f};
            float ambient = 0.54f;
            float specular = 3.0f;
            // A new ARGB bitmap is allocated on every call and becomes contentBitmap; it is not
            // among the cached buffers.
            Bitmap embossBitmap = Bitmap.createBitmap(contentBitmap.getWidth(), contentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = GraphicsUtils.getBitmapPaint();
            Canvas eCanvas = new Canvas(embossBitmap);
            paint.setAntiAlias(true);
            paint.setMaskFilter(new EmbossMaskFilter(direction, ambient, specular, dp));
            eCanvas.drawBitmap(contentBitmap, 0, 0, paint);
            canvas.drawBitmap(embossBitmap, 0, 0, null);
            contentBitmap = embossBitmap;

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only a changed layout repositions the editor.
        if (changed && editor != null) {
            syncEditorLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean intercepted = false;

        // While editing, or while the editor is active, a copy of the event shifted into the
        // editor's coordinates goes to the editor first. The original reaches the superclass only
        // if the editor does not consume the copy, and the copy is recycled after use.
        if (isEditorTouchable() || (editor != null && editor.isEditorActive())) {
            MotionEvent e = MotionEvent.obtain(ev);

            OffsetPoint offset = ViewLayoutUtils.getRelativePosition(this, editor);
            e.offsetLocation(offset.x, offset.y);
            intercepted = editor.dispatchTouchEvent(e);
            e.recycle();
        }

        return intercepted || super.dispatchTouchEvent(ev);
    }

    /**
     * Only a down event can hit. Each consecutive pair of touchPoints forms a segment, and the
     * touch hits when its distance to the closest point on any segment is below lineHitDistance;
     * fewer than two points never hit.
     */
    final boolean hitsOutline(int mAction, MotionEvent event) {
        boolean hitIntercept = false;
        if (mAction == MotionEvent.ACTION_DOWN) {
            OffsetPoint downPoint = OffsetPoint.of(event.getX(), event.getY());

            for (int i = 0; i < touchPoints.size() - 1; i++) {
                OffsetPoint mHitPoint = touchPoints.get(i);
                OffsetPoint mHitPoint2 = touchPoints.get(i + 1);
                Point closestPoint = GraphicsUtils.closestPoint(mHitPoint.toPoint(), mHitPoint2.toPoint(), downPoint.toPoint());
                OffsetPoint intersectionPoint = OffsetPoint.of(closestPoint.x, closestPoint.y);
                float distance = GraphicsUtils.distance(downPoint, intersectionPoint);
                if (distance < lineHitDistance) {
                    hitIntercept = true;
                    break;
                }
            }
        }
        return hitIntercept;
    }

    @Override
    protected boolean wantsTouch(MotionEvent event) {
        // && binds tighter than ||, so the last clause is isPending() and a touch inside the
        // editor, taken together.
        return super.wantsTouch(event) || activateLater(OffsetPoint.of(event.getX(), event.getY()))
                || isPending() && ViewLayoutUtils.isTouchInView(event, editor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        // Multi-touch cancels the tap sequence and any hyperlink press, and returns the superclass
        // result unchanged.
        if (event.getPointerCount() != 1) {
            // Single-touch only
            cancelLongPress();
            hyperlinkTouched = false;
            return result;
        } else if (isEnabled() && isTouchEnabled() && canEdit() && !isEditorTouchable()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downPoint = OffsetPoint.of(event.getRawX(), event.getRawY());
                // A first down opens the timer window; a down while the window is still open marks
                // the second tap.
                if (longPressTimer2 == null) {
                    dragging = false;
                    startLongPress();
                } else {
                    dragging = true;
                }
                result = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moving beyond touchSlop from the down point closes the window, so a drag never
                // turns into editing.
                if (downPoint == null) {
                    cancelLongPress();
                } else {
                    int dx = (int) (event.getRawX() - downPoint.x);
                    int dy = (int) (event.getRawY() - downPoint.y);
                    if (dx * dx + dy * dy > touchSlop * touchSlop) {
                        cancelLongPress();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Editing starts on the up of a second tap inside the window, at the touch
                // position in view coordinates.
                if (longPressTimer2 != null && dragging) {
                    cancelLongPress();
                    startEditingAt(event.getX(), event.getY());
                }
            }
        }


        // Hyperlink taps are tracked only when nothing above consumed the event and the view is
        // pending with a hyperlink; every action is then consumed.
        if (!result) {
            HyperlinkBase hyperlink = getHyperlink();
            if (isPending() && hyperlink != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downPoint = OffsetPoint.of(event.getRawX(), event.getRawY());
                        hyperlinkTouched = true;
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        hyperlinkTouched = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (downPoint != null) {
                            int dx = (int) (event.getRawX() - downPoint.x);
                            int dy = (int) (event.getRawY() - downPoint.y);
                            boolean moved = dx * dx + dy * dy > touchSlop * touchSlop;
                            if (moved) {
                                hyperlinkTouched = false;
                                return true;
                            }
                        }
                        return true;
                    // The link fires on up only if the press was neither cancelled nor moved
                    // beyond touchSlop.
                    case MotionEvent.ACTION_UP:
                        if (hyperlinkTouched) {
                            viewController.handleEvent(hyperlink);
                        }
                        return true;
                    default:
                        return true;
                }
            }
        }

        return result;
    }

    void startLongPress() {
        // Replaces any running timer. When the timer finishes it clears itself through
        // cancelLongPress, closing the window in which a second down counts.
        cancelLongPress();
        // Start listening for another
        longPressTimer2 = new IdleTimer(400L, 400L) {
            @Override
            public void onFinish() {
                TextShapeView.this.cancelLongPress();
            }
        };

        longPressTimer2.start();
    }

    void startEditingAt(float relativeX, float relativeY) {
        // The listener is notified first. Editing is then set, so isEditorTouchable routes later
        // touches to the editor. The point is shifted by the editor's position before the
        // insertion point is placed. An editor is required.
        if (listener != null) {
            listener.onViewChanged(this);
        }
        setEditing(true);
        editor.beginEditing();

        OffsetPoint offset = ViewLayoutUtils.getRelativePosition(this, editor);
        BubblePosition selectionBubblePosition = BubblePosition.fromPoint(offset.x + relativeX, offset.y + relativeY);
        editor.setInsertionPointFromPoint(selectionBubblePosition);
    }

    void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean activateLater(OffsetPoint point) {
        // True when the point, converted from this view's coordinates to the editor's, lies inside
        // the editor; false when there is no editor.
        boolean result = false;
        TextEditorView textEditor = getEditor();

        if (textEditor != null) {
            OffsetPoint editorPoint = GraphicsUtils.convertPoint(this, getEditor(), point);

            result = textEditor.isPointInside(BubblePosition.fromPoint(editorPoint.x, editorPoint.y));
        }
        return result;
    }

    @Override
    public boolean isEditorTouchable() {
        // The editing flag also controls touchability: while it is set, touches go to the editor
        // and canMove is false.
        return editing;
    }

    public TextEditorView getEditor() {
        return editor;
    }

    public EmbeddedTextView getEmbeddedTextView() {
        return editor;
    }

    public void cancelLongPress() {
        // Does nothing when no timer is running; otherwise stops the timer and clears the field.
        if (longPressTimer2 != null) {
            longPressTimer2.cancel();
            longPressTimer2 = null;
        }
    }

    @Override
    public void onEditorClosed(TextEditorView editor) {
        // Called when the editor closes, and by dismiss; ends editing so touches return to this
        // view.
        invalidate();
        setEditing(false);
        clearRotation();
    }

    @Override
    public void ensureGestureHelper() {
        // Clears the parent frame's cached layout; parentFrame must be set.
        parentFrame.clearCachedLayout();
    }

    @Override
    public void removeSnapshot() {
        // Re-lays out the editor in the current bounds.
        syncEditorLayout();
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    protected void onFocusLost() {
    }

    /**
     * Drops the reflection view and recycles every cached effect bitmap. contentBitmap aliases
     * layerBitmap or shadowBitmap, or holds the emboss result of one draw, so it is not recycled
     * separately.
     */
    @Override
    public void onChildFrameUpdated() {
        if (reflectionView != null) {
            removeView(reflectionView);
            reflectionView = null;
        }

        BitmapUtils.recycle(layerBitmap);
        BitmapUtils.recycle(shadowBitmap);
        BitmapUtils.recycle(reflectionBitmap);
        BitmapUtils.recycle(innerShadowBitmap);
        BitmapUtils.recycle(innerMaskBitmap);
        BitmapUtils.recycle(innerGlowBitmap);
        BitmapUtils.recycle(outerShadowBitmap);
        BitmapUtils.recycle(gradientBitmap);
        BitmapUtils.recycle(fadeBitmap);

        if (editor != null) {
            editor.releaseResources();
        }

        super.onChildFrameUpdated();
    }

    @Override
    public void onFocusGained() {
    }

    @Override
    public boolean dismiss() {
        // The editor is closed and editing cleared before the superclass dismisses the view.
        if (canEdit() && editor != null) {
            editor.dismissEditor();
            onEditorClosed(editor);
        }

        return super.dismiss();
    }

    @Override
    public boolean canEditText() {
        return canEdit();
    }

    public float getBorderWidth() {
        // Line width from the model's line format, or 0 when there is none.
        EngineObject ds = getModel();
        ShapeFormat f = ((DiagramShape2) ds).getLineFormat();
        return f != null ? (float) f.getWidth() : 0f;
    }

    public void setBorderWidth(float width) {

        // The width is written as the shape's shadow blur, and a positive width turns on round
        // corners. The frame is then reset from the parent frame's bounds for this view, even
        // without a model.
        DiagramShape2 ds = (DiagramShape2) getModel();
        if (ds != null) {
            ds.setShadowBlur(width);
            ds.setRoundCorners(width > 0);
        }

        setFrame(CopyableRect.fromRect(parentFrame.getBounds(this)));
    }

    public int getBorderColour() {
        // Black when there is no model or no line format.
        int result = Color.BLACK;
        DiagramShape2 ds = (DiagramShape2) getModel();
        if (ds != null) {
            ShapeFormat lf = ds.getLineFormat();
            if (lf != null) {
                result = GraphicsUtils.colorOf(lf);
            }
        }

        return result;
    }

    public void setBorderColour(int color) {
        // The colour goes to the stroke style, and its alpha fraction goes to setStrokeDash.
        DiagramShape2 ds = (DiagramShape2) getModel();
        if (ds != null) {
            ds.setStrokeStyle(color);
            ds.setStrokeDash(Color.alpha(color) / 255.0f);
        }
    }

    public Constants.LineStyle getBorderLineStyle() {
        // Null without a model; with a model, the line format must be non-null.
        DiagramShape2 ds = (DiagramShape2) getModel();
        return ds != null ? ds.getLineFormat().dashStyle : null;
    }

    public void setBorderLineStyle(Constants.LineStyle lineStyle) {
        DiagramShape2 ds = (DiagramShape2) getModel();
        if (ds != null) {
            ds.setStyleMode(lineStyle);
        }
    }

    public void setBorderStyle(Constants.LineStyle value) {
        // Writes the same model property as setBorderLineStyle.
        DiagramShape2 ds = (DiagramShape2) getModel();
        if (ds != null) {
            ds.setStyleMode(value);
        }
    }

    @Override
    public InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public Fill getFillStyle() {
        DiagramShape2 ds = (DiagramShape2) getModel();
        return ds != null ? ds.getFillStyle() : null;
    }

    @Override
    public boolean canMove() {
        // Moving is allowed only while the view is active and not editing.
        return isActive() && !isEditorTouchable();
    }

    // Text rotation related fields and methods

    private static boolean isNonZero(double value) {
        return value != 0.0;
    }

    protected Matrix getCamera3DMatrix() {
        // Builds a perspective matrix only when the 3D camera has a non-zero X or Y rotation; Z
        // rotation alone gives null and no camera transform.
        DiagramShape2 ds2 = (DiagramShape2) getModel();
        Matrix result = null;

        if (ds2 != null) {
            Camera3DFormat camera3D = ds2.getCamera3D();
            if (camera3D != null && (isNonZero(camera3D.getRotationY()) || isNonZero(camera3D.getRotationX()))) {
                float scaleFactor = 8;
                // The camera distance shrinks as the field of view widens: 0 degrees gives 50, 60
                // gives 29 and 120 gives 8.
                scaleFactor += (1.0 - (camera3D.getFieldOfView() / 120.0)) * 42.0;
                float xRotation = (float) camera3D.getRotationX();
                float yRotation = (float) camera3D.getRotationY();
                float zRotation = (float) camera3D.getRotationZ();
                MutableDouble cx = new MutableDouble();
                MutableDouble cy = new MutableDouble();

                camera3D.getCenter(cx, cy);

                ExtRectF frameRect = getFrame();

                // Camera centre converted to pixels, relative to the frame's top-left corner.
                float cameraCenterX = (toPixels(cx.get()) - frameRect.left);
                float cameraCenterY = (toPixels(cy.get()) - frameRect.top);

                Camera camera = new Camera();
                Matrix mapMatrix = new Matrix();
                camera.rotate(xRotation, yRotation, zRotation);
                camera.setLocation(0, 0, scaleFactor);
                camera.getMatrix(mapMatrix);

                // Translating to the centre before the rotation and back after it makes the
                // rotation turn about that centre rather than the view's origin.
                mapMatrix.preTranslate(-cameraCenterX, -cameraCenterY);
                mapMatrix.postTranslate(cameraCenterX, cameraCenterY);

                result = mapMatrix;
            }
        }

        return result;
    }

    public void clearRotation() {

    }

    @Override
    public float getShapeRotation() {
        // Reports the view's own rotation, not the model's.
        return getRotation();
    }

    public void resetGestureState() {
        invalidate();
    }

    /**
     * A zero angle is applied only when the editor is still rotated.
     */
    @Override
    public void applyRotation() {
        super.applyRotation();

        // After the superclass rotates the view, the editor is turned by getTextRotationAngle
        // about its text frame centre.
        if (editor != null) {
            float rotation = getTextRotationAngle();
            if (rotation != 0.0f || editor.getRotation() != 0.0f) {
                editor.setPivotX(editor.getTextFrameCenterX());
                editor.setPivotY(editor.getTextFrameCenterY());
                editor.setRotation(rotation);
            }
        }
    }
}
