/*
 * Draws a side pane of rounded bubbles, one for each deletion or comment on the host page, each
 * joined by a dashed line to its place in the text. The user can scroll the pane and pick a bubble
 * to accept, reject or delete it. layoutChanges sorts the page's changes by caret y and stacks
 * their bubbles so none overlaps, storing each bubble's top and height in the change's offsetX and
 * offsetY fields, which onDraw and findChangeAt read back. Touches scroll the pane through
 * scrollOffset within contentHeight, and a tap that starts and ends on one bubble asks the host to
 * select it. Sizes scale by getZoom, a factor chosen from the screen-size class and passed through
 * the scroll view's scaleByZoom.
 */
package com.valroro.wordprocessor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.DocumentPoint;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.OffsetPoint;
import com.valroro.o2.api.R;
import com.valroro.o2.menu.BubbleMenu;
import com.valroro.o2.menu.MenuCallback;
import com.valroro.o2.menu.MenuItem2;
import com.valroro.o2.formula.Comment2;
import com.valroro.o2.formula.TextCursor;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.text.ParseSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TrackChangesView extends FrameLayout implements MenuCallback {

    /**
     * Bottom of the last stacked bubble, set by layoutChanges. It bounds scrolling and the hit
     * area in containsPoint.
     */
    private float contentHeight = 0;
    private CoreTextPageView host;
    private ParseSettings zoomer;
    /**
     * Touch y at ACTION_DOWN, in screen coordinates plus scrollOffset.
     */
    private float touchStartY = 0;
    private float bubbleOffset = 0;
    /**
     * How far the pane is scrolled. The move handler keeps it between 0 and contentHeight minus
     * the view height.
     */
    private int scrollOffset = 0;
    /**
     * The change whose menu is shown. The accept, reject and delete actions do nothing while it is
     * null.
     */
    private TrackedChange selectedChange = null;
    private BubbleMenu contextMenu;
    /**
     * True while the bubble menu should be on screen, and every touch clears it.
     */
    private boolean showingBubble = false;
    private int screenLayout;

    public TrackChangesView(Context context, CoreTextPageView host) {
        super(context);
        this.setWillNotDraw(false);
        this.host = host;
        zoomer = new ParseSettings();
        zoomer.setDepth(1);
        zoomer.setFlags(1);
        contextMenu = new BubbleMenu(context, this);
        // The mask keeps only the screen-size class, which getZoom uses to pick a scale.
        screenLayout = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * The height used is contentHeight, not the view height, so a point below the last bubble
     * counts as outside. With absolute set, the view's screen position is subtracted first: a view
     * at screen y 100 and a raw y of 150 give y 50.
     */
    private boolean containsPoint(float x, float y, boolean absolute) {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int locationX = location[0];
        int locationY = location[1];
        int width = this.getWidth();
        int height = (int)contentHeight;
        if (absolute) {
            x -= locationX;
            y -= locationY;
        }
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    private boolean isScrollable() {
        // Scrolling is allowed only when the stacked bubbles are taller than the view.
        return contentHeight > this.getHeight();
    }

    private void updateBubble() {
        // When there is no selection or the menu is not meant to show, the flag is reset and the
        // menu is left as it is.
        if (!showingBubble || selectedChange == null) {
            showingBubble = false;
            return;
        }
        contextMenu.dismiss();
        if (showingBubble) {
            // The menu is centred horizontally at the bubble's top in view coordinates. Example:
            // width 300, bubble top 400 and scrollOffset 150 give (150, 250). It is shown only if
            // that point lies within the content.
            BubblePosition position = BubblePosition.make(this.getWidth()/2, selectedChange.offsetX - scrollOffset);
            if (containsPoint(position.x, position.y, false)) {
                contextMenu.show(position.toPoint());
            }
        } else {
            contextMenu.dismiss();
        }
    }

    private void acceptChange() {
        if (selectedChange != null) {
            // selectedChange only gates the call, and the scroll view acts on its own current
            // change.
            host.getScrollView().acceptCurrentChange();
        }
    }

    private void rejectChange() {
        if (selectedChange != null) {
            host.getScrollView().rejectCurrentChange();
        }
    }

    /**
     * Larger screens get a smaller factor, from 1.0 for small down to 0.33 for extra large, with
     * 0.5 for any other class. The scroll view's zoom is applied after that.
     */
    private float getZoom() {
        float sz;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:      // small device
                sz = 1.0f;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sz = 0.75f;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:     // large device
                sz = 0.5f;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:    // xlarge (tablet) device
                sz = 0.33f;
                break;
            default:
                sz = 0.5f;
                break;
        }
        float zoom = host.getScrollView().scaleByZoom(sz);
        return zoom;
    }

    private void deleteComment() {
        // Only comments can be deleted. For a comment the change's document field holds the
        // Comment2, which is removed from the document its text range belongs to before the
        // display is refreshed.
        if ((selectedChange != null) && (selectedChange.changeType == ChangeType._tc_comment)) {
            Comment2 comment = (Comment2)selectedChange.document;
            comment.getTextRange().getDocument().removeComment(comment);
            host.getScrollView().refreshDisplay();
        }
    }

    @Override
    public boolean onPrepareMenu() {
        boolean result = false;
        // The items are rebuilt on every call, and false is returned when none apply, for example
        // when nothing is selected.
        contextMenu.clearItems();
        if (isMenuItemEnabled(R.id.o2__menu_accept)) {
            MenuItem2 m1 = new MenuItem2(R.id.o2__menu_accept, getContext().getString(R.string.o2__menu_accept));
            contextMenu.addItem(m1);
            result = true;
        }
        if (isMenuItemEnabled(R.id.o2__menu_reject)) {
            MenuItem2 m2 = new MenuItem2(R.id.o2__menu_reject, getContext().getString(R.string.o2__menu_reject));
            contextMenu.addItem(m2);
            result = true;
        }
        if (isMenuItemEnabled(R.id.o2__menu_delete)) {
            MenuItem2 m3 = new MenuItem2(R.id.o2__menu_delete, getContext().getString(R.string.o2__menu_delete));
            contextMenu.addItem(m3);
            result = true;
        }
        return result;
    }

    float getLeftMargin() {
        return getZoom() * getContext().getResources().getDimension(R.dimen.o2__track_changes_bubble_left_margin);
    }

    /**
     * The sum matches the bubble drawBubble paints: one header line, the wrapped body, a radius
     * above and below, and the gap to the next bubble. Example: header 20, body 48, radius 8 and
     * gap 10 give 94. The body width uses getLeftMargin because onDraw places every bubble at that
     * x.
     */
    float measureBubbleHeight(TrackedChange change) {
        float zoom = getZoom();
        float radius = getContext().getResources().getDimension(R.dimen.o2__track_changes_bubble_radius) * zoom;
        Paint headerPaint = createHeaderPaint(zoom);
        Paint bodyPaint = createBodyPaint(zoom);
        float headerHeight = headerPaint.descent() - headerPaint.ascent();
        String bodyText = change.getChangeLabel(getContext());
        float bodyHeight = 0;
        float h = getWidth();
        // When the view is narrower than both margins plus two radii, the body is not measured and
        // counts as 0.
        if (h > getRightMargin() + getLeftMargin() + (2 * radius)) {
            float w = Math.max(0, getWidth() - getRightMargin() - getLeftMargin() - (2 * radius));
            TextPaint bp2 = new TextPaint(bodyPaint);
            StaticLayout layout = new StaticLayout(bodyText, bp2, (int)w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            bodyHeight = layout.getHeight();
        }
        float gap = getContext().getResources().getDimension(R.dimen.o2__track_changes_gap_between_bubbles);
        float totalHeight = headerHeight + bodyHeight + (2 * radius) + gap;
        return totalHeight;
    }

    Paint createHeaderPaint(float zoom) {
        Paint headerPaintLocal = new Paint();
        headerPaintLocal.setTypeface(Typeface.DEFAULT);
        headerPaintLocal.setTextSize(getContext().getResources().getDimension(R.dimen.o2__track_changes_header_font_size) * zoom);
        return headerPaintLocal;
    }

    /**
     * A square of side 2 × radius centred on p, used as the bounds of one corner arc.
     */
    RectF toRect(PointF p, float radius) {
        return new RectF(p.x - radius, p.y - radius, p.x + radius, p.y + radius);
    }

    void drawBubble(TrackedChange change, OffsetPoint pt, Canvas canvas) {
        float zoom = getZoom();
        float radius = getContext().getResources().getDimension(R.dimen.o2__track_changes_bubble_radius) * zoom;
        String header = change.getAuthorLabel(getContext(), zoomer);
        Paint headerPaint = createHeaderPaint(zoom);
        Paint bodyPaint = createBodyPaint(zoom);
        float headerHeight = headerPaint.descent() - headerPaint.ascent();
        String bodyText = change.getChangeLabel(getContext());
        float height = 0;
        float width = getWidth();
        if (width > 0) {
            TextPaint bp2 = new TextPaint(bodyPaint);
            // The body text wraps within the space from pt.x to the right margin, less two radii.
            float w = Math.max(0, getWidth() - getRightMargin() - pt.x - (2 * radius));
            float w2 = w;
            StaticLayout layout = new StaticLayout(bodyText, bp2, (int)w2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            height = layout.getHeight();

            headerPaint.setAntiAlias(true);
            float right = getWidth() - getRightMargin();
            // Bottom edge of the header band. The body runs down from here by its layout height.
            float innerTop = pt.y + headerHeight - radius;
            float innerBottom = innerTop + height;

            PointF topLeft = new PointF(pt.x, pt.y);
            PointF topRight = new PointF(right, pt.y);
            PointF bottomLeft = new PointF(pt.x, innerBottom);
            PointF bottomRight = new PointF(right, innerBottom);

            RectF topLeftRect = toRect(topLeft, radius);
            RectF topRightRect = toRect(topRight, radius);
            RectF bottomLeftRect = toRect(bottomLeft, radius);
            RectF bottomRightRect = toRect(bottomRight, radius);

            // The value from getRecordVersion colours the header band, and the value from
            // getContext fills the bubble.
            int color = change.getRecordVersion();
            int border = change.getContext();

            // The fill spans the four corner squares, so the bubble reaches one radius past pt and
            // past the right margin on every side.
            RectF fill = new RectF(topLeftRect.left, topLeftRect.top, topRightRect.right, bottomRightRect.bottom);
            bodyPaint.setColor(border);
            headerPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(fill, radius, radius, bodyPaint);

            // The top corners are arcs. The band then runs straight down both sides to innerTop
            // and closes with a flat bottom.
            Path header_path = new Path();
            header_path.moveTo(topLeftRect.left, topLeftRect.bottom);
            header_path.arcTo(topLeftRect, 180, 90);
            header_path.lineTo(topRightRect.left, topRightRect.top);
            header_path.arcTo(topRightRect, 270, 90);
            header_path.lineTo(topRightRect.right, innerTop);
            header_path.lineTo(topLeftRect.left, innerTop);
            header_path.close();
            headerPaint.setStyle(Paint.Style.FILL);
            headerPaint.setColor(color);
            canvas.drawPath(header_path, headerPaint);
            int headerInset = (int)radius;
            headerPaint.setColor(Color.WHITE);
            // The header text's baseline sits at pt.y, the level of the top corner centres.
            canvas.drawText(header, pt.x, pt.y, headerPaint);

            bodyPaint.setColor(0xFF000000);
            // A stroke width of 0 draws a one-pixel hairline outline over the fill.
            bodyPaint.setStrokeWidth(0);
            bodyPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(fill, radius, radius, bodyPaint);

            // The body is drawn with bp2, the paint the layout was built with, so the colour set
            // here reaches the text.
            bodyPaint = bp2;
            bodyPaint.setColor(0xFF000000);
            canvas.save();
            // The body starts at innerTop, below the header band. save and restore keep the
            // translate from reaching later bubbles.
            canvas.translate(topLeft.x, innerTop);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    float getRightMargin() {
        return getZoom() * getContext().getResources().getDimension(R.dimen.o2__track_changes_bubble_right_margin);
    }

    Paint createBodyPaint(float zoom) {
        Paint bodyPaintLocal = new Paint();
        bodyPaintLocal.setTypeface(Typeface.DEFAULT);
        bodyPaintLocal.setTextSize(getContext().getResources().getDimension(R.dimen.o2__track_changes_body_font_size) * zoom);
        return bodyPaintLocal;
    }

    /** Lays the bubbles out for the page shown now and redraws the pane. */
    public void refresh() {
        // layoutChanges runs before invalidate because onDraw reads the positions it stores.
        layoutChanges();
        invalidate();
    }

    /** Shows the pane with the page's changes laid out. */
    public void show() {
        setVisibility(View.VISIBLE);
        refresh();
    }

    /** Places the pane over rect, in the page view's coordinates. */
    public void setFrame(CopyableRect rect) {
        layout((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }

    /**
     * Every call also dismisses the menu and clears showingBubble.
     */
    public void setOffset(boolean enabled, int pagenum) {
        if (enabled) {
            bubbleOffset = pagenum;
        } else {
            bubbleOffset = 0;
        }
        contextMenu.dismiss();
        showingBubble = false;
    }

    @Override
    public void onMenuItemSelected(int i) {
        // Ids other than the three menu items are ignored.
        if (i == R.id.o2__menu_accept) {
            acceptChange();
        } else if (i == R.id.o2__menu_reject) {
            rejectChange();
        } else if (i == R.id.o2__menu_delete) {
            deleteComment();
        }
    }

    /**
     * Accept and reject apply to any selected change except a comment, and delete applies only to
     * a comment.
     */
    boolean isMenuItemEnabled(int i) {
        boolean result = false;
        if (i == R.id.o2__menu_accept) {
            result = (selectedChange != null) && (selectedChange.changeType != ChangeType._tc_comment);
        }
        if (i == R.id.o2__menu_reject) {
            result = (selectedChange != null) && (selectedChange.changeType != ChangeType._tc_comment);
        }
        if (i == R.id.o2__menu_delete) {
            result = (selectedChange != null) && (selectedChange.changeType == ChangeType._tc_comment);
        }
        return result;
    }

    public void selectChange(TrackedChange change) {
        // The flag is set before updateBubble, which shows nothing while showingBubble is false.
        selectedChange = change;
        showingBubble = true;
        updateBubble();
    }

    TrackedChange findChangeAt(float y) {
        // Without a host or a page layout there is nothing to hit.
        if ((host == null) || (host.pageInfo == null)) {
            return null;
        } else {
            int[] location = new int[2];
            this.getLocationOnScreen(location);
            int locationY = location[1];
            // The screen y, which already includes scrollOffset, becomes a content y that can be
            // compared with the bubble tops stored in offsetX.
            y -= locationY;
            ArrayList<TrackedChange> changes = host.pageInfo.trackedChanges;
            boolean trackChanges = host.getLayoutManager().getDocument().isTrackChangesOn();
            for (TrackedChange change : changes) {
                // Both halves test the same types, so deletions and comments qualify whether or
                // not track changes is on.
                if ((trackChanges && (change.changeType == ChangeType._tc_delete_text || change.changeType == ChangeType._tc_comment) || (!trackChanges) && (change.changeType == ChangeType._tc_delete_text || change.changeType == ChangeType._tc_comment))) {
                    float offset_y = change.offsetX;
                    float height = measureBubbleHeight(change);
                    // A bubble covers the span just below its top down to its top plus its height.
                    // The first match in the page's list order wins.
                    if (y > offset_y && y <= offset_y + height) {
                        return change;
                    }
                }
            }
            return null;
        }
    }

    void layoutChanges() {
        float y = 0;
        if (host.pageInfo != null) {
            // Sorting a clone leaves the host's own list order unchanged.
            ArrayList<TrackedChange> changes = (ArrayList<TrackedChange>)host.pageInfo.trackedChanges.clone();
            Collections.sort(changes, new Comparator() {
                public int compareChanges(TrackedChange change1, TrackedChange change2) {
                    TextCursor cursor1 = change1.document.getTextRange().getStart();
                    TextCursor cursor2 = change2.document.getTextRange().getStart();
                    DocumentPoint pt1 = LayoutUtils.getCaretPosition(cursor1, host.pageInfo, true);
                    DocumentPoint pt2 = LayoutUtils.getCaretPosition(cursor2, host.pageInfo, true);
                    float pt1_y = pt1.y;
                    float pt2_y = pt2.y;
                    // The float difference is truncated to int, so anchors less than one unit
                    // apart compare equal: 10.7 and 10.2 give 0.
                    return (int)(pt1_y - pt2_y);
                }

                @Override
                public int compare(Object object1, Object object2) {
                    return compareChanges((TrackedChange)object1, (TrackedChange)object2);
                }
            });
            boolean trackChanges = host.getLayoutManager().getDocument().isTrackChangesOn();
            boolean first = true;
            for (TrackedChange change : changes) {
                if ((trackChanges && (change.changeType == ChangeType._tc_delete_text || change.changeType == ChangeType._tc_comment) || (!trackChanges) && (change.changeType == ChangeType._tc_delete_text || change.changeType == ChangeType._tc_comment))) {
                    TextCursor cursor = change.document.getTextRange().getStart();
                    DocumentPoint pt = LayoutUtils.getCaretPosition(cursor, host.pageInfo, true);
                    float cursorY = pt.y;
                    float lineOffset = LayoutUtils.getLineOffset(cursor, host.pageInfo, true);
                    // The anchor is the caret y plus the line offset, converted to view
                    // coordinates below.
                    pt.y = cursorY + lineOffset;
                    float offset_y = host.getScrollView().toViewCoordinates(pt).y;
                    // The first bubble starts the stack at its own anchor rather than at 0.
                    if (first) {
                        first = false;
                        y = offset_y;
                    }
                    // scale keeps the anchor y from before the bubble is pushed down.
                    change.scale = offset_y;
                    // A bubble that would overlap the one above moves down to that bubble's
                    // bottom. Example: a previous top of 100 and height of 94 give y 194, so an
                    // anchor of 150 is placed at 194 and an anchor of 250 stays at 250.
                    offset_y = GraphicsUtils.maxFloat(y, offset_y);
                    float height = measureBubbleHeight(change);
                    // offsetX holds the bubble top and offsetY its height, and findChangeAt and
                    // onDraw read them back.
                    change.offsetX = offset_y;
                    change.offsetY = height;
                    // Cleared so that onDraw draws every laid-out bubble while track changes is
                    // on.
                    change.visible = false;
                    y = offset_y + height;
                }
            }
        }
        // Stays 0 when there is no page layout or no deletion or comment on the page.
        contentHeight = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (host.pageInfo == null) {
            return;
        }

        canvas.save();
        Paint debugPaint = new Paint();

        ArrayList<TrackedChange> changes = host.pageInfo.trackedChanges;
        boolean trackChanges = host.getLayoutManager().getDocument().isTrackChangesOn();
        float zoom = getZoom();
        Paint headerPaint = createHeaderPaint(zoom);
        float headerHeight = headerPaint.descent() - headerPaint.ascent();
        float radius = getContext().getResources().getDimension(R.dimen.o2__track_changes_bubble_radius) * zoom;
        for (TrackedChange change : changes) {
            // With track changes on, only changes not marked visible are drawn. With it off, every
            // deletion and comment is drawn.
            if (!change.visible && trackChanges && (change.changeType == ChangeType._tc_delete_text || change.changeType == ChangeType._tc_comment) || (!trackChanges) && (change.changeType == ChangeType._tc_delete_text || change.changeType == ChangeType._tc_comment)) {
                TextCursor cursor = change.document.getTextRange().getStart();
                DocumentPoint pt = LayoutUtils.getCaretPosition(cursor, host.pageInfo, true);
                float y = pt.y;
                float lineOffset = LayoutUtils.getLineOffset(cursor, host.pageInfo, true);
                pt.y = y + lineOffset;
                // Each anchor is computed again on every draw, so the line follows the text.
                float newY = host.getScrollView().toViewCoordinates(pt).y;
                float left = 0;
                float right = getLeftMargin();
                float dashWidth = 2;
                // The dash and the gap are both 2, scaled by zoom.
                if (GraphicsUtils.alwaysTrue()) {
                    dashWidth *= zoom;
                }
                float[] dashPattern = new float[] { 0 + dashWidth, dashWidth };
                Path path = new Path();
                float bubbleOffset = change.offsetX;
                // The line ends a header height below the bubble top, shifted by the scroll, at
                // the bubble's left corner edge.
                float bubbleY = bubbleOffset + headerHeight - scrollOffset;
                path.moveTo(left, newY);
                path.lineTo(right - radius, bubbleY);
                debugPaint.setStrokeWidth(dashWidth);
                debugPaint.setPathEffect(new DashPathEffect(dashPattern, 0));
                debugPaint.setStyle(Paint.Style.STROKE);
                debugPaint.setColor(Color.BLACK);
                canvas.drawPath(path, debugPaint);
                debugPaint.setPathEffect(null);
                // Bubbles sit at the left margin and move up by the scroll.
                OffsetPoint proposedLoc = OffsetPoint.make(getLeftMargin(), bubbleOffset - scrollOffset);
                drawBubble(change, proposedLoc, canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        float x = event.getRawX();
        // Raw screen y plus scrollOffset, so later comparisons with contentHeight and bubble tops
        // use content coordinates.
        float y = event.getRawY()+scrollOffset;
        // Every touch dismisses the menu before it is handled.
        contextMenu.dismiss();
        showingBubble = false;
        if (containsPoint(x, y, true)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartY = y;
                dragged = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && isScrollable()) {
                contextMenu.dismiss();
                showingBubble = false;
                result = false;
                // diff is positive when the finger moves up, which scrolls toward later bubbles.
                // The compound assignment truncates the sum to int.
                float diff = touchStartY - y;
                scrollOffset += diff;
                // Out of range, the offset is clamped to 0 or to contentHeight minus the view
                // height and false is returned. Only a move within range counts as a drag, and
                // only once it exceeds 5.
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                } else if (scrollOffset+this.getHeight() > contentHeight) {
                    scrollOffset = (int)contentHeight - this.getHeight();
                } else {
                    result = true;
                    if (Math.abs(diff) > 5) {
                        dragged = true;
                    }
                }
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP && !dragged) {
                // A tap selects only when it starts and ends on the same bubble and no drag was
                // recorded.
                TrackedChange startChange = findChangeAt(touchStartY);
                TrackedChange endChange = findChangeAt(event.getRawY()+scrollOffset);
                if (startChange != null && startChange.equals(endChange)) {
                    host.selectTrackedChange(endChange);
                }
            }
        } else {
            // Touches outside the bubble content get the default handling.
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Reset on ACTION_DOWN and set by an in-range move of more than 5, which stops the following
     * ACTION_UP from selecting.
     */
    private boolean dragged = false;
}
