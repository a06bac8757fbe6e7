/*
 * Draws one laid-out page, held in pageInfo, and hosts the shape frames of the page's floating
 * items. drawContent paints in a fixed order: page borders and column rules, the body lines
 * (paragraph flows through drawFieldInLine, tables through drawRunsBlock), inline shapes, break
 * labels, page and overlay labels, and then the selection and track-change overlays. Each draw
 * first copies the canvas clip into visibleRegion, and isOutsideVisible uses it to skip elements
 * outside the clip. Floating frames are child views placed on the contentView or shadowView layer;
 * when a frame is moved or resized, updateFloatingItemFrame turns its new pixel bounds back into a
 * FramePosition anchored at a text position and triggers a relayout. setPageInfo must run before
 * any drawing method, because most of them read pageInfo without a null check.
 */
package com.valroro.wordprocessor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.valroro.text.BytesValue;
import com.valroro.text.BoolHolder;
import com.valroro.base.ByteArrayData;
import com.valroro.text.IntHolder;
import com.valroro.text.BaseValue;
import com.valroro.datetime.Constants;
import com.valroro.text.MutableString;
import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.DocumentPoint;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.OffsetPoint;
import com.valroro.iphone.PageRect;
import com.valroro.iphone.ResultHolder;
import com.valroro.iphone.Vector2;
import com.valroro.notes.ChartGroupView;
import com.valroro.notes.ShapeFrameView;
import com.valroro.notes.TextEditorView;
import com.valroro.notes.TextShapeView;
import com.valroro.notes.ViewHost;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.AnimationTypes;
import com.valroro.o2.formula.Border;
import com.valroro.o2.formula.CellRecord3;
import com.valroro.o2.formula.CharacterProps;
import com.valroro.o2.formula.Comment2;
import com.valroro.o2.formula.DiagramShape2;
import com.valroro.o2.formula.Document2;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.DrawingProps;
import com.valroro.o2.formula.EffectTarget;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.Fill;
import com.valroro.o2.formula.GradientFill;
import com.valroro.o2.formula.LayoutEnums;
import com.valroro.o2.formula.ListLabel;
import com.valroro.o2.formula.NumberedField;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.o2.formula.DataCell;
import com.valroro.o2.formula.PictureShape;
import com.valroro.o2.formula.PictureShape2;
import com.valroro.o2.formula.SectionPage;
import com.valroro.o2.formula.ShapeGroup;
import com.valroro.o2.formula.SlideMaster2;
import com.valroro.o2.formula.Schedule;
import com.valroro.o2.formula.TextCursor;
import com.valroro.o2.formula.TextEnums;
import com.valroro.o2.formula.TextRange;
import com.valroro.o2.formula.drawing.EffectEnums;
import com.valroro.datetime.SheetObject;
import com.valroro.layout.FontManager;
import com.valroro.layout.ParagraphFormat;
import com.valroro.layout.ParagraphLayout;
import com.valroro.layout.Range;
import com.valroro.layout.TextFlow;
import com.valroro.layout.TextRenderer;
import com.valroro.layout.TextRun;
import com.valroro.utils.BitmapUtils;
import com.valroro.utils.ViewLayoutUtils;
import com.valroro.wordprocessor.border.ParagraphBorderPainter;
import com.valroro.wordprocessor.border.TableBorderPainter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A {@link View} for displaying a single page.  Each {@code CoreTextPageView}
 * instance goes hand in hand with a {@link PageLayout}.
 */
public class CoreTextPageView extends ChartGroupView implements ViewHost {

    /**
     * Reference to the view scrolling this object
     */
    public final CoreTextScrollView scrollView;

    /**
     * Layer for frames that sit behind the text. setPageInfo creates it only for pages with a
     * non-empty header or footer and inserts it at child index 0, so it can stay null and every
     * use checks for that.
     */
    private PageShadowView shadowView;

    /**
     * The track changes pane. It is non-null only while shown, and each call to
     * setCommentsPaneShown removes it and builds a new one.
     */
    private TrackChangesView commentsPane;
    /**
     * Holds the last value passed to setCommentsPaneShown.
     */
    private boolean commentsPaneShown = false;

    boolean dirty;
    /**
     * Scratch rect that each updateVisibleRegion call fills, so no Rect is allocated per draw.
     */
    private Rect clipBounds = new Rect();

    /**
     * Cached known visible region of the underlying document.
     */
    private BoundedRect visibleRegion = new BoundedRect();

    /**
     * Target of offscreen drawing, resized by onDraw through BitmapUtils.ensureSize. reset,
     * releaseOffscreenBitmap, setOffscreenMode(false) and a size change in onLayout all recycle it
     * and set it back to null.
     */
    private Bitmap offscreenBitmap;
    /**
     * When true, onDraw renders contentView into offscreenBitmap instead of leaving the page to
     * the normal child drawing.
     */
    private boolean offscreenMode;
    /**
     * True only while onDraw draws contentView into the bitmap. During that time drawContent skips
     * pageTransform and the selection overlays, so the bitmap holds only page content.
     */
    private boolean drawingOffscreen;
    // Extra transform applied to the page content when drawn on screen; null draws it as is.
    private Matrix pageTransform = null;
    /**
     * Set by invalidate and onLayout. The next offscreen onDraw clears it and calls
     * notifyDelegateLayoutChanged once.
     */
    private boolean pendingRefresh;

    /**
     * "Page Break" Localized String.
     */
    private String pageBreakLabel;
    /**
     * "Column Break" Localized String.
     */
    private String columnBreakLabel;
    /**
     * Continuous section break Localized String.
     */
    private String continuousBreakLabel;
    /**
     * Next page section break Localized String.
     */
    private String nextPageBreakLabel;

    /**
     * Localized string for undoing an InsertImage command.
     */
    private MutableString insertImageUndoLabel;

    /** Cached width of a border in window coordinates. */
    private final float inlineBorderThickness;

    /**
     * The page this view shows. It is null after reset and until setPageInfo. Most drawing and
     * hit-test methods read it without checking for null; getFloatingItem, getTrackChangesRect and
     * layoutSnapshot check it first.
     */
    public PageLayout pageInfo;

    //-- Cached delegate state --------------------------------------------- //

    private HashMap<SheetObject, Bitmap> imageCache = new HashMap<>();

    /**
     * Full-size child layer. onLayout lays it out to the view's size and invalidate invalidates it
     * with this view. In offscreen mode it is the view that onDraw renders into the bitmap.
     */
    private final OverlayView contentView;

    //-- Constructors & Initialization ------------------------------------- //

    /**
     * @param context
     * @param scrollView    The scrolling view of which this is as child view.
     */
    public CoreTextPageView(Context context, CoreTextScrollView scrollView) {
        super(context);
        this.scrollView = scrollView;

        Resources res = getResources();
        // The localized labels are read once here. The two break labels are used by drawPageBreaks
        // and drawColumnBreaks, and the two section labels by drawSectionBreak, chosen by the
        // section's break type.
        this.pageBreakLabel       = res.getString(R.string.o2__page_break);
        this.columnBreakLabel     = res.getString(R.string.o2__column_break);
        this.continuousBreakLabel = res.getString(R.string.o2__section_break_continuous);
        this.nextPageBreakLabel   = res.getString(R.string.o2__section_break_next_page);
        // Wrapped in a MutableString because insertImage passes it to the undo manager's endGroup
        // as the name of the grouped insertion.
        this.insertImageUndoLabel = new MutableString(res.getString(R.string.o2__insert_image_undo_label));

        // getDimension returns the resource already converted to pixels. drawInlineShapes uses
        // this thickness, without further scaling, for the dashed outline and outward inset of a
        // selected inline shape.
        this.inlineBorderThickness = res.getDimension(R.dimen.o2__default_inline_border_thickness);

        setBackgroundColor(Color.WHITE);

        // reset clears pageInfo and the cached bitmaps and sets the frame flags. A new view
        // therefore has no page until setPageInfo is called.
        reset();

        DocumentLayoutManager mm = scrollView.documentModel;
        if (mm != null && !mm.isDraftView())
        {
        }

        // Lets child views draw beyond their own bounds. drawChild adds its own clip to the page
        // size for scroll views that are not TextEditorView.
        setClipChildren(false);

        isOverlayVisible = false;

        // Second layer of children, so that frames drawn above the text can
        // be ordered separately from the page content.
        contentView = new OverlayView(context, this);
        // contentView is the only layer added here. shadowView is added later at index 0, which
        // places it below contentView in drawing order.
        addView(contentView);
    }

    /**
     * Draw decorations such as underline or background on a single line of text.
     *
     * @param lineIndex The index of the line on this page.
     * @param startPos  The starting cursor for the line. If null, start
     *                  position should be the beginning of the line.
     * @param endPos    The ending cursor for the line. If null, end
     *                  position should be the end of the line.
     * @param canvas
     * @param style     Defines how the underline will be drawn.
     */
    private void drawLineDecoration(final int        lineIndex,
                                    TextCursor       startPos,
                                    TextCursor       endPos,
                                    final Canvas     canvas,
                                    final ShapeStyle style)
    {
        // Retrieve the layout and the text item containing it
        ResultHolder itemRef = new ResultHolder(null);
        // lineIndex counts paragraph layouts across the whole page, in the same order as
        // countLayouts, not LayoutLine entries. itemRef receives the PageSpread that holds the
        // layout.
        ParagraphLayout layout = findLayoutAt(lineIndex, itemRef);

        Range lineRange = layout.getRange();
        // Cursor positions are document-wide, while Range and TextRun offsets are local to the
        // text item. Subtracting the item's start position converts them: an item starting at 120
        // and a startPos at 125 give rangeStart 5.
        int pageStartOffset = ((PageSpread) itemRef.get()).getStart().getPosition();

        int rangeStart;
        int rangeEnd;

        // Convert the cursor offset into layout offset to determine the range start and end
        if (startPos != null)
            rangeStart = startPos.getPosition() - pageStartOffset;
        else
            rangeStart = lineRange.start;

        // A null cursor stands for the line's own edge. Otherwise the offset may fall outside the
        // line, for example a negative start when the range began on an earlier line, and the run
        // tests below then treat the line as covered up to its edge.
        if (endPos != null)
            rangeEnd = endPos.getPosition() - pageStartOffset;
        else
            rangeEnd = lineRange.start + lineRange.length;

        // Iterate through each text run to determine the bounds of the underline
        float startX = 0.0f;
        // x is the left edge of the current run, found by adding up run advances in list order.
        // startX to lastEndX is the pending highlighted segment, not yet drawn.
        float x = 0.0f;
        ArrayList<TextRun> runs = layout.getRuns();
        int n = runs.size();
        int i = 0;
        float lastEndX = 0.0f;
        while (i < n) {
            TextRun run = runs.get(i);
            int start = run.getStart();
            int end   = start + run.getLength();
            float runEndX = run.getAdvance() + x;
            float segmentStart;

            // The run [start, end) overlaps the range. A run outside it leaves x unchanged and
            // only pushes an empty segment through the merge step below.
            if (rangeStart < end && rangeEnd > start)
            {
                if (rangeStart <= start && rangeEnd >= end)
                {
                    // range includes this entire text run.
                    segmentStart = x;
                    x = runEndX;
                }
                else
                {
                    // intersects a subrange of this text run
                    float s;
                    // When the range begins at or before the run, the segment starts at the run's
                    // logical start edge. For a reversed (right-to-left) run that edge is its
                    // right end, runEndX. Otherwise the caret offset of rangeStart is taken from
                    // the layout.
                    if (rangeStart <= start)
                    {
                        if (run.isReversed())
                            s = runEndX;
                        else
                            s = x;
                    }
                    else
                    {
                        s = layout.getOffsetForIndex(rangeStart);
                    }

                    // When the range reaches past the run, the segment ends at the run's logical
                    // end: runEndX for a left-to-right run, or the unchanged left edge x for a
                    // reversed one. Otherwise it ends at the layout offset of rangeEnd.
                    if (rangeEnd >= end)
                    {
                        if (!run.isReversed())
                            x = runEndX;
                    }
                    else
                    {
                        x = layout.getOffsetForIndex(rangeEnd);
                    }
                    // swap start/end if necessary
                    if (x < s)
                    {
                        segmentStart = x;
                        x = s;
                    }
                    else
                    {
                        segmentStart = s;
                    }
                }
            }
            else
            {
                segmentStart = x;
            }

            // Merges adjacent segments into one rectangle. If the new segment begins past the
            // pending one's end, the pending one is drawn now; otherwise the new one takes over
            // the pending start. Example: run A (0-5, advance 30) and run B (5-10, advance 20),
            // range 3 to 7, with getOffsetForIndex giving 18 for index 3 and 42 for index 7. A
            // yields 18..30 and B yields 30..42, which merge, so one rect from 18 to 42 is drawn
            // after the loop.
            if (startX < lastEndX)
            {
                if (segmentStart > lastEndX)
                {
                    // the pending segment ends before this one starts
                    drawRectStyle(canvas, scaleToPixels(BoundedRect.create(layout.getLeft() + startX, layout.getTop(),
                            lastEndX - startX, layout.getHeight())), style, layout.getDescent());
                }
                else
                {
                    segmentStart = startX;
                }
            }

            // After a merge, startX keeps the older start and lastEndX takes the current segment's
            // end. x then jumps to the run's end so the next run starts there.
            i++;
            lastEndX = x;
            startX = segmentStart;
            x = runEndX;
        }
        // Draws the last pending segment. The rect is offset by the layout's left edge and uses
        // the full layout height, and the descent is passed so drawRectStyle can place an
        // under-line above it.
        if (startX < lastEndX)
        {
            drawRectStyle(canvas, scaleToPixels(BoundedRect.create(layout.getLeft() + startX, layout.getTop(),
                    lastEndX - startX, layout.getHeight())), style, layout.getDescent());
        }
    }

    /**
     * Draw a series of characters as a unit. All characters are assumed to
     * have the same draw attributes.
     *
     * @param canvas
     * @param renderer
     * @param layout
     * @param text          The characters to draw.
     * @param cx            The left text offset (for LTR) in page coordinates.
     * @param baseline      The baseline y position in page coordinates.
     * @param scale         The scale factor.
     * @param color
     * @param fill          The gradient fill for this run of text, or null.
     */
    private void drawTextRun(Canvas          canvas,
                             TextRenderer    renderer,
                             final ParagraphLayout layout,
                             String          text,
                             float           cx,
                             final float     baseline,
                             final float     scale,
                             int             color,
                             GradientFill    fill)
    {
        // Apply the shader
        renderer.setColor(color);
        // A gradient is applied as a shader built from the layout, scale and baseline. A null fill
        // leaves the plain color set above in effect.
        if (fill != null)
        {
            renderer.setShader(TextFlow.createShader(scale, renderer, layout, fill, baseline));
        }

        // Right-to-left layouts go through drawTextRtl with the same start offset and baseline.
        if (layout.isRtl())
        {
            renderer.drawTextRtl(text, 0, text.length(), cx, baseline, canvas);
        }
        else
        {
            renderer.drawText(text, 0, text.length(), cx, baseline, canvas);
        }

        // The shader is cleared again, so the renderer leaves this call without the gradient
        // attached.
        if (fill != null)
        {
            renderer.setShader((Shader) null);
        }
    }

    /**
     * Draw a drop shadow for a series of characters as a unit. All characters are assumed to
     * have the same draw attributes.
     *
     * @param canvas
     * @param renderer
     * @param layout
     * @param text          The characters to draw.
     * @param cx            The left text offset (for LTR) in page coordinates.
     * @param baseline      The baseline y position in page coordinates.
     * @param scale         The scale factor.
     * @param shadow        The shadow effect for this run of text.
     */
    private void drawTextShadow(Canvas          canvas,
                                TextRenderer    renderer,
                                final ParagraphLayout layout,
                                String          text,
                                float           cx,
                                float           baseline,
                                float           scale,
                                EffectTarget    shadow)
    {
        // The distance units are points, 1/72 of an inch.
        double pts = (float) (shadow.getDistance() * scale / 72.0);
        // The direction is negated before the conversion. Because canvas y grows downward, a
        // direction of 90 gives dx close to 0 and a negative dy, which shifts the shadow up. For
        // direction 0, distance 36 and scale 144, pts is 72, giving dx 72 and dy 0.
        double dir = Math.toRadians(-shadow.getDirection());
        float dx = (float) (Math.cos(dir) * pts);
        float dy = (float) (pts * Math.sin(dir));

        // The blur radius becomes a spread of one third of the value, scaled to pixels. It offsets
        // four of the five passes below.
        float blurRadius = (float) (shadow.getBlurRadius() / 3.0 * scale);
        int color = shadow.getColor().toArgb();
        // The alpha is split across the five overlapping passes, so that together they add up to
        // about the original alpha. For example, alpha 255 gives 51 per pass.
        int colorA = Color.alpha(color) / 5;
        if (blurRadius != 0.0f && colorA != 0)
        {
            // Keeps the RGB bytes of the shadow color and replaces only the alpha byte with the
            // per-pass alpha.
            int shadowColor = (color & 0xFFFFFF) | (colorA << 24);
            // Make a poor mans blurred shadow by drawing multiple shadows...
            drawTextRun(canvas, renderer, layout, text, cx + dx, baseline + dy, scale, shadowColor, null);
            drawTextRun(canvas, renderer, layout, text, cx + dx, baseline + dy - blurRadius, scale, shadowColor, null);
            drawTextRun(canvas, renderer, layout, text, cx + dx, baseline + dy + blurRadius, scale, shadowColor, null);
            drawTextRun(canvas, renderer, layout, text, cx + dx - blurRadius, baseline + dy, scale, shadowColor, null);
            drawTextRun(canvas, renderer, layout, text, cx + dx + blurRadius, baseline + dy, scale, shadowColor, null);
        }
        else if (color != 0)
        {
            drawTextRun(canvas, renderer, layout, text, cx + dx, baseline + dy, scale, color, null);
        }
    }

