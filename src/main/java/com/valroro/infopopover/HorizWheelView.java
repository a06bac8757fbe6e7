/*
 * Draws a horizontal strip of text entries inside a HorizScrollView, which must be this view's
 * grandparent, and turns the scroll position into a selected index. Each entry gets an equal
 * segment of the total width, so indexAt, scrollToIndex, snapPosition and onDraw all divide that
 * width by the entry count, which must be non-zero. While scrolling, the listener added in
 * onAttachedToWindow stores a snap offset that onDraw applies to the text. When scrolling ends, it
 * scrolls to the snapped boundary and reports the index through onSelect, which forwards only
 * changes.
 */
package com.valroro.infopopover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.HorizScrollView;
import com.valroro.iphone.ScrollEndListener;
import com.valroro.o2.api.R;

import java.util.ArrayList;

public class HorizWheelView extends WheelView
{
    ArrayList<String> entries;
    Paint paint = null;
    final int controlHeight;
    /**
     * Pixels that onDraw shifts the text left by, set on each scroll to the distance from the
     * scroll position to its nearest snap.
     */
    int snapOffset = 0;
    int lastScrollX = 0;
    /**
     * -1 until an entry is selected; onSelect skips indices equal to this.
     */
    int selectedIndex = -1;
    String suffix;

    public HorizWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setTextSize(GraphicsUtils.dpToPx(context, 20));

        controlHeight = (int)context.getResources().getDimension(R.dimen.o2__infopopover_control_height);