    /**
     * Callback update for a floating object that has been moved to another page.
     *
     * @param info      The item that requested the callback.
     * @param page      The page that now holds the item.
     */
    private void refreshFloatingItem(FramePosition info, PageLayout page)
    {
        // Locate a view for this item
        CoreTextPageView[] pageViews = scrollView.pageViews;
        // The destination page may not be the one this view shows. The matching view is found by
        // page index among the scroll view's page views, and unbound slots are skipped.
        final int length = pageViews.length;
        CoreTextPageView pageView = null;
        for (int i = 0; i < length; i++)
        {
            CoreTextPageView v = pageViews[i];
            if (v != null && v.pageInfo != null && v.pageInfo.index == page.index)
            {
                pageView = v;
                break;
            }
        }
        // If no page view currently shows that page, nothing is activated.
        if (pageView != null)
            pageView.activateFrameFor(info.frameModel.anchor);
    }

    /**
     * Returns the ShapeFrameView instance for the specified field,
     * or null if no such object exists.
     *
     * @param shape     The field of a floating item.
     *
     * @return The matching shape frame view, or null if not found.
     */
    private ShapeFrameView findShapeFor(NumberedField shape)
    {
        // Linear search over the child frames. A frame matches when its floating item is anchored
        // at the same field object; frames without a floating item are skipped.
        final int size = childFrames.size();
        for (int i = 0; i < size; i++)
        {
            ShapeFrameView view = childFrames.get(i);
            FramePosition frame = getFloatingItem(view.getModel());
            if (frame != null && frame.frameModel.anchor == shape)
                return view;
        }
        return null;
    }

    private boolean isOutsideVisible(BoundedRect rect)
    {
        // While no clip has been recorded, or the clip is empty, nothing counts as outside, so
        // nothing is culled.
        if (visibleRegion == null || visibleRegion.isEmpty())
            return false;

        // Once a visible region is known, a null rect is treated as outside, as is any rect that
        // does not intersect the region.
        return rect == null || !BoundedRect.intersects(visibleRegion, rect);
    }

    //-- Drawing methods ---------------------------------------------------- //

    /**
     * Draws the page borders of the section.
     *
     * @param canvas
     */
    private void drawPageBorders(Canvas canvas)
    {
        if (shouldDrawOnThisPage())
        {
            // The first column's section supplies all four borders, so a page is bordered with the
            // settings of the section it starts in.
            SectionPage section = pageInfo.getFirstColumn().section;

            Border ltBorder = section.getLeftBorder();
            Border topBorder = section.getTopBorder();
            Border rtBorder = section.getRightBorder();
            Border botBorder = section.getBottomBorder();

            float ltBorderWidth;
            // Each border size and spacing is getSizePoints or getSpacePoints divided by 72, with
            // 0 for a missing side. The results are combined with the page width and margins
            // below.
            if (ltBorder != null)
                ltBorderWidth = (float) ltBorder.getSizePoints() / 72.0f;
            else
                ltBorderWidth = 0.0f;
            float topBorderWidth;
            if (topBorder != null)
                topBorderWidth = (float) topBorder.getSizePoints() / 72.0f;
            else
                topBorderWidth = 0.0f;
            float rtBorderWidth;
            if (rtBorder != null)
                rtBorderWidth = (float) rtBorder.getSizePoints() / 72.0f;
            else
                rtBorderWidth = 0.0f;
            float botBorderWidth;
            if (botBorder != null)
                botBorderWidth = (float) botBorder.getSizePoints() / 72.0f;
            else
                botBorderWidth = 0.0f;

            float ltBorderSpace;
            if (ltBorder != null)
                ltBorderSpace = (float) ltBorder.getSpacePoints() / 72.0f;
            else
                ltBorderSpace = 0.0f;
            float topBorderSpace;
            if (topBorder != null)
                topBorderSpace = (float) topBorder.getSpacePoints() / 72.0f;
            else
                topBorderSpace = 0.0f;
            float rtBorderSpace;
            if (rtBorder != null)
                rtBorderSpace = (float) rtBorder.getSpacePoints() / 72.0f;
            else
                rtBorderSpace = 0.0f;
            float botBorderSpace;
            if (botBorder != null)
                botBorderSpace = (float) botBorder.getSpacePoints() / 72.0f;
            else
                botBorderSpace = 0.0f;

            // Calculate page borders based offset.
            float left;
            float right;
            float top;
            float bottom;

            // Measured from the page edge: each line is centred half its stroke width plus its
            // spacing inside the edge. For example, a left border of width 0.05 and spacing 0.25
            // gives left = 0.025 + 0.25 = 0.275.
            if (section.getBorderOffsetFrom() == LayoutEnums.BorderKind._dpbot_page)
            {
                // Find the right and bottom offset
                right = pageInfo.getWidth() - rtBorderSpace - (rtBorderWidth / 2);
                bottom = pageInfo.getHeight() - botBorderSpace - (botBorderWidth / 2);

                // Find the top and left offset
                left = ltBorderWidth / 2 + ltBorderSpace;
                top = topBorderWidth / 2 + topBorderSpace;
            }
            else
            {
                // Otherwise the offsets are measured outward from the text margins: the line sits
                // the spacing plus half a stroke outside the margin.
                left = pageInfo.getLeftMargin() - ltBorderSpace - (ltBorderWidth / 2);
                right = rtBorderSpace + (pageInfo.getWidth() - pageInfo.getRightMargin()) + (rtBorderWidth / 2);
                top = pageInfo.getTopMargin() - topBorderSpace - (topBorderWidth / 2);
                bottom = botBorderWidth / 2 + (pageInfo.getHeight() - pageInfo.getBottomMargin() + botBorderSpace);

                final boolean hasHeader = (pageInfo.header != null) && (!pageInfo.header.isEmpty());
                final boolean hasFooter = (pageInfo.footer != null) && (!pageInfo.footer.isEmpty());
                // With a non-empty header, the top line moves to the spacing above the page's
                // inner bounds top. With a non-empty footer, the bottom line moves to the spacing
                // below the outer bounds bottom.
                if (hasHeader)
                {
                    top = pageInfo.getInnerBounds().top - topBorderSpace;
                }

                if (hasFooter)
                {
                    bottom = botBorderSpace + pageInfo.getOuterBounds().bottom;
                }
            }

            // convert from logical unit to pixel
            left = toTextPixels(left);
            top = toTextPixels(top);
            right = toTextPixels(right);
            bottom = toTextPixels(bottom);

            ltBorderWidth = toTextPixels(ltBorderWidth);
            topBorderWidth = toTextPixels(topBorderWidth);
            rtBorderWidth = toTextPixels(rtBorderWidth);
            botBorderWidth = toTextPixels(botBorderWidth);

            // Draw the page border for each side that has a border line defined
            if (ltBorder != null)
            {
                // Each line is extended by half the width of the perpendicular borders, so the
                // corners are closed and no notch shows where two strokes meet.
                canvas.drawLine(left, top - topBorderWidth / 2,
                                left, bottom + botBorderWidth / 2,
                                GraphicsUtils.getStrokePaint(ltBorder.getColor().toArgb(), ltBorderWidth));
            }

            if (topBorder != null)
            {
                canvas.drawLine(left - ltBorderWidth / 2, top,
                                right + rtBorderWidth / 2, top,
                                GraphicsUtils.getStrokePaint(topBorder.getColor().toArgb(), topBorderWidth));
            }

            if (rtBorder != null)
            {
                canvas.drawLine(right, top - topBorderWidth / 2,
                                right, bottom + botBorderWidth / 2,
                                GraphicsUtils.getStrokePaint(rtBorder.getColor().toArgb(), rtBorderWidth));
            }

            if (botBorder != null)
            {
                canvas.drawLine(left - ltBorderWidth / 2, bottom,
                                right + rtBorderWidth / 2, bottom,
                                GraphicsUtils.getStrokePaint(botBorder.getColor().toArgb(), botBorderWidth));
            }
        }
    }

    /**
     * Draw column rules to the canvas. Text flow needs to already be done for
     * this to work.
     *
     * @param canvas
     */
    private void drawColumnRules(Canvas canvas)
    {
        final ArrayList<LayoutLine> lines = pageInfo.lines;
        final int numberOfLines = lines.size();
        // Scale of the text flow (note this may not match the document scale).
        final float scale = getPixelsPerTextUnit_();
        final ArrayList<PageGeometry> columns = pageInfo.columns;
        final int numberOfColumns = columns.size();
        for (int i = 0; i < numberOfColumns; i++)
        {
            final PageGeometry column = columns.get(i);
            if (column == null || column.section == null)
                continue;

            // The count stores the column count for the flow, not the
            // number of spacers.
            int remainingColumnSpacers = column.section.getColumnCount();
            // Rules are drawn only for sections with more than one column and the rule flag set.
            if (remainingColumnSpacers > 1 && column.section.hasColumnRule())
            {
                // The rule lies in the middle of the gap between columns: half the column spacing
                // to the right of a line's right edge.
                float halfSpace = toPixels(column.section.getColumnSpacing() / 2.0);

                // Compute the maximum line extent for this column...
                float maxLineExtent = 0.0f;
                // The tallest line owned by this column gives every rule of the column the same
                // length.
                for (int j = 0; j < numberOfLines; j++)
                {
                    final LayoutLine line = lines.get(j);
                    maxLineExtent = (line.owner == column)
                        ? Math.max(maxLineExtent, line.getHeight())
                        : maxLineExtent;
                }

                // Draw a rule between this and the next column (if any).
                for (int j = 0; j < numberOfLines && remainingColumnSpacers > 1; j++)
                {
                    final LayoutLine line = lines.get(j);
                    if (line.owner == column)
                    {
                        float lx = line.bounds.right * scale + halfSpace;
                        canvas.drawLine(
                            lx, line.bounds.top * scale, lx, scale * (line.bounds.top + maxLineExtent),
                            GraphicsUtils.getStrokePaint(Color.BLACK, scale));
                        remainingColumnSpacers--;
                    }
                }
            }
        }
    }

    private void updateVisibleRegion(Canvas canvas)
    {
        // The clip is in pixels; dividing by the text scale puts visibleRegion in the same units
        // as the element bounds tested by isOutsideVisible. With scale 2, a clip of 0 to 800
        // pixels becomes 0 to 400.
        canvas.getClipBounds(clipBounds);
        float scale = getPixelsPerTextUnit_();
        visibleRegion.left = clipBounds.left / scale;
        visibleRegion.top = clipBounds.top / scale;
        visibleRegion.right = clipBounds.right / scale;
        visibleRegion.bottom = clipBounds.bottom / scale;
    }

    /**
     * Checks the section's border display setting to see if the page borders
     * should be drawn on this page.
     * @return true if the borders should be drawn on this page
     */
    private boolean shouldDrawOnThisPage()
    {
        boolean fresult = false;

        PageGeometry column = pageInfo.getFirstColumn();
        if (column != null && column.section != null)
        {
            // Any display setting other than the three listed leaves the result false. The
            // first-page options depend on whether the layout manager reports this page as the
            // start of its section.
            switch (column.section.getBorderDisplay())
            {
                case _dpbdt_AllPages:
                    fresult = true;
                    break;
                case _dpbdt_FirstPage:
                    fresult = getLayoutManager().startsSection(pageInfo);
                    break;
                case _dpbdt_NotFirstPage:
                    fresult = getLayoutManager().startsSection(pageInfo) ? false : true;
                    break;
                default:
                    break;
            }
        }
        return fresult;
    }

    /**
     * Resets the gesture state of the text shape delegate after the layout changed.
     */
    private void notifyDelegateLayoutChanged()
    {
        // Only an editor scroll view has a text shape delegate. Its gesture state is reset so
        // stale touch positions are not applied to a changed layout.
        if (scrollView instanceof TextEditorView)
        {
            TextShapeView textView = (TextShapeView) ((TextEditorView) scrollView).getShapeTextViewDelegate();
            if (textView != null)
                textView.resetGestureState();
        }
    }

    /**
     * Reselects the frame and updates the position of its floating item.
     *
     * @param frame     The frame that has been moved or resized.
     */
    private void reattachFrame(ShapeFrameView frame)
    {
        // onViewSelected already calls updateFloatingItemFrame with above false. For floating
        // items it is then called again with above true, which places the item on the touched page
        // and relayouts right away.
        onViewSelected(frame);

        if (showSnapshotFor(frame))
            updateFloatingItemFrame(frame, true);
    }

    //-- ChartGroupView overrides ------------------------------------------- //

    @Override
    public void reset() {
        super.reset();
        // The offscreen bitmap belongs to the previous page, so it is recycled rather than kept
        // for the next page.
        if (offscreenBitmap != null)
        {
            BitmapUtils.recycle(offscreenBitmap);
            offscreenBitmap = null;
        }

        pageInfo = null;
        // Default frame flags for a page view that has just been reset.
        isTopLevel = true;
        dirty = false;
        isSelecting = true;
        isDragging = true;
        isLocked = true;

        // reset can run while imageCache is still null; the check skips clearing it then.
        if (imageCache != null)
            imageCache.clear();
    }

    @Override
    public void invalidateChildren()
    {
        // Each child frame is invalidated individually.
        final int length = childFrames.size();
        for (int i = 0; i < length; i++)
        {
            childFrames.get(i).invalidate();
        }
    }

    public void onViewDetached()
    {
    }

    /**
     * @param cursor    The text position.
     * @return the index of the layout line on this page, or
     *     Integer.MAX_VALUE if {@code cursor} is not on this page.
     */
    int indexOfLineAt(TextCursor cursor, boolean enclosing)
    {
        // numberOfRuns is a running count of paragraph layouts. The lines are scanned until
        // findLineAt claims the cursor, so the result uses the same numbering as findLayoutAt and
        // countLayouts. If no line claims it, the result is the full count accumulated.
        IntHolder numberOfRuns = new IntHolder(0);
        if (pageInfo.hasItemAt(cursor, enclosing))
        {
            final int numberOfChildren = pageInfo.lines.size();
            for (int i = 0; i < numberOfChildren; i++)
            {
                LayoutLine line = pageInfo.lines.get(i);
                if (findLineAt(cursor, line, numberOfRuns, enclosing))
                    break;
            }
        }
        else
        {
            // Integer.MAX_VALUE marks a cursor that lies off this page. drawRangeOverlay and
            // drawCursorHighlight treat it as "the range continues past this page".
            numberOfRuns.set(Integer.MAX_VALUE);
        }
        return numberOfRuns.get();
    }

    /**
     * Counts the paragraph layouts in a line, including those of nested table cells.
     */
    int countFramesInLine(LayoutLine line)
    {
        // A text item adds the number of layouts in its flow. A table recurses into the line of
        // every cell, row by row, which is the same depth-first order that findCharAt and
        // findLineAt use, so their indexes agree.
        int sum = 0;
        ArrayList<LayoutElement> elements = line.getElements();
        final int numberOfElements = elements.size();
        for (int i = 0; i < numberOfElements; i++)
        {
            LayoutElement child = elements.get(i);
            if (child instanceof PageSpread)
            {
                PageSpread item = (PageSpread) child;
                sum = item.containerSize() + sum;
            }
            else if (child instanceof Row)
            {
                Row block = (Row) child;
                final int numberOfRows = block.cells.size();
                for (int j = 0; j < numberOfRows; j++)
                {
                    LineBox row = block.cells.get(j);
                    final int numberOfCells = row.runs.size();
                    for (int k = 0; k < numberOfCells; k++)
                    {
                        sum += countFramesInLine(row.runs.get(k).owner);
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Finds the paragraph layout at the given index on this page.
     *
     * @param position  The index of the layout.
     * @param pageRef   Receives the text item holding the layout, if not null.
     */
    ParagraphLayout findLayoutAt(int position, ResultHolder pageRef)
    {
        // The count runs across all lines of the page and the loop stops at the first match. If
        // position is at or past the total, lineRef stays empty and null is returned.
        ResultHolder lineRef = new ResultHolder(null);
        IntHolder runningCount = new IntHolder(0);
        final int numberOfChildren = pageInfo.lines.size();
        for (int i = 0; i < numberOfChildren; i++)
        {
            if (findCharAt(position, pageInfo.lines.get(i), runningCount, lineRef, pageRef))
                break;
        }
        return (ParagraphLayout) lineRef.get();
    }

    Schedule insertTable(TableInsertInfo info)
    {
        Schedule table = null;
        // Nothing happens in a read-only document, and null is returned.
        if (getLayoutManager().editable)
        {
            DocumentEditor2 document = getLayoutManager().getDocument();
            TextCursor cursor = getLayoutManager().getCursor();
            DataCell paragraph = cursor.getParagraph();
            if (paragraph != null)
            {
                // The cursor is moved to the end of the paragraph's content, so the table is
                // inserted after the paragraph text rather than splitting it.
                cursor.setOffset(paragraph.getContentEnd());
                // Total columns are body plus left and right columns; total rows are body plus
                // header rows.
                int columns = info.bodyColumns + info.leftColumns + info.rightColumns;
                table = document.insertTableAt(cursor, info.bodyRows + info.headerRows, columns);
                getLayoutManager().selectTable(table, info);
                scrollView.refreshLayout();
                invalidate();
            }
        }
        return table;
    }

    public ArrayList<ShapeFrameView> getFramesFor(ShapeGroup group)
    {
        // Returns null for every group.
        return null;
    }

    /**
     * Draws the header and footer of the page.
     */
    void drawHeaderFooter(Canvas canvas)
    {
        // Refreshes visibleRegion from this canvas so that the culling in drawLine uses this
        // canvas's clip. In draft view neither header nor footer is drawn.
        if (hasDocument())
        {
            updateVisibleRegion(canvas);
            if (!getLayoutManager().isDraftView())
            {
                boolean showInvisibles = scrollView.showsInvisibles();
                if (pageInfo.header != null)
                {
                    drawLine(pageInfo.header, showInvisibles, canvas);
                    // Inline shapes are drawn with the header flag after the header text, and with
                    // the footer flag after the footer text, so they appear over the text.
                    drawInlineShapes(canvas, true, false);
                }
                if (pageInfo.footer != null)
                {
                    drawLine(pageInfo.footer, showInvisibles, canvas);
                    drawInlineShapes(canvas, false, true);
                }
            }
        }
    }

    void drawLineOverlay(Canvas canvas, int pos, ShapeStyle style)
    {
        // pos is a layout index. The whole layout rectangle gets the style, which is the fill used
        // for lines fully inside a range.
        ParagraphLayout layout = findLayoutAt(pos, new ResultHolder(null));
        if (layout != null)
        {
            BoundedRect bounds = layout.getBounds();
            float descent = layout.getDescent();
            drawRectStyle(canvas, scaleToPixels(bounds), style, descent);
        }
    }

    void drawRectStyle(Canvas canvas, CopyableRect rect, ShapeStyle style, float descent)
    {
        // Fill, underline and outline are applied in that order to the same rect.
        boolean outline = style.underline == UnderlineStyle._pvus_solid_outline;
        Paint paint = GraphicsUtils.getBitmapPaint();
        if (style.fillColor != 0)
        {
            paint.setColor(style.fillColor != 0 ? style.fillColor : 0);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
        }
        // The stroke y is measured from the rect top. Dashed and dotted lines keep the full
        // height, so they are drawn one pixel below the bottom. Example for top 100, height 20 and
        // descent 4: strikethrough is at 100 + 12 + 1 = 113, and solid_under is at 100 + (20 - 4 -
        // 2) + 1 = 115.
        if (style.underline != UnderlineStyle._pvus_none)
        {
            paint.setStrokeWidth(style.strokeWidth);
            paint.setColor(style.strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            float height = rect.height();
            if (style.underline == UnderlineStyle._pvus_dashed)
            {
                paint.setPathEffect(new DashPathEffect(new float[] { 4.0f, 4.0f }, 0.0f));
            }
            else if (style.underline == UnderlineStyle._pvus_dotted)
            {
                paint.setPathEffect(new DashPathEffect(new float[] { 1.0f, 1.0f }, 0.0f));
            }
            else if (style.underline == UnderlineStyle._pvus_solid_strikethrough)
            {
                height *= 0.6f;
                paint.setPathEffect(null);
            }
            else if (style.underline == UnderlineStyle._pvus_solid_under)
            {
                height = height - descent - 2.0f;
                paint.setPathEffect(null);
            }
            Path path = GraphicsUtils.getScratchPath();
            GraphicsUtils.moveTo(path, rect.left, rect.top + height + 1.0f);
            GraphicsUtils.lineTo(path, rect.left + rect.width(), height + rect.top + 1.0f);
            // The line is drawn without anti-aliasing so a one-pixel stroke stays sharp.
            // Anti-aliasing is switched back on afterwards.
            paint.setAntiAlias(false);
            canvas.drawPath(path, paint);
            paint.setAntiAlias(true);
        }
        // The outline style draws a rectangle border in addition to the solid line.
        if (outline)
        {
            drawOutline(rect, canvas);
        }
    }

    /**
     * Draws the lines of the page body.
     * @param canvas canvas
     * @param showInvisibles whether formatting marks are shown
     */
    void drawLines(Canvas canvas, final boolean showInvisibles)
    {
        final ArrayList<LayoutLine> lines = pageInfo.lines;
        final int nSize = lines.size();
        // Lines are drawn in page order. Header and footer are not part of pageInfo.lines and are
        // drawn by drawHeaderFooter.
        for (int i = 0; i < nSize; i++)
        {
            drawLine(lines.get(i), showInvisibles, canvas);
        }
        // Show page info
        if (scrollView.showsDebugInfo())
        {
            drawDebugInfo(canvas);
        }
    }

    /**
     * Draws the inline shapes of the body, the header or the footer.
     */
    void drawInlineShapes(Canvas canvas, boolean inHeader, boolean inFooter)
    {
        // The two flags pick the layer: (true, false) for the header, (false, true) for the footer
        // and (false, false) for the body. Markers whose flags do not match are skipped.
        ArrayList<SectionMarker> markers = pageInfo.getInlineShapes();
        int size = markers.size();
        for (int i = 0; i < size; i++)
        {
            SectionMarker marker = markers.get(i);
            if (marker.startsSection == inHeader && marker.endsSection == inFooter)
            {
                PictureShape shape = marker.node;
                DiagramShape2 content = (DiagramShape2) shape.getShape();
                // Pictures are decoded, and other shapes are rendered through a temporary group
                // view. Both only fill marker.image when it is empty, so each inline shape is
                // rendered once and then reused.
                if (content instanceof PictureShape2)
                {
                    renderPicture(marker);
                }
                else if (content != null)
                {
                    renderEmbeddedShape(marker);
                }
                if (marker.image != null)
                {
                    TextCursor start = marker.node.getOwnerDocument().createCursor();
                    start.setOffset(marker.node.getPosition());
                    LayoutLine line;
                    // Header and footer shapes use that line for culling; body shapes use the line
                    // holding their text position.
                    if (marker.startsSection)
                        line = pageInfo.header;
                    else if (marker.endsSection)
                        line = pageInfo.footer;
                    else
                        line = pageInfo.findLineAt(start.getPosition(), true);

                    // A shape whose line cannot be found is still drawn; one whose line is outside
                    // the clip is skipped.
                    if (line == null || !isOutsideVisible(line.bounds))
                    {
                        TextCursor end = start.copy();
                        end.setOffset(marker.node.getEndPosition());
                        DocumentPoint startPoint = LayoutUtils.getCaretPosition(start, pageInfo, true);
                        DocumentPoint endPoint = LayoutUtils.getCaretPosition(end, pageInfo, false);
                        // The end caret is raised by the line ascent, and that y becomes the
                        // bottom of the picture's rectangle.
                        endPoint.y -= LayoutUtils.getLineAscent(end, pageInfo, false);
                        float height = (float) shape.getItemHeight();
                        float width = (float) shape.getItemWidth();
                        float heightPoints = GraphicsUtils.inchesToPointsF(height);
                        float widthPoints = GraphicsUtils.inchesToPointsF(width);
                        // The left edge is the smaller x of start and end, so the box is the same
                        // for LTR and RTL text. Item sizes are in inches and are converted to
                        // points, the caret's unit, first.
                        CopyableRect rect = scaleToPixels(BoundedRect.create(Math.min(startPoint.x, endPoint.x),
                                endPoint.y - heightPoints, widthPoints, heightPoints));
                        Paint paint = GraphicsUtils.getBitmapPaint();
                        if (content instanceof PictureShape2)
                        {
                            Fill fill = content.getFill();
                            if (fill != null)
                            {
                                // Fill opacity in 0..1 becomes a paint alpha; 0.5 gives
                                // round(127.5) = 128. Fully opaque fills leave the paint alpha
                                // untouched.
                                int alpha = (int) Math.round(fill.getOpacity() * 255.0);
                                if (alpha != 255)
                                {
                                    paint.setAlpha(alpha);
                                }
                            }
                        }
                        // The bitmap is clipped to its rect, and the save and restore keep that
                        // clip from affecting later drawing.
                        canvas.save();
                        canvas.clipRect(rect);
                        canvas.drawBitmap(marker.image, null, rect, paint);
                        canvas.restore();

                        // Outline the selected inline shape
                        SectionMarker selected = scrollView.getSelectedTrack();
                        // Compared by node identity with the scroll view's selected track.
                        if (selected != null && selected.node == marker.node)
                        {
                            Paint border = GraphicsUtils.getStrokePaint(Color.BLUE, inlineBorderThickness);
                            border.setPathEffect(new DashPathEffect(
                                    new float[] { inlineBorderThickness, inlineBorderThickness }, 0.0f));
                            // A negative inset grows the rect by half the stroke on each side, so
                            // the dashed border surrounds the image instead of covering its edge.
                            float inset = inlineBorderThickness / 2.0f;
                            rect.inset(-inset, -inset);
                            canvas.drawRect(rect, border);
                            border.setPathEffect(null);
                        }
                    }
                }
            }
        }
    }

    public void insertImage(BytesValue data)
    {
        if (getLayoutManager().editable)
        {
            // inJustDecodeBounds fills only outWidth, outHeight and outMimeType without decoding
            // pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data.getData(), 0, data.size(), options);
            // Wide images are scaled down to 40% of the view width with their aspect ratio kept. A
            // 1000x500 image in a 1000-pixel view becomes 400x200.
            float maxWidth = 0.4f * getWidth();
            float width = options.outWidth;
            float height = options.outHeight;
            if (width > maxWidth)
            {
                height = height / width * maxWidth;
                width = maxWidth;
            }
            // The image is centred horizontally at the top of the content area. left and top are
            // its corner, converted from pixels to text units.
            OffsetPoint center = getInsertionCenter(CopyableRect.create(0.0f, 0.0f, width, height)).toOffsetPoint();
            float left = fromTextPixels(center.x - width / 2.0f);
            float top = fromTextPixels(center.y - height / 2.0f);
            DocumentEditor2 document = getLayoutManager().getDocument();
            SheetObject image = new SheetObject();
            image.setData(data);
            image.type = BitmapUtils.toImageType(options.outMimeType);
            // image.left and image.top receive the image's width and height, converted from pixels
            // to text units and through inchesToPoints, and stored as shorts.
            image.left = (short) (int) GraphicsUtils.inchesToPoints(fromTextPixels(width));
            image.top = (short) (int) GraphicsUtils.inchesToPoints(fromTextPixels(height));
            DocumentPoint point = GraphicsUtils.toDocumentPoint(Vector2.create(left, top));
            // The image is anchored at the start of the text item found at that point.
            TextCursor cursor = pageInfo.itemAt(point, true).getStart();
            // The undo group wraps the insertion and all drawing property changes, so one undo
            // removes the image with its wrap and position settings.
            document.getUndoManager().beginGroup();
            NumberedField field = document.insertPicture(cursor, 0.0, 0.0, image);
            DrawingProps props = field.getDrawingProps();
            props.applyDefaults();
            // The image is set up as a square-wrapped, absolutely positioned drawing, placed
            // relative to the column horizontally and to the paragraph vertically.
            props.setWrapType(TextEnums.WrapType._wt_wrap_square);
            props.setHorizontalAlignment(LayoutEnums.HorizontalAlign._dha_absolute);
            props.setVerticalAlignment(LayoutEnums.VerticalAlign._dva_absolute);
            props.setHorizontalRelation(LayoutEnums.HorizontalRelation._dhrt_column);
            props.setVerticalRelation(LayoutEnums.VerticalRelation._dvrt_paragraph);
            document.getUndoManager().endGroup(insertImageUndoLabel);
            scrollView.refreshLayout();
            // findShapeFor only finds frames already among the child frames. If there is none yet
            // for the new field, setActiveFrame receives null.
            setActiveFrame(findShapeFor(field));
            invalidate();
            getScrollView().markModified(this);
        }
    }

    void drawOutline(CopyableRect rect, Canvas canvas)
    {
        // Translucent blue one-pixel border, drawn without anti-aliasing.
        Paint paint = GraphicsUtils.getBitmapPaint();
        paint.setColor(Color.argb(102, 20, 102, 191));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(1.0f);
        canvas.drawRect(rect, paint);
    }

    @Override
    public void updateChildModelFrame(ShapeFrameView frame, ExtRectF rect)
    {
        // The frame rect arrives in pixels. It is converted to text units with fromTextPixels and
        // then through pointsToInchesF before it is stored in the floating item.
        float left = GraphicsUtils.pointsToInchesF(fromTextPixels(rect.left));
        float top = GraphicsUtils.pointsToInchesF(fromTextPixels(rect.top));
        float width = GraphicsUtils.pointsToInchesF(fromTextPixels(rect.width()));
        float height = GraphicsUtils.pointsToInchesF(fromTextPixels(rect.height()));
        EngineObject eng = frame.getModel();
        if (eng != null)
        {
            FramePosition info = getFloatingItem(eng);
            if (info != null)
            {
                // The item is re-anchored at the start of the text item under the frame's top-left
                // corner.
                int position = pageInfo.findItemAtPoint(OffsetPoint.of(rect.left, rect.top), true).getStart().getPosition();
                info.place(BoundedRect.create(left, top, width, height), position, pageInfo, false);
            }
        }
        // The base class receives the rect relative to the frame's current bounds origin, not the
        // absolute page position.
        ExtRectF bounds = getBounds(frame);
        super.updateChildModelFrame(frame, ExtRectF.of(rect.left - bounds.left, rect.top - bounds.top, rect.width(),
                rect.height()));
    }

    /**
     * Update the position of a floating item after its frame was moved,
     * possibly onto another page.
     *
     * @param frame
     * @param above   true to relayout immediately, false to defer it
     */
    void updateFloatingItemFrame(ShapeFrameView frame, boolean above) {
        EngineObject eng = frame.getModel();
        FramePosition floatinfo = getFloatingItem(eng);
        // The frame bounds are converted from pixels into text units, the coordinates of the
        // floating item.
        BoundedRect rect = scaleToUnits(getBounds(frame));

        BoolHolder validOut = new BoolHolder(false);

        // Get the y coordinate of the touch point in the scroll view
        int yFrameOfReference = ViewLayoutUtils.getYOffsetBetween(frame, this);
        int pageIndex = scrollView.pageIndexAt(scrollView.getPageTop(pageInfo.index) + yFrameOfReference
                + frame.getLastPointTouched().y);

        if (pageIndex != Integer.MAX_VALUE)
        {
            PageLayout newPageViewInfo = getLayoutManager().getPage(pageIndex);

            int cursorIndex;
            boolean hasChanges;
            // If this page has no floating item for the shape, the view of the touched page is
            // asked instead; the assignment inside the condition keeps its result. If that also
            // fails, the page holding the shape is looked up, but with floatinfo still null the
            // update block below is skipped.
            if (floatinfo == null
                    && (floatinfo = scrollView.getPageView(newPageViewInfo).getFloatingItem(eng)) == null)
            {
                // Could not locate the floating info on the page
                newPageViewInfo = getLayoutManager().getPageFor(eng);
                cursorIndex = LayoutUtils.hitTest(DocumentPoint.create(rect.left, rect.top), newPageViewInfo, validOut);
                hasChanges = true;
            }
            else
            {
                cursorIndex = 0;
                hasChanges = false;
            }

            // reattach means the frame was dropped on a page other than this one. deferWrapText
            // means that page comes after this one.
            boolean reattach = newPageViewInfo != pageInfo;
            boolean deferWrapText = newPageViewInfo != null
                    && newPageViewInfo.index > pageInfo.index;

            DocumentPoint point = DocumentPoint.create(rect.left, rect.top);

            if (floatinfo != null)
            {
                // First a hit test in this page's coordinates; it is replaced below when the item
                // moves to another page.
                cursorIndex = LayoutUtils.hitTest(point, newPageViewInfo, validOut);
                if (reattach)
                {
                    // The pixel distance between the two pages' tops, converted to text units, is
                    // subtracted so the point becomes relative to the new page. With tops at 0 and
                    // 1100 pixels and 2 pixels per unit, point.y decreases by 550.
                    float deltaY = fromTextPixels((float) (scrollView.getPageTop(newPageViewInfo.index)
                            - scrollView.getPageTop(pageInfo.index)));
                    point.y -= deltaY;

                    int adjustedCursorIndex;
                    if (deferWrapText)
                    {
                        // On a later page, the item is anchored at that page's end position
                        // instead of at a hit-tested position.
                        adjustedCursorIndex = newPageViewInfo.getEndPosition(getLayoutManager()).getPosition();
                    }
                    else
                    {
                        adjustedCursorIndex = LayoutUtils.hitTest(point, newPageViewInfo, validOut);
                    }

                    // When the relayout is deferred, the anchor is kept inside this page's text:
                    // it is clamped between the start of the first line's item and the start of
                    // the last line's item. With starts 100 and 400, an index of 50 becomes 100,
                    // 250 stays 250, and 500 becomes 400.
                    if (!above)
                    {
                        // Keep the item within the text of this page
                        LayoutLine lastLine = GraphicsUtils.peekLast(pageInfo.lines);
                        LayoutLine firstLine = pageInfo.lines.get(0);
                        PageSpread first = pageInfo.getItemOfLine(firstLine);
                        PageSpread last = pageInfo.getItemOfLineOrNull(lastLine);
                        TextCursor firstCursor = first.getStart();
                        TextCursor lastCursor = last.getStart();
                        int firstIndex = firstCursor.getPosition();
                        cursorIndex = lastCursor.getPosition();
                        if (adjustedCursorIndex <= cursorIndex)
                        {
                            if (adjustedCursorIndex < firstIndex)
                                cursorIndex = firstIndex;
                            else
                                cursorIndex = adjustedCursorIndex;
                        }
                    }
                    else
                    {
                        cursorIndex = adjustedCursorIndex;
                    }
                }
                hasChanges = true;
            }

            if (hasChanges && floatinfo != null)
            {
                // The cursor is created on the anchor field's own document, so cursorIndex is read
                // in that document's positions.
                TextCursor cursor = floatinfo.frameModel.anchor.getDocument().newCursor();
                cursor.setOffset(cursorIndex);

                // If the item is not on the chosen page, the page is fetched again by the touched
                // index and searched once more. The anchor is then the start of the item found.
                PageSpread view = newPageViewInfo.findItem(cursor, true);
                if (view == null) {
                    newPageViewInfo = getLayoutManager().getPage(pageIndex);
                    if (newPageViewInfo != null) {
                        view = newPageViewInfo.findItem(cursor, true);
                    }
                }

                if (GraphicsUtils.isNotNull(view))
                {
                    TextCursor marker = view.getStart();
                    // above is true in this branch, so y is the page-relative point.y. Every other
                    // case keeps the frame's original top.
                    if (reattach && above)
                    {
                        float y = above ? point.y : rect.top;
                        floatinfo.place(BoundedRect.create(rect.left, y, rect.width(), rect.height()),
                                marker.getPosition(), newPageViewInfo, false);
                    }
                    else
                    {
                        floatinfo.place(BoundedRect.create(rect.left, rect.top, rect.width(), rect.height()),
                                marker.getPosition(), newPageViewInfo, false);
                    }
                    // The text cursor follows the anchor, so the caret lands at the start of the
                    // item that now holds the shape.
                    getLayoutManager().moveCursorTo(marker);

                    // above relayouts right away; otherwise the relayout is deferred.
                    if (above)
                        scrollView.refreshLayout();
                    else
                        scrollView.refreshLayoutDeferred();

                    // After a move to another page, that page's view activates the frame for the
                    // anchor field.
                    if (reattach)
                    {
                        refreshFloatingItem(floatinfo, newPageViewInfo);
                    }
                    invalidate();
                }
            }
        }
    }

    /**
     * Draws the bounds of the selected elements of the page.
     */
    void drawSelectionRects(TextRange range, Canvas canvas)
    {
        // Nothing is drawn for a collapsed range or for a page whose layout is not finished.
        if (!range.isCollapsed() && pageInfo.isLaidOut(getLayoutManager()))
        {
            TextCursor start = range.getStart();
            TextCursor end = range.getEnd();
            int startAt = start.getPosition();
            int endAt = end.getPosition();
            BoundedRect bounds = null;
            int size = pageInfo.lines.size();
            for (int i = 0; i < size; i++)
            {
                ArrayList<LayoutElement> elements = pageInfo.lines.get(i).getElements();
                int count = elements.size();
                for (int j = 0; j < count; j++)
                {
                    LayoutElement element = elements.get(j);
                    int elementStart = element.getStart().getPosition();
                    int elementEnd = element.getEnd().getPosition();
                    // An element is included when its start lies in [startAt, endAt) or its end
                    // lies in (startAt, endAt]. The bounds of all included elements are unioned
                    // into one rectangle.
                    bounds = elementStart >= startAt && elementStart < endAt || elementEnd > startAt && elementEnd <= endAt
                            ? bounds == null ? element.getBounds() : BoundedRect.union(bounds, element.getBounds())
                            : bounds;
                }
            }
            if (bounds == null)
                return;
            Paint paint = GraphicsUtils.getBitmapPaint();
            paint.setColor(Color.argb(76, 25, 127, 229));
            paint.setStyle(Paint.Style.FILL);
            CopyableRect rect = scaleToPixels(bounds);
            canvas.drawRect(rect, paint);
            if (scrollView.isDraggingSelection())
            {
                // The drag anchor is converted to view coordinates and made page-local by
                // subtracting this page's top in the scroll view.
                BubblePosition dragPoint = scrollView.toViewPoint(scrollView.getDragAnchor());
                float pageTop = (float) scrollView.getPageTop(pageInfo.index);
                dragPoint.y -= pageTop;
                paint.setAntiAlias(false);
                paint.setColor(Color.argb(102, 20, 102, 191));
                paint.setStyle(Paint.Style.STROKE);
                // Dragging the selection end moves the rectangle's bottom to the drag y, since top
                // - rect.top cancels out. Dragging the start moves its top there.
                if (scrollView.isDraggingSelectionEnd())
                {
                    float top = rect.top;
                    rect.bottom = dragPoint.y + top - rect.top;
                }
                else
                {
                    rect.top = dragPoint.y;
                }
                canvas.drawRect(rect, paint);
                paint.setStrokeWidth(2.0f);
                paint.setAntiAlias(true);
            }
        }
    }

    /**
     * Draws the decoration for a text range across all lines of this page
     * that it covers.
     */
    void drawRangeOverlay(TextRange range, Canvas canvas, ShapeStyle style)
    {
        int i = 0;
        // Dashed-only styles with no fill skip the whole-page case below. With them, a range that
        // passes over the entire page marks nothing on this page.
        boolean dashedOnly = style.underline == UnderlineStyle._pvus_dashed && style.fillColor == 0;
        // overlapsRange rules out ranges that do not touch this page before any line lookup.
        if (!range.isCollapsed() && pageInfo.overlapsRange(range, getLayoutManager()))
        {
            TextCursor start = range.getStart();
            TextCursor end = range.getEnd();
            int startLine = indexOfLineAt(start, true);
            int endLine = indexOfLineAt(end, true);
            // Both ends off the page while the range overlaps it means the range covers the whole
            // page, so every layout is filled.
            if (startLine == Integer.MAX_VALUE && endLine == Integer.MAX_VALUE)
            {
                // The range covers the whole page
                if (!dashedOnly)
                {
                    int count = countLayouts();
                    for (; i < count; i++)
                    {
                        drawLineOverlay(canvas, i, style);
                    }
                }
            }
            else if (startLine == endLine)
            {
                // Within one line, both cursors are offset against the same item, which gives the
                // exact partial span.
                drawLineDecoration(startLine, start, end, canvas, style);
            }
            else if (startLine == Integer.MAX_VALUE)
            {
                // The range began on an earlier page: whole overlays up to the end line. On that
                // line the start offset is negative, so drawLineDecoration covers from the
                // beginning of the line.
                for (; i < endLine; i++)
                {
                    drawLineOverlay(canvas, i, style);
                }
                drawLineDecoration(endLine, start, end, canvas, style);
            }
            else if (endLine == Integer.MAX_VALUE)
            {
                // The range continues past the page: a partial decoration on the start line, then
                // whole overlays for the layouts after it.
                drawLineDecoration(startLine, start, end, canvas, style);
                int count = countLayouts();
                for (int j = startLine + 1; j <= count; j++)
                {
                    drawLineOverlay(canvas, j, style);
                }
            }
            else
            {
                // Both ends are on this page on different lines: partial first and last lines,
                // with full overlays for every layout between them.
                drawLineDecoration(startLine, start, end, canvas, style);
                for (int j = startLine + 1; j < endLine; j++)
                {
                    drawLineOverlay(canvas, j, style);
                }
                drawLineDecoration(endLine, start, end, canvas, style);
            }
        }
    }

    public void activateFrameFor(NumberedField field)
    {
        setActiveFrame(findShapeFor(field));
    }

    void selectTrackedChange(TrackedChange change)
    {
        // Selecting a change does nothing while the track changes pane is hidden. The pane is told
        // only if this page has one.
        if (getScrollView().isTrackChangesPaneVisible())
        {
            getScrollView().setSelectedTrackChange(change);
            if (commentsPane != null)
            {
                commentsPane.selectChange(change);
            }
        }
    }

    /**
     * Draws the bounds and text positions of the elements of a line, for debugging.
     */
    void drawLineDebug(LayoutLine line, Canvas canvas)
    {
        // Each text item's outline gets a different shade: shade steps by 40 and wraps to 0 after
        // it passes 255, giving 40, 80, ..., 240, then 0.
        int shade = 0;
        Paint paint = GraphicsUtils.getBitmapPaint();
        ArrayList<LayoutElement> elements = line.getElements();
        int size = elements.size();
        for (int i = 0; i < size; i++)
        {
            LayoutElement element = elements.get(i);
            if (element instanceof PageSpread)
            {
                shade += 40;
                if (shade > 255)
                {
                    shade = 0;
                }
                paint.setColor(Color.argb(255, 255 - shade, 255, shade));
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(false);
                paint.setStrokeWidth(3.0f);
                CopyableRect rect = scaleToPixels(element.getBounds());
                canvas.drawRect(rect, paint);
                drawFieldBounds((PageSpread) element, canvas);
                int startAt = element.getStart().getPosition();
                int endAt = element.getEnd().getPosition();
                String startLabel = Integer.toString(startAt);
                String endLabel = Integer.toString(endAt);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextSize(18.0f);
                Rect textBounds = new Rect();
                paint.getTextBounds(startLabel, 0, startLabel.length(), textBounds);
                // The start position label goes just left of the item's top-left corner; the end
                // label goes at its bottom-right corner.
                CopyableRect startRect = CopyableRect.create(rect.left - textBounds.width(), rect.top,
                        textBounds.width(), textBounds.height());
                paint.getTextBounds(endLabel, 0, endLabel.length(), textBounds);
                float right = rect.left + rect.width();
                float top = rect.top;
                CopyableRect endRect = CopyableRect.create(right, rect.height() + top, textBounds.width(),
                        textBounds.height());
                canvas.drawText(startLabel, startRect.left, startRect.top, paint);
                canvas.drawText(endLabel, endRect.left, endRect.top, paint);
            }
            else
            {
                // Any element that is not a PageSpread is handled as a table, and every cell's
                // line is drawn recursively.
                Row table = (Row) element;
                int rows = table.cells.size();
                for (int r = 0; r < rows; r++)
                {
                    LineBox row = table.cells.get(r);
                    int cells = row.runs.size();
                    for (int c = 0; c < cells; c++)
                    {
                        drawLineDebug(row.runs.get(c).owner, canvas);
                    }
                }
            }
        }
    }

    void drawLine(LayoutLine line, boolean showInvisibles, Canvas canvas)
    {
        // Null is accepted for pages without a header or footer.
        if (line != null)
        {
            ArrayList<LayoutElement> elements = line.getElements();
            int size = elements.size();
            for (int i = 0; i < size; i++)
            {
                LayoutElement element = elements.get(i);
                // Elements outside the clip are skipped before any drawing work.
                if (!isOutsideVisible(element.getBounds()))
                {
                    if (element instanceof PageSpread)
                    {
                        // Items without a flow are skipped, as are items whose element index
                        // within the line is listed in the scroll view's hiddenElements.
                        if (((PageSpread) element).getContainer() != null
                                && !(scrollView.hiddenElements != null
                                        && scrollView.hiddenElements.contains(Integer.valueOf(i))))
                        {
                            drawFieldInLine(elements, showInvisibles, canvas, i);
                        }
                    }
                    else if (element instanceof Row)
                    {
                        drawRunsBlock((Row) element, canvas);
                    }
                }
            }
            // Section break labels appear only when formatting marks are shown and the line is
            // visible.
            if (showInvisibles && !isOutsideVisible(line.bounds))
            {
                drawSectionBreak(line, canvas);
            }
        }
    }

    /**
     * Renders the bitmap of an inline picture.
     */
    void renderPicture(SectionMarker marker)
    {
        // The picture is decoded only once; later calls keep the cached image.
        if (marker.image == null)
        {
            PictureShape2 picture = (PictureShape2) marker.node.getShape();
            SheetObject image = picture.picture;
            // The display size is converted to pixels with a minimum of 1.
            int bitmapWidth = Math.round(toPixels(picture.getDisplayWidth()));
            int bitmapHeight = Math.round(toPixels(picture.getDisplayHeight()));
            int width = Math.max(1, bitmapWidth);
            int height = Math.max(1, bitmapHeight);
            // Images under one million pixels are decoded at twice the size on each side: 400x300
            // becomes 800x600, while 2000x1000 stays as it is.
            if (width * height < 1000000)
            {
                width *= 2;
                height *= 2;
            }
            BytesValue data = image.getData();
            if (data != null)
            {
                Bitmap bitmap = GraphicsUtils.decodeImage(data, image.type, width, height);
                if (picture.hasEffects())
                {
                    // Effects, then flips, then crop are applied in that order to the decoded
                    // bitmap.
                    bitmap = GraphicsUtils.applyEffects(bitmap, (EngineObject) picture);
                }
                boolean flipH = picture.isFlippedHorizontally();
                boolean flipV = picture.isFlippedVertically();
                if (flipH || flipV)
                {
                    // A scale of -1 on an axis mirrors the bitmap; createBitmap applies the matrix
                    // and filters it.
                    float sx = flipH ? -1.0f : 1.0f;
                    float sy = flipV ? -1.0f : 1.0f;
                    Matrix matrix = new Matrix();
                    matrix.preScale(sx, sy);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                Bitmap cropped = GraphicsUtils.applyCrop(bitmap, picture);
                if (marker.image != null)
                {
                    marker.image.recycle();
                }
                // The result is stored on the marker, where drawInlineShapes picks it up.
                marker.image = cropped;
            }
        }
    }

    /**
     * Draws the bounds of each text run of a text item, for debugging.
     */
    void drawFieldBounds(PageSpread field, Canvas canvas)
    {
        Paint debugPen = GraphicsUtils.getBitmapPaint();
        debugPen.setStyle(Paint.Style.STROKE);

        // For each layout line, the runs are outlined side by side from the line's left edge, each
        // as wide as its advance.
        ArrayList<ParagraphLayout> layouts = TextFlow.getLines(field.getContainer());
        final int count = layouts.size();
        for (int i = 0; i < count; i++)
        {
            ParagraphLayout line = layouts.get(i);
            BoundedRect fieldBounds = LayoutUtils.getLineRectAt(field, i);
            ArrayList<TextRun> runs = line.getRuns();

            int runCount = runs.size();
            float right = fieldBounds.left;
            for (int j = 0; j < runCount; j++)
            {
                TextRun run = runs.get(j);
                canvas.drawRect(scaleToPixels(new BoundedRect(right, fieldBounds.top, run.getAdvance(),
                        fieldBounds.height())), debugPen);
                right += run.getAdvance();
            }
        }
    }

    /**
     * Paints the list label (bullet, number or picture) of the first line of
     * a paragraph.
     */
    void drawListMarker(PageSpread data, TextFlow rangeFlow, DataCell paragraph, Canvas canvas)
    {
        Paragraph3 format = paragraph.getFormat();
        // If there is a list type defined
        if (format.getListType() != AnimationTypes.ListType._pls_none) {
            boolean rtl = paragraph.isRightToLeft();
            boolean draft = getLayoutManager().isDraftView();

            ArrayList<ParagraphLayout> layouts = TextFlow.getLines(rangeFlow);
            ParagraphLayout parent;
            if (layouts.size() > 0)
                parent = layouts.get(0);
            else
                parent = null;

            // The list indent is the left indent plus the effective right margin. In draft view it
            // is clamped at 0 and rescaled to the screen width by pageInfo.scaleValue.
            double indent = format.getLeftIndent() + format.getEffectiveRightMargin();
            if (draft)
            {
                double clamped = indent < 0.0 ? 0.0 : indent;
                float pageWidth = getLayoutManager().getScreenWidth();
                indent = pageInfo.scaleValue((float) clamped, pageWidth);
            }

            float x = rtl ? data.getBounds().right : data.getBounds().left;
            if (parent != null) {
                ParagraphFormat dataFormat = data.getPrimaryContainer();
                float margin;
                if (dataFormat != null)
                    margin = dataFormat.firstLineIndent;
                else
                    margin = 0.0f;
                // With a layout present, x starts at the first line's left edge minus the format's
                // first-line indent (LTR) or at its right edge plus it (RTL): the flow's own edge,
                // as TextFlow.computeLineBounds moved the first line in by that indent.
                x = rtl ? margin + (parent.getLeft() + parent.getWidth()) : parent.getLeft() - margin;
            }

            // Without a first layout there is no ascent or edge to place the label against, so
            // nothing is drawn.
            if (parent == null)
                return;
            float ascent = parent.getAscent();
            final float f = getPixelsPerTextUnit_();
            // Label baseline in pixels: the item top minus the first layout's ascent, times the
            // pixel scale. relAt is the indent, converted through pointsToInches and then to
            // pixels.
            float baseAt = f * (data.getBounds().top - ascent);
            float relAt = f * (float) GraphicsUtils.pointsToInches(indent);

            // canonicalEntry is true for paragraphs styled from a SlideMaster2. firstSegOfList is
            // true when the item is not the first segment.
            boolean canonicalEntry = paragraph.getStyleParent() instanceof SlideMaster2;
            boolean firstSegOfList = !data.isFirst();
            final boolean wrapping = scrollView.isWrapping();

            // The label is skipped only when the paragraph comes from a slide master, the item is
            // not its first segment, and the view is not wrapping.
            if (!canonicalEntry || !firstSegOfList || wrapping)
            {
                // The label's own character style is used when there is a label; otherwise the
                // paragraph's character run style.
                ListLabel label = paragraph.getListLabel();
                CharacterProps style;
                if (label != null)
                    style = label.getStyle();
                else
                    style = paragraph.getCharacterRun().getRunStyle();

                String font = "Helvetica";
                GradientFill gradient = null;
                float textSize;
                boolean bold;
                boolean italic;
                EffectTarget shadow;
                int color;
                if (style != null)
                {
                    MutableString fontName = style.getFontName();
                    if (fontName != null)
                        font = fontName.toString();
                    textSize = (float) style.getFontSize();
                    bold = style.isBold();
                    italic = style.isItalic();
                    color = style.getColor();
                    Fill fill = style.getFill();
                    if (fill != null && fill.getKind() == TextEnums.FillKind._ft_gradient)
                    {
                        gradient = fill.getGradient();
                    }
                    shadow = style.getShadow();
                    // Only an enabled outer shadow is kept; any other shadow setting draws no
                    // shadow.
                    if (shadow == null || !shadow.isEnabled() || shadow.getType() != Constants.ShadowKind._ss_outer)
                    {
                        shadow = null;
                    }
                }
                else
                {
                    // Without a style, a black 11-point Helvetica label with no effects is used.
                    color = Color.BLACK;
                    textSize = 11.0f;
                    font = "Helvetica";
                    bold = false;
                    shadow = null;
                    gradient = null;
                    italic = false;
                }
                if (firstSegOfList && canonicalEntry)
                {
                    shadow = null;
                    // The RGB bytes are kept and the alpha is forced to 0x40, so 0xFF112233
                    // becomes 0x40112233: a faint label with no shadow.
                    color = (color & 0x00FFFFFF) + 0x40000000;
                }

                AnimationTypes.Alignment align = format.getNumberAlignment();
                if (label == null)
                {
                    // Picture bullet, or a dot if there is no picture
                    SheetObject image = paragraph.getBulletImage();
                    // Picture bullets are decoded once at a 500x500 target and cached by their
                    // SheetObject. A failed decode is not cached and falls back to a dot.
                    Bitmap bitmap = imageCache.get(image);
                    if (bitmap == null && image != null) {
                        bitmap = GraphicsUtils.decodeImage(image.getData(), image.type, 500, 500);
                        if (bitmap != null)
                        {
                            imageCache.put(image, bitmap);
                        }
                    }

                    // The bullet is sized from the font: 0.68 of the text size times the bullet
                    // scale. For size 12, scale factor 2 and bullet scale 1, that is 16.32 pixels.
                    // Its width keeps the bitmap's aspect ratio, or is square for a dot.
                    float fontAscent = f * textSize * 0.68f;
                    float bulletHeight = (float) paragraph.getBulletScale() * fontAscent;
                    float bulletWidth;
                    if (bitmap != null) {
                        bulletWidth = bitmap.getWidth() * (bulletHeight / bitmap.getHeight());
                    } else {
                        bulletWidth = bulletHeight;
                    }

                    float replicaWidth;
                    // A space suffix adds the width of one space in the label's font to the width
                    // used for alignment.
                    if (format.getNumberSuffix() == LayoutEnums.NumberSuffix._ns_space)
                    {
                        TextRenderer renderer = GraphicsUtils.newRenderer();
                        renderer.setFont(font, bold, italic, textSize * f);
                        replicaWidth = renderer.measure(" ") + bulletWidth;
                    }
                    else
                    {
                        replicaWidth = bulletWidth;
                    }

                    // Left and start alignment leave relAt as it is. Centre moves it back by half
                    // the label width, and right or end by the full width. With a width of 20,
                    // centre subtracts 10.
                    if (align != AnimationTypes.Alignment._na_right && align != AnimationTypes.Alignment._na_end)
                    {
                        if (align == AnimationTypes.Alignment._na_center)
                            relAt -= replicaWidth / 2.0f;
                    }
                    else
                    {
                        relAt -= replicaWidth;
                    }

                    float left;
                    // In right-to-left paragraphs, the label is placed leftward from the right
                    // edge by the indent and its own width.
                    if (rtl)
                        left = x * f - relAt - bulletWidth;
                    else
                        left = x * f + relAt;

                    if (bitmap != null)
                    {
                        // The picture's bottom sits on the baseline.
                        canvas.drawBitmap(bitmap, null, new RectF(left, baseAt - bulletHeight, bulletWidth + left, baseAt),
                                null);
                    }
                    else
                    {
                        // Without a picture, a small dot is drawn: radius 0.3 of the half width,
                        // centred half the width above the baseline.
                        float radius = bulletWidth / 2.0f;
                        canvas.drawCircle(left + radius, baseAt - radius, 0.3f * radius, GraphicsUtils.getAntiAliasPaint(color));
                    }
                }
                else
                {
                    MutableString text = label.getText();
                    String bullet;
                    if (text != null)
                        bullet = text.toString();
                    else
                        bullet = "";
                    // A space suffix is appended to the label text itself, so it affects both the
                    // measured width and the drawn text.
                    if (format.getNumberSuffix() == LayoutEnums.NumberSuffix._ns_space)
                        bullet = bullet + " ";

                    TextRenderer renderer = GraphicsUtils.newRenderer();
                    renderer.setFont(font, bold, italic, textSize * f);
                    float replicaWidth = renderer.measure(bullet);

                    if (align != AnimationTypes.Alignment._na_right && align != AnimationTypes.Alignment._na_end)
                    {
                        if (align == AnimationTypes.Alignment._na_center)
                            relAt -= replicaWidth / 2.0f;
                    }
                    else
                    {
                        relAt -= replicaWidth;
                    }

                    float left;
                    if (rtl)
                        left = x * f - relAt - replicaWidth;
                    else
                        left = x * f + relAt;

                    // The shadow is drawn first so the label text covers it.
                    if (shadow != null)
                        drawTextShadow(canvas, renderer, parent, bullet, left, baseAt, f, shadow);
                    drawTextRun(canvas, renderer, parent, bullet, left, baseAt, f, color, gradient);
                }
            }
        }
    }

    /**
     * Draws a table: the cell borders, the lines of each cell, and the table border.
     */
    void drawRunsBlock(Row block, Canvas canvas)
    {
        final int rows = block.cells.size();
        Paint paint = GraphicsUtils.getBitmapPaint();

        float scale = getPixelsPerTextUnit_();

        final boolean snapshot = CoreTextScrollView.isRenderingSnapshot();
        final boolean hasCursor = scrollView.focusedTable == block;
        final boolean isSequence = scrollView.hoveredTable == block;

        for (int r = 0; r < rows; r++)
        {
            LineBox row = block.cells.get(r);

            final int cols = row.runs.size();

            for (int c = 0; c < cols; c++)
            {
                FrameHolder cell = row.runs.get(c);

                // Each cell's borders are drawn before its content, from the borders that the
                // table model stores for that row and offset.
                TableBorderPainter.draw(canvas, paint,
                        block.model.getCellBorders(cell.key.getRow(), cell.key.getOffset()),
                        cell.bounds, scale);

                CopyableRect r1 = scaleToPixels(cell.bounds);

                // Formatting marks are never drawn into snapshots.
                final boolean showInvisibles = !snapshot && scrollView.showsInvisibles();
                canvas.save();
                // Cell text is clipped to the cell rectangle, and the restore removes that clip
                // before the next cell.
                canvas.clipRect(r1);

                drawLine(cell.owner, showInvisibles, canvas);

                canvas.restore();
            }
        }
        // The table highlight is drawn when the table has the cursor or is hovered, except in
        // snapshots. The table border is drawn last, over all cells.
        boolean drawHighlight = (hasCursor || isSequence) && !snapshot;
        TableBorderPainter.drawTable(canvas, paint, block, drawHighlight, scale);
    }

    /**
     * Draws a label centered in a rect, with a line on each side of it.
     */
    void drawTextBox(String text, CopyableRect rect, boolean doubleLine, float penWidth, Canvas canvas)
    {
        Paint paint = GraphicsUtils.getBitmapPaint();
        FontManager.applySansSerif(paint);
        // Font size and spacing are in text units (11 and 2) and are scaled to pixels, so labels
        // grow with zoom.
        paint.setTextSize(toTextPixels(11.0f));
        float width = paint.measureText(text);
        float spacing = toTextPixels(2.0f);
        paint.setColor(Color.argb(255, 111, 180, 219));

        Path path = GraphicsUtils.getScratchPath();

        // break1 is the vertical middle of the rect. break2 is a second line drawn one spacing
        // lower when doubleLine is set.
        float break1 = rect.top + rect.height() / 2.f;
        float break2 = break1 + spacing;

        // When the text fits, it is centred with a line on each side, leaving a gap of one
        // spacing. For a rect 200 wide with text 60 wide, the left line ends at left + 70 -
        // spacing, the text starts at left + 70, and the right line starts at left + 130 +
        // spacing.
        if (width < rect.width())
        {
            // Draw text in the center of the rect
            // Left
            GraphicsUtils.moveTo(path, rect.left, break1);
            GraphicsUtils.lineTo(path, rect.left + (rect.width() - width)/2 - spacing, break1);

            if (doubleLine)
            {
                GraphicsUtils.moveTo(path, rect.left, break2);
                GraphicsUtils.lineTo(path, rect.left + (rect.width() - width)/2 - spacing, break2);
            }

            // ascent() is negative, so subtracting ascent / 2.5 moves the baseline below the
            // middle, which roughly centres the glyphs on the line.
            float textHeight = rect.top + rect.height()/2 - paint.ascent()/2.5f;

            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            canvas.drawText(text, rect.left + (rect.width() - width)/2, textHeight, paint);

            // Right
            GraphicsUtils.moveTo(path, rect.left + (rect.width() - width)/2 + width + spacing, break1);
            GraphicsUtils.lineTo(path, rect.left + rect.width(), break1);
            if (doubleLine)
            {
                GraphicsUtils.moveTo(path, width + (rect.left + (rect.width() - width)/2) + spacing, break2);
                GraphicsUtils.lineTo(path, rect.left + rect.width(), break2);
            }
        }
        else
        {
            // Full width
            GraphicsUtils.moveTo(path, rect.left, break1);
            GraphicsUtils.lineTo(path, rect.left + rect.width(), break1);
            if (doubleLine)
            {
                GraphicsUtils.moveTo(path, rect.left, break2);
                GraphicsUtils.lineTo(path, rect.left + rect.width(), break2);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(penWidth);

        // Stroke lines are drawn without anti-aliasing, while the text above was drawn with it.
        paint.setAntiAlias(false);
        canvas.drawPath(path, paint);
    }

    /**
     * Paints a text item of a line: the paragraph border, the text, the list
     * label and the end-of-paragraph mark.
     */
    void drawFieldInLine(final List<LayoutElement> line, boolean showInvisibles, Canvas canvas, int lineIndex)
    {
        PageSpread item = (PageSpread) line.get(lineIndex);

        final float scale = getPixelsPerTextUnit_();
        DataCell obj = item.getStart().getParagraph();

        // The paragraph border is drawn first so the text covers it.
        ParagraphBorderPainter.drawBorders(canvas
            , GraphicsUtils.getBitmapPaint()
            , obj
            , getLayoutManager().layoutMode
            , item.getBounds()
            , scale);

        TextFlow flow = item.getContainer();
        flow.draw(canvas, scale, showInvisibles);

        // List-level marker
        if (item.isFirst() && !obj.hidesListMarker())
        {
            drawListMarker(item, flow, obj, canvas);
        }

        // The paragraph mark is drawn only on the segment that ends the paragraph, after its last
        // layout line. A separate flag marks the last paragraph of a table cell.
        if (showInvisibles && obj != null
            && item.getEnd().getPosition() == obj.getEndPosition())
        {
            ArrayList<ParagraphLayout> layouts = TextFlow.getLines(flow);
            flow.drawParagraphMark(layouts.get(layouts.size() - 1), scale,
                    obj.getParent() instanceof CellRecord3 && obj.isLastInCell(), canvas);
        }
    }

    void setCommentsPaneShown(boolean shown)
    {
        // The old pane is removed first, so each call with shown true builds a new pane.
        if (commentsPane != null)
        {
            removeView(commentsPane);
            commentsPane = null;
        }
        commentsPaneShown = shown;
        if (shown)
        {
            commentsPane = new TrackChangesView(getContext(), this);
            commentsPane.setId(R.id.o2__comments_pane);
            addView(commentsPane);
            commentsPane.show();
        }
    }

    public void updateCommentsPane(boolean show, int index)
    {
        // Forwarded only while a pane exists.
        if (commentsPane != null)
        {
            commentsPane.setOffset(show, index);
        }
    }

    /**
     * Counts the layouts of a line until the layout with the given index is
     * found.
     */
    boolean findCharAt(int position, LayoutLine line, IntHolder count, ResultHolder lineRef, ResultHolder itemRef)
    {
        // count carries the layout total across lines and table cells. Once position is below the
        // new total, the layout's index inside the item is position - before. With items of 3 and
        // 4 layouts, position 5 is found in the second item at index 2.
        boolean found = false;
        ArrayList<LayoutElement> elements = line.getElements();
        int size = elements.size();
        for (int i = 0; i < size; i++)
        {
            LayoutElement element = elements.get(i);
            if (element instanceof PageSpread)
            {
                PageSpread item = (PageSpread) element;
                int layoutCount = item.containerSize();
                int before = count.get();
                count.set(layoutCount + before);
                if (position < count.get())
                {
                    lineRef.set(TextFlow.getLines(item.getContainer()).get(position - before));
                    found = true;
                    // The result is true whether or not itemRef is given; itemRef only receives
                    // the item that holds the layout.
                    if (itemRef != null)
                    {
                        itemRef.set(item);
                        return true;
                    }
                    return found;
                }
            }
            else if (element instanceof Row)
            {
                Row table = (Row) element;
                int rows = table.cells.size();
                for (int r = 0; r < rows; r++)
                {
                    LineBox row = table.cells.get(r);
                    int cells = row.runs.size();
                    for (int c = 0; c < cells; c++)
                    {
                        // Table cells share the same count, so layouts inside a table are numbered
                        // between those of the items around it.
                        found = findCharAt(position, row.runs.get(c).owner, count, lineRef, itemRef);
                        if (found)
                            break;
                    }
                    if (found)
                        break;
                }
                if (found)
                    return found;
            }
        }
        return found;
    }

    /**
     * Counts the layouts of a line until the one holding the cursor is found.
     */
    boolean findLineAt(TextCursor cursor, LayoutLine line, IntHolder count, boolean enclosing)
    {
        ArrayList<LayoutElement> elements = line.getElements();
        int size = elements.size();
        boolean found = false;
        for (int i = 0; i < size; i++)
        {
            LayoutElement element = elements.get(i);
            if (element instanceof PageSpread)
            {
                PageSpread item = (PageSpread) element;
                // For the item holding the cursor, the result of LayoutUtils.findLineIndex is
                // added to the running count. Each item passed over adds its whole layout count.
                if (item.isWithin(cursor, enclosing))
                {
                    count.set(count.get() + LayoutUtils.findLineIndex(cursor, pageInfo, enclosing));
                    return true;
                }
                int before = count.get();
                count.set(item.containerSize() + before);
            }
            else if (element instanceof Row)
            {
                Row table = (Row) element;
                int rows = table.cells.size();
                for (int r = 0; r < rows; r++)
                {
                    LineBox row = table.cells.get(r);
                    int cells = row.runs.size();
                    for (int c = 0; c < cells; c++)
                    {
                        found = findLineAt(cursor, row.runs.get(c).owner, count, enclosing);
                        if (found)
                            break;
                    }
                    if (found)
                        break;
                }
                if (found)
                    return found;
            }
        }
        return found;
    }

    @Override
    public boolean isEditable()
    {
        return super.isEditable();
    }

    public void onLayoutFinished()
    {
    }

    public void onEditPaused()
    {
        // When editing pauses, the scroll view updates its line breaks.
        scrollView.updateLineBreaks();
    }

    @Override
    public CopyableRect getBounds(ShapeFrameView frame)
    {
        // Floating frames are shifted by their item's computed position: pixel-aligned in text
        // units, then converted to pixels. Width and height are kept. Frames without a floating
        // item return their frame rect unchanged.
        CopyableRect bounds = frame.getFrameRect();
        EngineObject eng = frame.getModel();
        if (eng != null)
        {
            FramePosition info = getFloatingItem(eng);
            if (info != null)
            {
                BoundedRect rect = info.computeBounds(pageInfo, false);
                float left = toTextPixels(GraphicsUtils.alignToPixel(rect.left));
                float top = toTextPixels(GraphicsUtils.alignToPixel(rect.top));

                float x = bounds.left;
                float y = bounds.top;
                float width = bounds.width();
                float height = bounds.height();

                bounds.left = left + x;
                bounds.top = top + y;

                bounds.right = bounds.left + width;
                bounds.bottom = bounds.top + height;
            }
        }
        return bounds;
    }

    /**
     * Draws debugging information: element bounds, the cursor position and
     * the floating items.
     *
     * @param canvas
     */
    void drawDebugInfo(Canvas canvas)
    {
        final int nSize = pageInfo.lines.size();
        for (int i = 0; i < nSize; i++) {
            drawLineDebug(pageInfo.lines.get(i), canvas);
        }

        // The cursor position is printed at a fixed pixel spot, and floating item bounds are
        // filled in yellow.
        String cursorPosition = Integer.toString(getLayoutManager().getCursor().getPosition());
        Paint paint = GraphicsUtils.getBitmapPaint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(11.0f);
        canvas.drawText(cursorPosition, 300.0f, 20.0f, paint);

        final int floatingCount = pageInfo.floatingObjects.size();
        for (int i = 0; i < floatingCount; i++)
        {
            CopyableRect rect = scaleToPixels(pageInfo.floatingObjects.get(i).computeBounds(pageInfo, false));
            paint.setColor(Color.YELLOW);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Draws the section break label at the end of the specified {@code line},
     * if the line ends a section.
     *
     * @param line
     * @param canvas
     */
    void drawSectionBreak(LayoutLine line, Canvas canvas)
    {
        TextCursor cursor = line.startMark;
        if (cursor != null)
        {
            // The cursor's container is used as the section: its position marks the section end,
            // and below it is cast to SectionPage for the break type.
            Document2 document = cursor.getContainer();
            if (document != null)
            {
                int sectionEnd = document.getPosition();
                int docEnd = getLayoutManager().getDocument().getEnd();
                LayoutElement item = GraphicsUtils.peekLast(line.getElements());
                int position = cursor.getPosition();

                // Nothing is shown at the start or end of the document
                if (position != 0 && position != docEnd && position == sectionEnd && item instanceof PageSpread)
                {
                    PageSpread info = (PageSpread) item;
                    BoundedRect paraBounds = LayoutUtils.getLineRectAt(info,
                            TextFlow.getLines(info.getContainer()).size() - 1);
                    BoundedRect bounds = info.getBounds();

                    float left = bounds.left;
                    float labelRight = bounds.width() + left;
                    // The label runs from 6 units after the last text line to the item's right
                    // edge. In right-to-left paragraphs it runs from 6 units after the item's left
                    // edge to the text line's left edge.
                    float labelLeft = paraBounds.left + paraBounds.width() + 6.0f;

                    if (cursor.getParagraph().isRightToLeft())
                    {
                        labelRight = paraBounds.left;
                        labelLeft = bounds.left + 6.0f;
                    }

                    drawTextBox(((SectionPage) document).getBreakType() == TextEnums.BreakType._sbt_continuous
                                    ? continuousBreakLabel : nextPageBreakLabel,
                            scaleToPixels(BoundedRect.create(labelLeft, paraBounds.top, labelRight - labelLeft,
                                    paraBounds.height())),
                            false, toTextPixels(1.0f), canvas);
                }
            }
        }
    }

    /**
     * Renders an inline shape that is not a picture into a bitmap, using a
     * temporary group view.
     */
    void renderEmbeddedShape(SectionMarker marker)
    {
        PictureShape frame = marker.node;
        EngineObject parent = frame.getShape();

        if (marker.image == null)
        {
            // The item size is converted to pixels with a minimum of 1, as for pictures.
            int bitmapWidth  = Math.round(toPixels(frame.getItemWidth()));
            int bitmapHeight = Math.round(toPixels(frame.getItemHeight()));
            int width = Math.max(1, bitmapWidth);
            int height = Math.max(1, bitmapHeight);
            CopyableRect bounds = CopyableRect.create(0.0f, 0.0f, width, height);

            // A temporary group view with this view's scale and controller renders the shape. It
            // is adopted as a child group while it draws.
            ChartGroupView inlineEditorView = new ChartGroupView(getContext());
            inlineEditorView.setFrame(bounds);
            inlineEditorView.listener = this;
            inlineEditorView.viewController = viewController;
            inlineEditorView.setPixelsPerLogicalUnit_(getPixelsPerLogicalUnit_());
            adoptChildGroup(inlineEditorView);
            inlineEditorView.setParentFrame(this);
            ShapeFrameView shapeFrameView = inlineEditorView.addFrameForShape(parent);
            inlineEditorView.refreshChildren();

            // A non-zero stroke outset would be clipped at the item size, so the view is rebuilt
            // with the outset added: 100x50 with outset 4 becomes 104x54.
            int outset = shapeFrameView.getStrokeOutset(parent);
            Bitmap bitmap;
            if (outset != 0)
            {
                // Render again with room for the stroke
                inlineEditorView.detachAll();
                releaseChildGroup(inlineEditorView);

                CopyableRect boundsExt = CopyableRect.create(0.0f, 0.0f, width + outset, height + outset);
                bitmap = Bitmap.createBitmap((int) boundsExt.width(), (int) boundsExt.height(), Bitmap.Config.ARGB_8888);
                inlineEditorView = new ChartGroupView(getContext());
                inlineEditorView.setFrame(boundsExt);
                inlineEditorView.listener = this;
                inlineEditorView.viewController = viewController;
                inlineEditorView.setPixelsPerLogicalUnit_(getPixelsPerLogicalUnit_());
                adoptChildGroup(inlineEditorView);
                inlineEditorView.setParentFrame(this);
                inlineEditorView.addFrameForShape(parent);
                inlineEditorView.refreshChildren();
            }
            else
            {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            // The shape is drawn once into the bitmap and cached on the marker. The temporary view
            // is then released and its frames detached.
            inlineEditorView.draw(new Canvas(bitmap));
            marker.image = bitmap;

            releaseChildGroup(inlineEditorView);
            inlineEditorView.detachAll();
        }
    }

    /**
     * Draws the page break labels of this page.
     *
     * @param canvas
     */
    void drawPageBreaks(Canvas canvas)
    {
        final ArrayList<BlockPageRef> markers = pageInfo.getFrames();
        final int numberOfMarkers = markers.size();
        for (int i = 0; i < numberOfMarkers; i++)
        {
            BlockPageRef marker = markers.get(i);
            // Each page break marker gets a fresh document cursor at its block position.
            TextCursor cursor = getLayoutManager().getDocument().getStartCursor();
            cursor.setOffset(marker.block.getPosition());

            DocumentPoint offset = LayoutUtils.getCaretPosition(cursor, pageInfo, true);
            // If no valid position is found with the first flag, the caret position is computed
            // again with the other flag.
            if (!GraphicsUtils.isValid(offset))
            {
                offset = LayoutUtils.getCaretPosition(cursor, pageInfo, false);
            }

            // The label is placed on the last line of the page, against the last layout of that
            // line's text item.
            LayoutLine line = GraphicsUtils.peekLast(pageInfo.lines);
            PageSpread item = pageInfo.getItemOfLineOrNull(line);
            if (GraphicsUtils.isNotNull(item))
            {
                BoundedRect paraBounds = LayoutUtils.getLineRectAt(item,
                        TextFlow.getLines(item.getContainer()).size() - 1);

                BoundedRect rect1;
                // In right-to-left paragraphs the label spans from the item's left edge to the
                // caret. Otherwise it spans from the caret to the item's right edge.
                if (cursor.getParagraph().isRightToLeft())
                {
                    BoundedRect parentRect = item.getBounds();
                    rect1 = BoundedRect.create(parentRect.left, paraBounds.top,
                                          offset.x - parentRect.left, paraBounds.height());
                }
                else
                {
                    float x = offset.x;
                    float top = paraBounds.top;
                    float left = item.getBounds().left;
                    rect1 = BoundedRect.create(x, top, item.getBounds().width() + left - offset.x,
                                          paraBounds.height());
                }

                CopyableRect rect = scaleToPixels(rect1);
                drawTextBox(pageBreakLabel, rect, false, toTextPixels(1.0f), canvas);
            }
        }
    }

    /**
     * Returns the center of the top of the content area, in view coordinates.
     */
    BubblePosition getInsertionCenter(CopyableRect bounds)
    {
        // x is the middle of the area between the side margins. y is the top margin plus half the
        // given height, so an object of that height touches the top margin. With width 8.5 and
        // 1-unit margins, x is 4.25 units.
        float innerLeft = pageInfo.getLeftMargin();
        return BubblePosition.create(
                toTextPixels(innerLeft + (pageInfo.getWidth() - innerLeft - pageInfo.getRightMargin()) / 2.0f),
                toTextPixels(pageInfo.getTopMargin()) + bounds.height() / 2.0f);
    }

    /**
     * Draws the column break labels of this page.
     *
     * @param canvas
     */
    void drawColumnBreaks(Canvas canvas)
    {
        final ArrayList<DocumentHolder> markers = pageInfo.getDecorations();
        final int numberOfMarkers = markers.size();
        for (int i = 0; i < numberOfMarkers; i++)
        {
            DocumentHolder marker = markers.get(i);
            TextCursor cursor = getLayoutManager().getDocument().getStartCursor();
            // Unlike page breaks, the column break label is placed on the line that holds the
            // break's position.
            int offset = marker.document.getPosition();
            cursor.setOffset(offset);

            DocumentPoint offsetPoint = LayoutUtils.getCaretPosition(cursor, pageInfo, true);
            if (!GraphicsUtils.isValid(offsetPoint))
            {
                offsetPoint = LayoutUtils.getCaretPosition(cursor, pageInfo, false);
            }

            LayoutLine line = pageInfo.findLineAt(offset, false);
            PageSpread item = pageInfo.getItemOfLineOrNull(line);
            if (GraphicsUtils.isNotNull(item))
            {
                BoundedRect paraBounds = LayoutUtils.getLineRectAt(item,
                        TextFlow.getLines(item.getContainer()).size() - 1);

                BoundedRect rect1;
                if (cursor.getParagraph().isRightToLeft())
                {
                    BoundedRect parentRect = item.getBounds();
                    rect1 = BoundedRect.create(parentRect.left, paraBounds.top,
                                          offsetPoint.x - parentRect.left, paraBounds.height());
                }
                else
                {
                    float x = offsetPoint.x;
                    float top = paraBounds.top;
                    float left = item.getBounds().left;
                    rect1 = BoundedRect.create(x, top, item.getBounds().width() + left - offsetPoint.x,
                                          paraBounds.height());
                }

                CopyableRect rect = scaleToPixels(rect1);
                drawTextBox(columnBreakLabel, rect, false, toTextPixels(1.0f), canvas);
            }
        }
    }

    /**
     * Adds a frame as subview to this parent, on the layer that matches its
     * position relative to the text.
     * @param frame the frame to add
     */
    @Override
    public void addChildFrame(ShapeFrameView frame)
    {
        // The base class adds the frame. It is then moved to the layer chosen by getAnchorView.
        super.addChildFrame(frame);

        EngineObject eng = frame.getModel();
        View parentView = getAnchorView(frame);
        int contentViewIndex = indexOfChild(contentView);

        // addView at contentView's index inserts the frame just before contentView in drawing
        // order. On the shadow layer, frames above the text go at shadowView's index, and the
        // others at contentView's.
        if (parentView == contentView) {
            if (eng.isAboveText()) {
                removeView(frame);
                addView(frame, contentViewIndex);
            }
        } else if (parentView == shadowView) {
            removeView(frame);
            addView(frame, eng.isAboveText() ? indexOfChild(shadowView) : contentViewIndex);
        }

        BaseValue anchor = eng.getAnchorNode();
        FramePosition posInfo = getFloatingItem(anchor instanceof DrawingProps ? ((DrawingProps) anchor).getShape() : eng);
        // Frames of items behind the text are disabled, so they do not take touches.
        if (posInfo != null && posInfo.frameModel.isBehind())
        {
            // Frames behind the text do not take touches
            frame.setEnabled(false);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        boolean fresult;
        // Outside the editor, every child except the comments pane is clipped to the page size.
        // The pane is left unclipped, since getTrackChangesRect can extend it past the page width.
        if (!(scrollView instanceof TextEditorView)
            && child != commentsPane)
        {
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(0, 0, getWidth(), getHeight());
            fresult = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
        }
        else
        {
            fresult = super.drawChild(canvas, child, drawingTime);
        }
        return fresult;
    }

    /**
     * We always return zero for the offset because we use custom positioning.
     */
    @Override
    protected OffsetPoint getContentOrigin(ShapeFrameView frame)
    {
        return OffsetPoint.of(0.0f, 0.0f);
    }

    /**
     * Draws the selection of the page.
     */
    void drawSelection(Canvas canvas)
    {
        TextRange range = getLayoutManager().getSelectionRange();
        if (!range.isCollapsed())
        {
            // Block selections are shown as one rectangle, find results in orange, and a caret
            // highlight only from the start to the end of its line. Everything else gets the
            // normal blue overlay.
            if (scrollView.blockSelection)
            {
                drawSelectionRects(range, canvas);
            }
            else if (scrollView.isFindHighlight())
            {
                ShapeStyle style = new ShapeStyle();
                style.fillColor = Color.argb(76, 255, 127, 0);
                style.strokeColor = 0;
                style.underline = UnderlineStyle._pvus_none;
                style.strokeWidth = 1.0f;
                drawRangeOverlay(range, canvas, style);
            }
            else if (scrollView.isCaretHighlight())
            {
                ShapeStyle style = new ShapeStyle();
                style.fillColor = Color.argb(76, 25, 127, 229);
                style.strokeColor = 0;
                style.underline = UnderlineStyle._pvus_none;
                style.strokeWidth = 1.0f;
                TextCursor start = range.getStart();
                int line = indexOfLineAt(start, true);
                if (line != Integer.MAX_VALUE)
                {
                    drawLineDecoration(line, start, null, canvas, style);
                }
            }
            else
            {
                ShapeStyle style = new ShapeStyle();
                style.fillColor = Color.argb(76, 25, 127, 229);
                style.strokeColor = 0;
                style.underline = UnderlineStyle._pvus_none;
                style.strokeWidth = 1.0f;
                drawRangeOverlay(range, canvas, style);
            }

            // Outline the selected floating items
            int size = pageInfo.floatingObjects.size();
            for (int i = 0; i < size; i++)
            {
                FramePosition info = pageInfo.floatingObjects.get(i);
                int position = info.frameModel.anchor.getPosition();
                if (range.getStart().getPosition() <= position && range.getEnd().getPosition() > position)
                {
                    canvas.drawRect(scaleToPixels(info.computeBounds(pageInfo, false)),
                            GraphicsUtils.getStrokePaint(Color.BLUE, 5.0f));
                }
            }
        }
    }

    @Override
    public boolean isPending()
    {
        return false;
    }

    /**
     * Inserts a copy of the specified shape at the top center of the page and
     * returns its frame.
     *
     * @param shape     The shape to insert.
     *
     * @return the frame of the inserted shape, or null.
     */
    @Override
    protected ShapeFrameView createEmptyView(EngineObject shape)
    {
        ShapeFrameView frame = null;
        if (getLayoutManager().editable)
        {
            // We always insert a 2x2 inch item
            float itemHeight = 2.0f;
            float shapeWidth = (float) shape.getShapeWidth();
            float shapeHeight = (float) shape.getShapeHeight();
            float itemWidth;
            if (shapeHeight != shapeWidth)
            {
                float shapeRatio = shapeWidth / shapeHeight;
                if (shapeRatio > 1.0f)
                {
                    itemWidth = 2.0f;
                    itemHeight = 2.0f / shapeRatio;
                }
                else
                {
                    itemWidth = shapeRatio * 2.0f;
                }
            }
            else
            {
                itemWidth = 2.0f;
            }

            OffsetPoint centerBubble = getInsertionCenter(CopyableRect.create(0.0f, 0.0f, toTextPixels(itemWidth),
                    toTextPixels(itemHeight))).toOffsetPoint();

            // Compute shape bounds
            float left = fromTextPixels(centerBubble.x) - itemWidth / 2.0f;
            // The top is kept at least half the item height from the page top.
            float top = Math.max(fromTextPixels(centerBubble.y) - itemHeight / 2.0f, itemHeight / 2.0f);

            DocumentPoint point = GraphicsUtils.toDocumentPoint(Vector2.create(left, top));
            // The text item at the corner supplies both the anchor cursor and the origin; x and y
            // are relative to that item's bounds.
            PageSpread page = pageInfo.itemAt(point, true);
            PageRect pageFrame = GraphicsUtils.toPageRect(page.getBounds());
            TextCursor cursor = page.getStart();

            float x = left - pageFrame.left;
            float y = top - pageFrame.top;

            // Set shape coords
            shape.setBounds(x, y, x + itemWidth, y + itemHeight);

            DocumentEditor2 document = getLayoutManager().getDocument();
            TextEnums.ShapeKind data = EngineObject.getShapeKind(shape);

            // Pending edits are flushed before the insertion and again after the new frame is
            // activated.
            scrollView.flushEdits();
            NumberedField txtEng = document.insertShape(data, cursor, x, y, itemWidth, itemHeight);

            if (txtEng != null)
            {
                DrawingProps drProps = txtEng.getDrawingProps();
                drProps.applyDefaults();
                // The inserted drawing's shape takes on the properties of the given shape.
                DiagramShape2 drObject = (DiagramShape2) shape;
                ((DiagramShape2) drProps.getShape()).copyFrom(drObject, -4);

                // Refresh the page
                scrollView.refreshLayout();

                getScrollView().markModified(this);

                // The frame may be null if the relayout has not yet produced a frame for the new
                // field.
                frame = findShapeFor(txtEng);
                setActiveFrame(frame);

                scrollView.flushEdits();
            }
            else
            {
                frame = null;
            }
        }
        return frame;
    }

    /**
     * Draws the overlay labels of the page.
     */
    void drawOverlayLabels(Canvas canvas)
    {
        float scale = getPixelsPerTextUnit_();
        // The separator is drawn only when the page has lines or body content. It appears above
        // the first visible label only: half the label's width, 2 units above it.
        boolean isFirstVisibleSpan = pageInfo.lines.size() > 0 || pageInfo.hasBodyContent();

        final boolean suppressed = getLayoutManager().isDraftView();
        if (!suppressed)
        {
            final ArrayList<PageLabel> labels = pageInfo.getOverlayLabels();
            final int lcount = labels.size();
            for (int i = 0; i < lcount; i++)
            {
                final PageLabel label = labels.get(i);
                final BoundedRect overallRect = label.getBounds();
                if (!isOutsideVisible(overallRect))
                {
                    label.layoutInfo.draw(canvas, scale, scrollView.showsInvisibles());
                    // Separator line above the first visible label
                    if (isFirstVisibleSpan)
                    {
                        float x0 = overallRect.left;
                        float x1 = x0 + overallRect.width() / 2;
                        float y = overallRect.top - 2;
                        canvas.drawLine(x0 * scale, y * scale, x1 * scale, y * scale,
                                        GraphicsUtils.getStrokePaint(Color.BLACK, scale));

                        isFirstVisibleSpan = false;
                    }
                }
            }
        }
    }

    //-- Text Selection ----------------------------------------------------- /

    @Override
    public void onViewSelected(ShapeFrameView frame)
    {
        super.onViewSelected(frame);

        BubblePosition localPointTouched = frame.getLastPointTouched();
        scrollView.setTouchPoint(new BubblePosition(
                localPointTouched.x + ViewLayoutUtils.getXOffsetBetween(frame, scrollView) + scrollView.getScrollX(),
                localPointTouched.y + ViewLayoutUtils.getYOffsetBetween(frame, scrollView) + scrollView.getScrollY()));

        if (frame.hasSnapshot()) {
        }
        updateFloatingItemFrame(frame, false);

        scrollView.onFrameSelected();
    }

    /**
     * @return a flag indicating whether the view is ready to display to the user.
     */
    @Override
    public boolean isAvailable()
    {
        // With no view controller, the view counts as ready.
        return viewController == null || viewController.isLayoutDone();
    }

    /**
     * Draws the page labels that are not behind the text.
     *
     * @param canvas
     */
    void drawPageLabels(Canvas canvas)
    {
        float scale = getPixelsPerTextUnit_();
        LayoutUtils.getPageRect(pageInfo).height();
        final boolean suppressed = getLayoutManager().isDraftView();

        boolean isFirstLabel = true;

        final ArrayList<PageLabel> labels = pageInfo.getImages();
        final int lcount = labels.size();
        for (int i = 0; i < lcount; i++)
        {
            final PageLabel label = labels.get(i);
            // Hidden labels are skipped, and in draft view nothing is drawn.
            if (!label.isHidden() && !suppressed)
            {
                final BoundedRect overallRect = label.getBounds();
                if (!isOutsideVisible(overallRect))
                {
                    label.layoutInfo.draw(canvas, scale, scrollView.showsInvisibles());

                    // Separator line above the first visible label
                    if (isFirstLabel)
                    {
                        float x0 = overallRect.left;
                        float x1 = x0 + overallRect.width() / 2;
                        float y = overallRect.top - 2;
                        canvas.drawLine(x0 * scale, y * scale, x1 * scale, y * scale,
                                        GraphicsUtils.getStrokePaint(Color.BLACK, scale));

                        isFirstLabel = false;
                    }
                }
            }
        }
    }

    @Override
    public AnimationTypes.DocumentParentType getDocumentParentType()
    {
        return AnimationTypes.DocumentParentType._ed_parent_document;
    }

    public Bitmap getOffscreenBitmap()
    {
        return offscreenBitmap;
    }

    public CopyableRect getTrackChangesRect()
    {
        CopyableRect rect = null;
        if (commentsPane != null)
        {
            PageLayout pinfo = pageInfo;
            if (GraphicsUtils.isNotNull(pinfo))
            {
                float pageWidth = pinfo.getWidth();
                // The pane's share of the view width equals the right margin's share of the page
                // width. For page width 8.5 and right margin 1.25, that is about 0.147, or 125
                // pixels in an 850-pixel view.
                float overlayPortionOfScreenWidth = pageWidth != 0.0f ? pinfo.getRightMargin() / pageWidth : 0.0f;
                // When zoomed out, the pane gets 1 / zoom - 1 extra view widths: 0 at zoom 1 and
                // one full width at zoom 0.5. Ten pixels are kept between the pane and the page
                // text.
                float overlayZoomOutWidth = 1.0f / scrollView.getZoomScale() - 1.0f;
                float overlayWidth = overlayPortionOfScreenWidth * getWidth();

                rect = CopyableRect.create(getWidth() - overlayWidth + 10.0f,
                                      0.0f,
                                      overlayWidth + overlayZoomOutWidth * getWidth() - 10.0f,
                                      getHeight());
            }
        }
        return rect;
    }

    /**
     * @return the scroll view of this page.
     */
    CoreTextScrollView getScrollView()
    {
        return scrollView;
    }

    /**
     * Underlines the highlighted range of the scroll view when there is no selection.
     */
    void drawCursorHighlight(Canvas canvas)
    {
        TextRange range = scrollView.getHighlightRange();
        TextRange frameRange = getLayoutManager().getSelectionRange();

        // The highlight is drawn only when there is no non-collapsed selection.
        if (range != null && (frameRange == null || frameRange.isCollapsed()))
        {
            final TextCursor cursor0 = range.getStart();
            final TextCursor cursor1 = range.getEnd();

            int startLineAt = indexOfLineAt(cursor0, true);
            int endLineAt = indexOfLineAt(cursor1, true);

            // && binds tighter than ||, so the highlight is drawn when a non-collapsed range
            // starts on this page, or whenever its end is on this page.
            if (!range.isCollapsed() && startLineAt != Integer.MAX_VALUE || endLineAt != Integer.MAX_VALUE)
            {
                ShapeStyle style = new ShapeStyle();

                style.fillColor = 0;
                style.strokeColor = Color.argb(127, 0x00, 0x00, 0xFF);
                style.underline = UnderlineStyle._pvus_solid_under;
                // A solid translucent blue under-line, 3 text units thick.
                style.strokeWidth = toTextPixels(3.0f);

                drawRangeOverlay(range, canvas, style);
            }
        }
    }

    /**
     * Returns the drawing anchor that contains the specified object, if any.
     * @param object an engine object
     * @return the anchor, or null if not found.
     */
    public DrawingProps findAnchor(EngineObject object)
    {
        if (object != null)
        {
            // The walk starts at the parent, so the object itself is not checked. It stops with
            // null at the first parent that is not an EngineObject.
            for (BaseValue cand = object.getParent(); cand != null; cand = ((EngineObject) cand).getParent())
            {
                if (cand instanceof DrawingProps)
                {
                    return (DrawingProps) cand;
                }
                if (!(cand instanceof EngineObject))
                    break;
            }
        }
        return null;
    }

    void refreshCommentsPane()
    {
        if (commentsPane != null)
            commentsPane.refresh();
    }

    void drawTrackChangeMarks(Canvas canvas)
    {
        final ArrayList<TextRange> marks = pageInfo.getRanges();
        final int size = marks.size();
        for (int i = 0; i < size; i++)
        {
            TextRange range = marks.get(i);
            // The selected comment range is filled; the other ranges get a dashed under-line.
            if (range != pageInfo.getSelectedCommentRange())
            {
                ShapeStyle style = new ShapeStyle();

                style.fillColor = 0;
                style.strokeColor = Color.argb(76, 0xCC, 0x19, 0x66);
                style.underline = UnderlineStyle._pvus_dashed;
                style.strokeWidth = toTextPixels(1.2f);

                drawRangeOverlay(range, canvas, style);
            }
            else
            {
                ShapeStyle style = new ShapeStyle();

                style.fillColor = Color.argb(76, 0xCC, 0x19, 0x66);
                style.strokeColor = 0;
                style.underline = UnderlineStyle._pvus_none;

                drawRangeOverlay(range, canvas, style);
            }
        }
    }

    @Override
    public void onViewChanged(ShapeFrameView frame)
    {
        // Changes are applied with a deferred relayout.
        updateFloatingItemFrame(frame, false);
    }

    @Override
    public void invalidate() {
        // Both layers are invalidated with this view. pendingRefresh makes the next offscreen draw
        // reset the text delegate's gestures.
        if (shadowView != null) {
            shadowView.invalidate();
        }
        contentView.invalidate();
        super.invalidate();

        pendingRefresh = true;
    }

    public ShapeFrameView findFrameForShape(EngineObject shape)
    {
        int size = childFrames.size();
        for (int i = 0; i < size; i++)
        {
            ShapeFrameView frame = childFrames.get(i);
            // Matched by model identity.
            if (frame.getModel() == shape)
            {
                return frame;
            }
        }
        return null;
    }

    void layoutCommentsPane()
    {
        if (commentsPane != null)
        {
            CopyableRect rect = getTrackChangesRect();
            // getTrackChangesRect returns null when there is no pane or page, and then nothing
            // changes.
            if (rect != null)
            {
                commentsPane.setFrame(rect);
                commentsPane.refresh();
            }
        }
    }

    void drawSelectedChange(Canvas canvas)
    {
        TrackedChange coord = pageInfo.getPendingChange();
        boolean isRedline = getLayoutManager().isOriginalView();
        // Draws only when the page has a pending change with a document; the change's range is
        // filled.
        if (coord != null && GraphicsUtils.isNotNull(coord.document))
        {
            TextRange range = isRedline
                ? coord.document.getRange()
                : coord.document.getRange();

            ShapeStyle style = new ShapeStyle();

            style.fillColor = Color.argb(76, 0xCC, 0x19, 0x66);
            style.strokeColor = 0;
            style.underline = UnderlineStyle._pvus_none;

            drawRangeOverlay(range, canvas, style);
        }
    }

    /**
     * @return true if the view is already attached to this group.
     */
    @Override
    public boolean isViewLocked(ShapeFrameView view)
    {
        // A view counts as locked while it is among the active frames.
        return activeFrames.contains(view);
    }

    /**
     * Returns the floating item position data for the specified {@link EngineObject}, if any.
     */
    FramePosition getFloatingItem(EngineObject eng)
    {
        if (pageInfo != null)
        {
            // Items are matched by the DrawingProps ancestor of eng, so eng is the shape inside
            // the drawing, not the drawing itself.
            DrawingProps entry = findAnchor(eng);
            final int size = pageInfo.floatingObjects.size();
            for (int i = 0; i < size; i++)
            {
                FramePosition cand = pageInfo.floatingObjects.get(i);
                if (cand.frameModel == entry)
                {
                    return cand;
                }
            }
        }
        return null;
    }

    /** Before the frames are synchronized: frames of floating items read their bounds again, as the layout may have moved the shapes. */
    void refreshFloatingFrames(ArrayList<ShapeFrameView> frames)
    {
        for (ShapeFrameView frame : frames)
        {
            if (getFloatingItem(frame.getModel()) != null)
            {
                frame.refreshFrame();
            }
        }
    }

    /** After the frames are synchronized: only frames that are still children stay selected. */
    void setActiveFramesFrom(ArrayList<ShapeFrameView> frames)
    {
        activeFrames.retainAll(frames);
    }

    /** Inserts a table of style's size after the current paragraph (see insertTable); its first headerRowCount rows are header rows. */
    public Schedule insertFrameAt(TableStyle style)
    {
        TableInsertInfo info = new TableInsertInfo();
        info.headerRows = style.headerRowCount;
        info.bodyRows = style.rowCount - style.headerRowCount;
        info.bodyColumns = style.columnCount;
        return insertTable(info);
    }

    /** Drops the selected tracked change of the page (its range may not survive an undo). */
    public void clearChangeMarks()
    {
        if (pageInfo != null)
        {
            pageInfo.setPendingChange(null);
        }
        invalidate();
    }

    /**
     * Synchronizes the child frames with the floating items of the page.
     */
    public void layoutSnapshot() {
        int i = 0;
        if (pageInfo != null) {
            // Floating frames first read their bounds again from the layout before being sorted.
            refreshFloatingFrames(childFrames);

            // Frames that aren't managed by the core text layout
            ArrayList<ShapeFrameView> frameToRemove = new ArrayList<>();

            final int nSize = childFrames.size();
            for (int j = 0; j < nSize; j++)
            {
                ShapeFrameView frame = childFrames.get(j);
                if (getFloatingItem(frame.getModel()) != null) {
                    frame.updateLayout();
                }
                else {
                    frameToRemove.add(frame);
                }
            }

            // Remove them unless they belong to the active frame
            ShapeFrameView activeFrame = scrollView.getActiveFrame();
            final int numberOfFramesWithoutFloatingItems = frameToRemove.size();
            for (int j = 0; j < numberOfFramesWithoutFloatingItems; j++)
            {
                ShapeFrameView frame = frameToRemove.get(j);
                // Frames with no floating item are removed, except the one whose model belongs to
                // the active frame, so a shape being edited keeps its frame.
                if (frame.getModel() != (activeFrame != null ? activeFrame.getModel() : null))
                    removeChildFrame(frame);
            }

            // Add frames for floating items that have none
            ArrayList<FramePosition> floatingItems = new ArrayList<>();
            // A frame is added for every floating item that lacks one, skipping the active frame's
            // shape.
            floatingItems.addAll(pageInfo.floatingObjects);
            final int floatingItemSize = floatingItems.size();
            for (; i < floatingItemSize; i++)
            {
                EngineObject shape = floatingItems.get(i).frameModel.getShape();
                ShapeFrameView aFrame = scrollView.getActiveFrame();
                if (shape != (aFrame != null ? aFrame.getModel() : null) && findFrameForShape(shape) == null)
                {
                    addFrameForShape(shape);
                    invalidate();
                }
            }
            floatingItems.clear();

            // Only active frames that are still children stay active, and the comments pane is
            // refreshed last.
            setActiveFramesFrom(childFrames);

            refreshCommentsPane();
        }
    }

    void drawTrackChangeRuns(Canvas canvas)
    {
        ArrayList<TrackedChange> coords = pageInfo.getChanges();

        float rightEdge;
        float width;
        float height;
        if (coords.size() > 0)
        {
            // The triangle marker's size is 0.04 converted by toPixels; the change bar's dashes
            // run to the page's right edge.
            rightEdge = toTextPixels(pageInfo.getWidth());
            width = toPixels(0.04);
            height = toPixels(0.04);
        }
        else
        {
            rightEdge = 0.0f;
            width = 0.0f;
            height = 0.0f;
        }

        Paint paint;
        int count = coords.size();
        if (count > 0)
        {
            paint = GraphicsUtils.getBitmapPaint();
            // Low-end devices draw the change marks without anti-aliasing.
            paint.setAntiAlias(!GraphicsUtils.isLowEndDevice());
        }
        else
        {
            paint = null;
        }
        final boolean redline = getLayoutManager().isOriginalView();

        for (int i = 0; i < count; i++)
        {
            TrackedChange coord = coords.get(i);
            final TextCursor cursor = coord.document.getRange().getStart();

            DocumentPoint startPoint = LayoutUtils.getCaretPosition(cursor, pageInfo, true);
            // lineYFirst is the caret's y; lineYLast is that y plus the line offset, the two ends
            // of the change bar.
            float lineYFirst = startPoint.y;
            startPoint.y += LayoutUtils.getLineOffset(cursor, pageInfo, true);
            float lineYLast = startPoint.y;

            BubblePosition insertRoot = scrollView.toViewPoint(startPoint);

            int changeColor = coord.getRecordVersion();
            int revColor = coord.getContext();
            ShapeStyle style = new ShapeStyle();
            style.fillColor = 0;
            style.strokeColor = changeColor;

            // Insertions show as a dotted under-line in the original view, and as a strikethrough
            // otherwise. Other changes, when change bars are enabled, get a dashed leader from the
            // caret to the right edge and a small filled triangle above the caret.
            if (redline && coord.changeType == ChangeType._tc_insert_text)
            {
                style.underline = UnderlineStyle._pvus_dotted;
                style.strokeWidth = 1.f;
                drawRangeOverlay(coord.document.getRange(), canvas, style);
            }
            else if (!redline && coord.changeType == ChangeType._tc_insert_text)
            {
                style.underline = UnderlineStyle._pvus_solid_strikethrough;
                style.strokeWidth = 1.f;
                drawRangeOverlay(coord.document.getRange(), canvas, style);
            }
            else if (scrollView.showsChangeBars())
            {
                paint.setColor(changeColor);
                paint.setStyle(Paint.Style.STROKE);
                Path p = GraphicsUtils.getScratchPath();

                GraphicsUtils.moveTo(p, insertRoot.x, insertRoot.y - 2);
                GraphicsUtils.lineTo(p, insertRoot.x, insertRoot.y);
                GraphicsUtils.lineTo(p, rightEdge, insertRoot.y);

                float pathWidth = toTextPixels(2.0f);
                paint.setStrokeWidth(pathWidth);
                paint.setPathEffect(new DashPathEffect(new float[] { pathWidth, pathWidth }, 0));

                canvas.drawPath(p, paint);

                p.reset();
                GraphicsUtils.moveTo(p, insertRoot.x + width / 2, insertRoot.y);
                GraphicsUtils.lineTo(p, insertRoot.x - width / 2, insertRoot.y);
                GraphicsUtils.lineTo(p, insertRoot.x, insertRoot.y - height);
                paint.setStyle(Paint.Style.FILL);
                p.close();
                canvas.drawPath(p, paint);
            }

            // Comments are highlighted in their reviewer color at alpha 76. Other changes get a
            // black vertical bar 15 units left of their text item.
            if (coord.document instanceof Comment2)
            {
                ShapeStyle highlight = new ShapeStyle();

                highlight.fillColor = Color.argb(76, Color.red(revColor), Color.green(revColor), Color.blue(revColor));
                highlight.strokeColor = 0;
                highlight.underline = UnderlineStyle._pvus_none;
                highlight.strokeWidth = 1.f;

                drawRangeOverlay(coord.document.getRange(), canvas, highlight);
            }
            else
            {
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);

                PageSpread info = pageInfo.findItem(cursor, true);
                if (info != null)
                {
                    // Change bar left of the text
                    float lineX = toTextPixels(info.getBounds().left - 15.0f);
                    float lineY0 = toTextPixels(lineYFirst);
                    float lineY1 = toTextPixels(lineYLast);

                    Path lineEdge = GraphicsUtils.getScratchPath();

                    GraphicsUtils.moveTo(lineEdge, lineX, lineY0);
                    GraphicsUtils.lineTo(lineEdge, lineX, lineY1);
                    paint.setPathEffect(null);

                    canvas.drawPath(lineEdge, paint);
                }
            }
        }
    }

    DocumentLayoutManager getLayoutManager()
    {
        return scrollView.documentModel;
    }

    /**
     * Draws the content of the page.
     */
    protected void drawContent(Canvas canvas)
    {
        // The visible region is refreshed first, so the culling below uses this canvas's clip.
        updateVisibleRegion(canvas);
        // The page transform applies only to on-screen drawing; the offscreen bitmap gets
        // untransformed content.
        if (pageTransform != null && !drawingOffscreen)
        {
            canvas.save();
            canvas.concat(pageTransform);
        }
        if (hasDocument())
        {
            boolean showInvisibles = scrollView.showsInvisibles();
            if (!getLayoutManager().isDraftView())
            {
                // Borders and column rules are drawn before the text so the text covers them.
                // Draft view omits both.
                drawPageBorders(canvas);
                drawColumnRules(canvas);
            }
            drawLines(canvas, showInvisibles);
            drawInlineShapes(canvas, false, false);
            if (showInvisibles)
            {
                drawPageBreaks(canvas);
                drawColumnBreaks(canvas);
            }
            if (pageInfo.getImages().size() > 0)
            {
                drawPageLabels(canvas);
            }
            drawOverlayLabels(canvas);
            // Selection and highlight overlays are left out of snapshots and offscreen bitmaps,
            // and they are drawn after the text so they tint it.
            if (!CoreTextScrollView.isRenderingSnapshot() && !drawingOffscreen)
            {
                drawSelection(canvas);
                drawTrackChangeMarks(canvas);
                drawSelectedChange(canvas);
                drawCursorHighlight(canvas);
            }
            if (getLayoutManager().isMarkupView())
            {
                if (!CoreTextScrollView.isRenderingSnapshot())
                {
                    drawTrackChangeRuns(canvas);
                }
            }
        }
        // Restores the save made when the transform was applied.
        if (pageTransform != null && !drawingOffscreen)
        {
            canvas.restore();
        }
    }

    @Override
    public void onViewRemoved(ShapeFrameView frame) {
        // The active frame list is cleared before the shape is deleted.
        activeFrames.clear();

        FramePosition info = getFloatingItem(frame.getModel());
        if (info == null) {
            O2Log.e("CoreTextPageView", "Unable to delete shape, null floating item info");
        }
        else {
            scrollView.flushEdits();
            // Remove the shape from the engine
            // The anchor is the one character of the shape in the text.
            NumberedField anchor = info.frameModel.anchor;
            TextCursor start = anchor.getDocument().newCursor();
            start.setOffset(anchor.getPosition());
            TextCursor end = anchor.getDocument().newCursor();
            end.setOffset(anchor.getPosition() + 1);
            anchor.getDocument().deleteRange(start, end);
            scrollView.flushEdits();
        }

        // The page is relayouted even when no floating item was found.
        scrollView.refreshLayout();

        invalidate();
    }

    public void onChildHidden(ShapeFrameView frame)
    {
    }

    /**
     * @return the number of paragraph layouts on this page.
     */
    int countLayouts()
    {
        // Sums the layout counts of every line, which gives the upper bound of the layout indexes
        // used by findLayoutAt.
        final int nSize = pageInfo.lines.size();
        int count = 0;
        for (int i = 0; i < nSize; i++)
        {
            count += countFramesInLine(pageInfo.lines.get(i));
        }
        return count;
    }

    @Override
    public void onViewMoved(ShapeFrameView frame) {
        clearHighlights();
        scrollView.setEditingFrame(frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw does its own drawing only in offscreen mode. A canvas of zero width or height
        // draws nothing.
        if (offscreenMode && canvas != null) {
            int viewWidth = canvas.getWidth();
            int viewHeight = canvas.getHeight();
            if (viewWidth <= 0 || viewHeight <= 0) {
                return;
            }

            // The bitmap is resized to the canvas size. shadowView still draws to the screen
            // canvas, while contentView draws into the bitmap.
            offscreenBitmap = BitmapUtils.ensureSize(offscreenBitmap, viewWidth, viewHeight);
            Canvas bitmapCanvas = new Canvas(offscreenBitmap);

            drawingOffscreen = true;

            if (shadowView != null) {
                shadowView.draw(canvas);
            }

            // Draw the page content into the offscreen bitmap.
            contentView.draw(bitmapCanvas);

            drawingOffscreen = false;

            // The delegate reset runs at most once per invalidate or layout.
            if (pendingRefresh) {
                pendingRefresh = false;
                notifyDelegateLayoutChanged();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Free cached bitmap, if it is no longer the correct size
        if (offscreenBitmap != null) {
            // The cached bitmap is freed when the view's new size no longer matches it; onDraw
            // then recreates it.
            final boolean sizeChanged = offscreenBitmap.getHeight() != bottom - top ||
                offscreenBitmap.getWidth() != right - left;
            if (sizeChanged) {
                BitmapUtils.recycle(offscreenBitmap);
                offscreenBitmap = null;
            }
        }

        // Both layers always fill the view, and pendingRefresh is set after the base layout.
        if (shadowView != null) {
            shadowView.layout(0, 0, right - left, bottom - top);
        }
        contentView.layout(0, 0, right - left, bottom - top);

        super.onLayout(changed, left, top, right, bottom);

        pendingRefresh = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean status = false;

        // Touches go only to the comments pane. Without a pane, the event is reported as not
        // handled.
        if (commentsPane != null)
        {
            status = commentsPane.onTouchEvent(event);
        }

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
        {
        }

        return status;
    }

    @Override
    public void onViewResized(ShapeFrameView frame) {
        clearHighlights();
        scrollView.setEditingFrame(frame);
    }

    boolean hasDocument()
    {
        return GraphicsUtils.isNotNull(scrollView.documentModel.getDocument());
    }

    void clearHighlights()
    {
    }

    @Override
    public void onViewEdited(ShapeFrameView frame) {
        // Update the editing state
        scrollView.setEditingFrame((ShapeFrameView) null);

        boolean hasTransform = (frame.getTranslationX() != 0.0f || frame.getTranslationY() != 0.0f);
        if (frame.wasResized() || hasTransform) {
            reattachFrame(frame);
        }
    }

    //-- Remaining View related methods ------------------------------------- //

    public void releaseOffscreenBitmap() {
        if (offscreenBitmap != null) {
            BitmapUtils.recycle(offscreenBitmap);
            offscreenBitmap = null;
        }
    }

    @Override
    public void setActiveFrame(ShapeFrameView frame)
    {
        // The current frame is about to change to other frame. Hide any
        // overlays.
        CoreTextScrollView scrollView = getScrollView();
        // Overlays and any popup are dismissed before the active frame changes.
        scrollView.hideOverlays();

        if (scrollView.hasPopup())
        {
            scrollView.dismissPopup();
        }

        super.setActiveFrame(frame);
    }

    @Override
    public void setFrame(CopyableRect frame)
    {
        super.setFrame(frame);
    }

    /**
     * Enable offscreen-only mode.  In this mode, the view draws its content
     * into an offscreen bitmap, which can be retrieved using
     * {@link #getOffscreenBitmap()}.
     *
     * @param offscreenMode true to enable offscreen-only mode.
     */
    public void setOffscreenMode(boolean offscreenMode) {
        this.offscreenMode = offscreenMode;
        // Turning the mode off frees the bitmap; turning it on keeps the current one.
        if (!offscreenMode) {
            // Free any existing bitmap, as it is about to become stale.
            BitmapUtils.recycle(offscreenBitmap);
            offscreenBitmap = null;
        }
    }

    /**
     * Displays the given page in the view.
     *
     * @param pageInfo a valid page.
     */
    void setPageInfo(PageLayout pageInfo)
    {
        this.pageInfo = pageInfo;

        // shadowView is created once, when the first page with a non-empty header or footer is
        // shown, and placed below all other children.
        if ((this.pageInfo.header != null && !this.pageInfo.header.isEmpty())
            || (this.pageInfo.footer != null && !this.pageInfo.footer.isEmpty())) {
            if (shadowView == null) {
                shadowView = new PageShadowView(getContext(), this);
                addView(shadowView, 0);
            }
        }

        // When comments are shown and a pane already exists, the pane is rebuilt for the new page.
        if (scrollView.showsComments()
            && pageInfo != null
            && commentsPane != null) {
            setCommentsPaneShown(true);
        }
    }

    public void setPageShadow(boolean hasShadow)
    {
    }

    @Override
    protected boolean isSelectable(ShapeFrameView frame) {
        // Only shapes above the text can be selected.
        return frame.getModel().isAboveText();
    }

    @Override
    protected View getAnchorView(ShapeFrameView frame) {
        View defaultView = contentView;
        FramePosition area = getFloatingItem(frame.getModel());
        // Items behind the text are anchored on shadowView; all others on contentView.
        return area != null && area.frameModel.isBehind() ? shadowView : defaultView;
    }

    @Override
    protected boolean showSnapshotFor(ShapeFrameView frame) {
        return getFloatingItem(frame.getModel()) != null;
    }

    @Override
    public OffsetPoint getChildFrameOrigin(ShapeFrameView frame) {
        // Floating frames are offset by their computed item position, pixel-aligned in text units
        // and converted to pixels, on top of the base origin and the frame rect's own offset.
        OffsetPoint offset = super.getChildFrameOrigin(frame);

        CopyableRect rect = frame.getFrameRect();
        FramePosition area = getFloatingItem(frame.getModel());
        if (area != null)
        {
            // Floating items are positioned by their floating item bounds.
            BoundedRect bounds = area.computeBounds(pageInfo, false);
            float left = toTextPixels(GraphicsUtils.alignToPixel(bounds.left));
            float top = toTextPixels(GraphicsUtils.alignToPixel(bounds.top));

            offset.offset(left + rect.left, rect.top + top);
        }

        return offset;
    }
}