        entries = new ArrayList<String>();
    }

    private String withSuffix(String text) {
        return this.suffix != null ? text + (" " + this.suffix) : text;
    }

    /**
     * Sums each entry's rendered width, suffix included, plus one gap using the current paint, so
     * setBold and setSuffix change the result.
     */
    private int computeTotalWidth() {
        int entryGap = this.getGapBetweenEntries();
        int totalWidth = 0;
        for(String elt: entries) {
            elt = this.withSuffix(elt);
            totalWidth += paint.measureText(elt) + entryGap;
        }

        // extra padding: one gap per entry plus twenty more
        int calibrationWidth = (this.entries.size() + 20) * entryGap;
        return totalWidth + calibrationWidth;
    }

    private int getGapBetweenEntries() {
        return 70;
    }

    /**
     * Snaps a scroll position to the nearest entry boundary when it lies within
     * the given portion of a segment; otherwise returns it unchanged.
     */
    int snapPosition(int rawPosition, float leftPortion) {
        // Direction shifts the zone: moving right adds half the range before the remainder.
        // Example: 1000 over 5 entries gives segments of 200, and leftPortion 0.5 gives a range of
        // 100. Moving right from 230 gives (230+50)%200 = 80, so it snaps to 200, while 330 gives
        // 180 and stays. With 1.0 every position snaps.
        boolean toLeft = rawPosition < this.lastScrollX;
        int totalWidth = (cachedWidth == 0 ? computeTotalWidth() : cachedWidth);
        int segmentWidth = totalWidth / entries.size();
        int snapRange = (int)(leftPortion * segmentWidth);
        int fromSnap = Math.abs((rawPosition + (toLeft ? 0 : snapRange/2)) % segmentWidth );
        if (fromSnap < snapRange) {
            // round to the nearest segment boundary
            return (rawPosition + segmentWidth / 2) / segmentWidth * segmentWidth;
        }
        else {
            return rawPosition;
        }
    }
    int nearestSnap(int rawPosition) {
        return snapPosition(rawPosition, 0.5f);
    }

    int fullSnap(int rawPosition) {
        return snapPosition(rawPosition, 1.0f);
    }

    public void addEntry(String entry) {
        entries.add(entry);
    }
    public void insertEntry(int index, String entry) {
        entries.add(index, entry);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public String getEntry(int index) {
        return entries.get(index);
    }

    public void clearEntries() {
        entries.clear();
    }

    int getContainerWidth() {
        return ((View)this.getParent().getParent()).getWidth();
    }

    /**
     * Both modes scroll smoothly to index times the segment width; a non-smooth call only presets
     * selectedIndex, so a later onSelect for that index is not forwarded.
     */
    void scrollToIndex(int index, boolean smoothScroll) {
        if (!smoothScroll) {
            selectedIndex = index;
        }
        int totalWidth = (cachedWidth == 0 ? computeTotalWidth() : cachedWidth);
        int snapTo = totalWidth / entries.size() * index;
        HorizScrollView sv = (HorizScrollView)this.getParent().getParent();
        sv.smoothScrollTo(snapTo, 0);
    }

    /**
     * Starts from the entry nearest the scroll position, clamped at 0, and reports it at once
     * instead of waiting for the scroll end.
     */
    public void selectPrevious() {
        HorizScrollView sv = (HorizScrollView)this.getParent().getParent();
        int index = indexAt(sv.getScrollX());
        index = Math.max(index - 1, 0);

        scrollToIndex(index, true);
        onSelect(index);
    }

    public void selectNext() {
        HorizScrollView sv = (HorizScrollView)this.getParent().getParent();
        int index = indexAt(sv.getScrollX());
        index = Math.min(index + 1, entries.size()-1);
        scrollToIndex(index, true);
        onSelect(index);
    }

    /**
     * Matches case-insensitively against the entries without suffix and scrolls to the first
     * match; no match does nothing.
     */
    public void selectEntry(String text, boolean smoothScroll) {
        int index = 0;
        for(String elt: entries) {
            if (elt.equalsIgnoreCase(text)) {
                scrollToIndex(index, smoothScroll);
                break;
            }
            index++;
        }
    }

    @Override
    protected void onSelect(int index) {
        if (selectedIndex != index) {
            this.selectedIndex = index;
            super.onSelect(index);
        }
    }

    /**
     * Rounds to the nearest segment: with segments of 200, x = 290 gives (290+100)/200 = 1;
     * indices past the end clamp to the last.
     */
    int indexAt(int atX) {
        int totalWidth = (cachedWidth == 0 ? computeTotalWidth() : cachedWidth);
        int circaIndex = (atX + totalWidth / entries.size() / 2) / (totalWidth / entries.size());
        return circaIndex > entries.size() - 1 ? entries.size() - 1 : circaIndex;
    }

    @Override
    protected void onAttachedToWindow() {
        final HorizScrollView scrollView = ((HorizScrollView) this.getParent().getParent());
        scrollView.addScrollListener(new ScrollEndListener() {
            @Override
            public void onScroll() {
                int scrollX = scrollView.getScrollX();
                int snapTo = nearestSnap(scrollX);
                // onDraw subtracts this, so text is drawn as if already at the snap point.
                snapOffset = snapTo - scrollX;
                lastScrollX = scrollX;
                invalidate();
            }
            @Override
            public void onScrollEnd() {
                int scrollX = scrollView.getScrollX();
                int snapTo = fullSnap(scrollX);
                scrollView.smoothScrollTo(snapTo, 0);

                int index = indexAt(scrollX);

                onSelect(index);
            }
        });
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int totalWidth = (cachedWidth == 0 ? computeTotalWidth() : cachedWidth);
        int advanceX = totalWidth / entries.size();
        ExtRectF rect = ExtRectF.createRect(0, 0, this.getWidth(), this.getHeight());

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);

        // Entry 0 is centered in the container's visible width at scrollX 0, and each later entry
        // sits one segment further right.
        int x = getContainerWidth() / 2;
        int y = (int)((rect.height() - paint.ascent()) / 2);
        for(String elt: entries) {
            elt = this.withSuffix(elt);
            float width = paint.measureText(elt);
            canvas.drawText(elt, x - width/2 - snapOffset, y, paint);
            x += advanceX;
        }
    }

    static int cachedWidth = 0;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an UNSPECIFIED width, as a horizontal scroll parent gives, uses the content: total
        // width plus half a segment. Height is always controlHeight, and the layout params are
        // replaced to match.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = widthSize;
        if (widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        else if (widthMode == MeasureSpec.UNSPECIFIED) {
            int additionalLength = computeTotalWidth() / entries.size() / 2;
            width = computeTotalWidth() + additionalLength;
        }
        setMeasuredDimension(width, controlHeight);
        setLayoutParams(new LinearLayout.LayoutParams(width, controlHeight));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBold(boolean val) {
        paint.setTypeface(val ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
