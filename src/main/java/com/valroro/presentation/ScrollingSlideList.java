/*
 * A scrollable strip of slide thumbnails, running vertically in landscape and horizontally
 * otherwise. Each SlideThumbnail owns an ImageView and a ProgressBar added as children. These are
 * positioned from getSlideRect whenever slides are laid out or drawn, while the canvas pass paints
 * the selection highlight and number labels for visible slides only. Slide sizes derive from the
 * width in vertical mode and from the height in horizontal mode. Selection, reordering and the
 * bubble menu's delete, hide, unhide and duplicate entries are turned into SheetEvents on the
 * shared bus. setFullScrollView must be called before drawing, because the visible range is
 * computed from that scroll view.
 */
package com.valroro.presentation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.FullScrollView;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.OrderedScrollableItemView;
import com.valroro.o2.api.R;
import com.valroro.o2.sheetevent.SheetEvent;
import com.valroro.o2.sheetevent.SheetEvent.SheetAction;
import com.valroro.o2.formula.ShapeGroup4;
import com.valroro.o2.menu.BubbleMenu;
import com.valroro.o2.menu.MenuCallback;
import com.valroro.o2.menu.MenuItem2;
import com.valroro.utils.ViewLayoutUtils;
import com.valroro.presentation.SlideThumbnail.SlideObjectListener;

import java.util.List;

/**
 * ScrollingSlideList hosts a scrollable view of slides.
 */
public class ScrollingSlideList extends OrderedScrollableItemView<SlideThumbnail> implements
    BusListener, MenuCallback, SlideObjectListener
{
    protected static final EventBus eventBus = EventBus.getInstance();
    /** floating menu */
    private BubbleMenu menuHelper = null;

    protected int anchorIndex = 0;

    /** editable */
    private boolean editable = true;

    private FullScrollView scrollView;

    /**
     * These cache values are written by getVisibleSlideStartIndex and read by
     * getVisibleSlideEndIndex, so the start must be computed first.
     */
    private int firstVisibleIndex;
    private int endIndex;
    private int viewportWidth;
    private int viewportHeight;
    private int itemWidth;
    private int itemHeight;

    public ScrollingSlideList(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Create a menu helper.
        menuHelper = new BubbleMenu(context, this);

        headerEnabled = false;
        // menuHelper must exist before this call, because the overridden setVertical updates the
        // menu whenever the orientation changes.
        setVertical(ViewLayoutUtils.isLandscape(context));
    }

    private void setImageDimmed(boolean dimmed, ImageView imageView)
    {
        // From API 16 the image alpha is set in the 0–255 range, where 127 is about half. Older
        // versions fade the whole view instead and change it only when the value differs.
        if (Build.VERSION.SDK_INT >= 16)
        {
            imageView.setImageAlpha(dimmed ? 127 : 255);
        }
        else
        {
            final float newAlpha = dimmed ? 0.5f : 1.0f;
            final float oldAlpha = imageView.getAlpha();
            if (newAlpha != oldAlpha)
            {
                imageView.setAlpha(newAlpha);
            }
        }
    }

    @Override
    protected void onSelectedTouched()
    {
        if (editable)
        {
            // Pop open the menu.
            Paint paint = getPaint();

            float x = 0.0f;
            float y = 0.0f;

            // In vertical mode the menu anchors at the right edge of the full-width row, halfway
            // down the slot. In horizontal mode it anchors at the top, centred on the slot. With a
            // 110-pixel slot, index 2 gives x = 220 + 55 = 275.
            if (isVertical())
            {
                x = getCrossSize(getSelectedItemIndex(), paint);

                y = getMainOffset(getSelectedItemIndex(), paint);
                y += getMainSize(getSelectedItemIndex(), paint) / 2;
            }
            else
            {
                x = getCrossOffset(getSelectedItemIndex(), paint);
                x += getCrossSize(getSelectedItemIndex(), paint) / 2;
                y = 0.0f;
            }

            final BubblePosition position = BubblePosition.of((int)x, (int)y);
            menuHelper.show(position.toPoint());
        }
    }

    @Override
    public boolean onPrepareMenu()
    {
        // Force re-creating the menu to accommodate dynamic add/removal of "show/hide" option.
        menuHelper.clearItems();

        // Items are cleared first on every prepare, so a non-editable list shows an empty menu.
        if (editable)
        {
            MenuItem2 menuItemDelete = new MenuItem2(R.id.o2__menu_delete,
                getContext().getString(R.string.o2__menu_delete));
            MenuItem2 menuItemShowHide;

            // Check whether it is "show" or "hide"
            if (isSelectedSlideHidden())
            {
                menuItemShowHide = new MenuItem2(R.id.o2__menu_unhide,
                    getContext().getString(R.string.o2__menu_unhide));
            }
            else
            {
                menuItemShowHide = new MenuItem2(R.id.o2__menu_hide,
                    getContext().getString(R.string.o2__menu_hide));
            }

            MenuItem2 menuItemDuplicate = new MenuItem2(R.id.o2__menu_duplicate,
                getContext().getString(R.string.o2__menu_duplicate));

            // Setup the menu and its settings.
            menuHelper.addItem(menuItemDelete);
            menuHelper.addItem(menuItemShowHide);
            menuHelper.addItem(menuItemDuplicate);
        }

        return true;
    }

    @Override
    protected float getCrossOffset(int index, Paint p)
    {
        // The index is clamped to the item count, so the offset just past the last slot is
        // reachable. In horizontal mode each slot is slide width plus separation: 110 per slot
        // makes index 3 start at 330.
        index = Math.min(index, getItems().size());

        float margins;

        if (isVertical())
        {
            margins = getWidth();
        }
        else
        {
            margins = getSlideWidth() + getHorizontalSeparation();
        }

        return index * margins;
    }

    @Override
    protected float getCrossExtent(Paint p)
    {
        float margins = getHorizontalSeparation();

        if (isVertical())
        {
            return getWidth();
        }
        else
        {
            // The extent is one leading separation plus a slot per item: five 110-pixel slots with
            // a 10-pixel separation give 560.
            return margins + (getSlideWidth() + getHorizontalSeparation()) * getItems().size();
        }
    }

    @Override
    public void onEvent(Event<?> e)
    {
    }

    ExtRectF labelRect(ExtRectF existingRect, Paint p, String label)
    {
        // get the descent and ascent information and use that to base the
        // vertical position of the rectangle from the bottom of the rectangle.
        float labelWidth = p.measureText(label);
        // Ascent is negative, so this sum is the full line height.
        float labelHeight = p.descent() - p.ascent();
        float adjustedLabelThickness = labelHeight / 5;
        float x = 0.0f;
        float y = 0.0f;
        float width = 0;

        // In vertical mode the label sits in the margin left of the slide, bottom-aligned with it.
        // Its width is at least the gap minus 5, so right-aligned text ends 5 pixels before the
        // slide. In horizontal mode it starts at the slide's left edge just below the slide.
        if (isVertical())
        {
            x = 0.0f;
            y = existingRect.top + getSlideHeight() - labelHeight;
            width = Math.max(existingRect.left - 5.0f, labelWidth);
        }
        else
        {
            x = existingRect.left;
            y = existingRect.top + getSlideHeight() + adjustedLabelThickness - 1.0f;
            width = labelWidth;
        }

        return ExtRectF.createRect(x, y, width, labelHeight);
    }

    /**
     * Retrieves the slide object associated with the page passed in.
     */

    public SlideThumbnail findSlideObject(ShapeGroup4 thumbnailPage)
    {
        SlideThumbnail slideObject = null;

        // This is a linear scan that returns the first thumbnail whose page is equal, or null if
        // none matches.
        for (SlideThumbnail so : getItems())
        {
            ShapeGroup4 page = so.getPage();
            if (page.equals(thumbnailPage))
            {
                slideObject = so;
                break;
            }
        }

        return slideObject;
    }

    @Override
    protected void onItemMoveStart(int srcIndex, int destIndex, boolean signal)
    {
        // A non-editable list ignores move starts entirely, so neither the base class nor the
        // REORDER event sees them.
        if (editable)
        {
            super.onItemMoveStart(srcIndex, destIndex, signal);
            SheetEvent seq = new SheetEvent(SheetEvent.SheetAction.REORDER, srcIndex, destIndex,
                signal);
            eventBus.post(seq);
        }
    }

    /**
     * Add the slide image to the list of images
     */

    protected final void insertSlide(int index, SlideThumbnail so)
    {
        final List<SlideThumbnail> items = getItems();

        // A thumbnail already in the list keeps its views and place and is only marked pending. A
        // new one gets fresh child views, which are added to this view at once, and is inserted at
        // index.
        if (!items.contains(so))
        {
            // set the image view
            so.setImageView(createImageView());
            // set the progress bar
            so.setProgressBar(createProgressBar());
            // add to the list
            items.add(index, so);
        }
        else
        {
            so.setPending(true);
        }
    }

    /**
     * Nothing is painted on the canvas here; the thumbnail's child views are only laid out at r.
     * With sync, the views are brought to the front so a dragged slide shows above its neighbours.
     */
    protected void drawSlide(Canvas canvas, Paint paint, ExtRectF r, int index, boolean sync)
    {
        SlideThumbnail thumbnail = getSlideAt(index);

        if (thumbnail != null && thumbnail.getImageView() != null)
        {
            if (sync)
            {
                thumbnail.getImageView().bringToFront();
                thumbnail.getProgressBar().bringToFront();
            }

            thumbnail.getImageView().layout((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);

            // progress bar
            View progress = thumbnail.getProgressBar();

            if (progress != null)
            {
                // The progress bar is inset by a sixth of each dimension. A 100×80 slide gives
                // padding of about 16.7 and 13.3.
                float padding_x = r.width() / 6;
                float padding_y = r.height() / 6;

                ExtRectF rect = ExtRectF.inset(r, padding_x, padding_y);
                progress.layout((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
            }
        }
    }

    @Override
    protected void drawItem(Canvas canvas, Paint paint, ExtRectF r, SlideThumbnail item, int index)
    {
        drawSlide(canvas, paint, r, index, false);
    }

    void drawSelectionHighlight(ExtRectF contentRect, Canvas canvas, Paint paint)
    {
        ExtRectF selectedRect;

        if (isVertical())
        {
            // The highlight covers the whole slot including its separation, across the full width
            // in vertical mode and the full height in horizontal mode.
            selectedRect = ExtRectF.createRect(0.0f,
                getMainOffset(getSelectedItemIndex(), paint), contentRect.width(),
                getSlideHeight() + getVerticalSeparation());
        }
        else
        {
            selectedRect = ExtRectF.createRect(getCrossOffset(getSelectedItemIndex(), paint), 0.0f,
                getSlideWidth() + getHorizontalSeparation(), contentRect.height());
        }

        final int colourTop = getResources().getColor(R.color.o2__selected_slide_color_top);
        final int colourBottom = getResources().getColor(R.color.o2__selected_slide_color_bottom);

        // The gradient spans only the top half of the rectangle, and CLAMP fills the lower half
        // with the bottom colour.
        Shader shader = new LinearGradient(0, selectedRect.top, 0,
            selectedRect.top + selectedRect.height() / 2, colourTop,
            colourBottom, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(selectedRect, 6, 6, paint);
        // The shader is cleared so the label text drawn afterwards with this paint is solid.
        paint.setShader(null);
    }

    /**
     * Implementation of the SlideListener used to handle the updates from the SlideObject
     **/
    @Override
    public void slideObjectUpdated(SlideThumbnail so)
    {
        ImageView imageView = so.getImageView();
        // Hidden slides are shown at half opacity. Clearing pending marks the thumbnail as no
        // longer awaiting a refresh.
        setImageDimmed(so.isHidden(), imageView);
        so.showThumbnail();
        so.setPending(false);
        // trigger a redraw of the slide
        imageView.invalidate();
    }

    @Override
    protected float getMainOffset(int index, Paint p)
    {
        // In vertical mode each slot is slide height plus separation. With a 140-pixel width that
        // is 80 + 10 = 90, so index 4 starts at 360.
        index = Math.min(index, getItems().size());

        float margins = 0.0f;

        if (isVertical())
        {
            margins = getSlideHeight() + getVerticalSeparation();
        }
        else
        {
            margins = getHeight();
        }

        return index * margins;
    }

    @Override
    protected float getMainExtent(Paint p)
    {
        float margins = getVerticalSeparation();

        if (isVertical())
        {
            // The vertical extent is one leading separation plus a slot per item, so ten items
            // give 10 + 900 = 910.
            margins += (getSlideHeight() + getVerticalSeparation()) * getItems().size();
        }
        else
        {
            margins = getHeight();
        }

        return margins;
    }

    /**
     * Receives an indication that a menu item has been selected and disptaches an event to handle
     * the clicked item.
     */
    @Override
    public void onMenuItemSelected(int menuItem)
    {
        if (editable)
        {
            int current = getSelectedItemIndex();

            // Menu entries reuse the base item callbacks: delete goes to onItemTouched, hide to
            // onItemDragged, unhide to onItemReleased and duplicate to onItemDown. Each of these
            // posts the matching SheetEvent. Only onItemDragged and onItemReleased also call the
            // base class.
            if (menuItem == R.id.o2__menu_delete)
            {
                onItemTouched(current);
            }
            else if (menuItem == R.id.o2__menu_hide)
            {
                onItemDragged(current);
            }
            else if (menuItem == R.id.o2__menu_unhide)
            {
                onItemReleased(current);
            }
            else if (menuItem == R.id.o2__menu_duplicate)
            {
                onItemDown(current);
            }
        }
    }

    @Override
    protected void drawItems(Canvas canvas, Paint paint, ExtRectF contentRect)
    {
        ExtRectF r;

        // render the slides in reverse order
        int count = getItemCount();

        // The start index must be computed before the end index, because it fills the cached sizes
        // the end index reads.
        int firstIndex = getVisibleSlideStartIndex();
        int lastIndex = getVisibleSlideEndIndex();

        // Visible slides are visited from last to first. An empty list yields an end of -1, so the
        // loop does not run.
        for (int i = lastIndex; i >= firstIndex; i--)
        {
            r = getSlideRect(i);
            if (i != draggedIndex)
            {
                if (i == getSelectedItemIndex())
                {
                    drawSelectionHighlight(contentRect, canvas, paint);
                }
                drawSlide(canvas, paint, r, i, false);
                // draw the labels
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setTextSize(ViewLayoutUtils.dpToPixels(12.0f, getContext()));
                paint.setTextAlign(Paint.Align.RIGHT);

                // Labels count from 1 and are drawn right-aligned, with the label rectangle's
                // bottom as the baseline.
                String text = Integer.toString(i + 1);

                RectF labelRect = labelRect(r, paint, text);
                canvas.drawText(text, labelRect.right, labelRect.bottom, paint);
            }
            else
            {
                float slotOffset;
                int selectedItemIndex = getSelectedItemIndex();

                // The dragged slide is drawn at the selected slot, shifted by the base class's
                // drag offset, only while its target differs from the selected index. Otherwise
                // its views are not moved in this pass.
                if (targetIndex != selectedItemIndex)
                {
                    if (isVertical())
                    {
                        slotOffset = getMainOffset(selectedItemIndex, paint);
                    }
                    else
                    {
                        slotOffset = getCrossOffset(selectedItemIndex, paint);
                    }

                    if (selectedItemIndex == draggedIndex)
                    {
                        slotOffset += selectedOffset;
                    }

                    float x, y, width, height;

                    if (isVertical())
                    {
                        x = r.left;
                        y = slotOffset + getVerticalSeparation() / 2;
                    }
                    else
                    {
                        x = slotOffset + getHorizontalSeparation() / 2;
                        y = r.top;
                    }
                    width = r.width();
                    height = r.height();

                    drawSlide(canvas, paint, ExtRectF.createRect(x, y, width, height), i, true);
                }
            }
        }
    }

    @Override
    public void setVertical(boolean landscape)
    {
        // The parameter means vertical. The menu is set to the opposite orientation, and a menu
        // already showing is dismissed.
        if (landscape != isVertical())
        {
            super.setVertical(landscape);
            menuHelper.setHorizontal(!landscape);
            if (menuHelper.isShowing())
            {
                menuHelper.dismiss();
            }
        }
    }

    @Override
    public void removeItem(int index)
    {
        SlideThumbnail slide = getSlideAt(index);
        // The thumbnail's child views are removed before the base class drops the item. Remaining
        // slides are then laid out again so they close the gap.
        removeView(slide.getImageView());
        removeView(slide.getProgressBar());

        super.removeItem(index);

        layoutSlides();
    }

    @Override
    protected float getCrossSize(int i, Paint p)
    {
        if (isVertical())
        {
            return getWidth();
        }
        else
        {
            return getSlideWidth() + getHorizontalSeparation();
        }
    }

    @Override
    protected void onItemSelected(int index)
    {
        super.onItemSelected(index);

        SheetEvent se = new SheetEvent(SheetAction.SELECT, index);

        eventBus.post(se);
    }

    @Override
    protected float getMainSize(int i, Paint p)
    {
        if (isVertical())
        {
            return getSlideHeight() + getVerticalSeparation();
        }
        else
        {
            return getHeight();
        }
    }

    @Override
    protected void onItemTouched(int index)
    {
        SheetEvent se = new SheetEvent(SheetAction.DELETE, index);

        eventBus.post(se);
    }

    /**
     * Controls whether the slide list allows manipulating slides (i.e. delete, hide/unhide,
     * duplicate).
     */
    public void setEditable(boolean editable)
    {
        this.editable = editable;
        // The footer is shown exactly when the list is editable.
        setFooterEnabled(editable);
    }

    @Override
    protected void onItemDown(int index)
    {
        SheetEvent se = new SheetEvent(SheetAction.DUPLICATE, index);

        eventBus.post(se);
    }

    public void registerEvents()
    {
        eventBus.register(this, SheetEvent.class, SheetAction.SELECT);
    }

    @Override
    protected void onItemDragged(int index)
    {
        super.onItemDragged(index);

        SheetEvent se = new SheetEvent(SheetAction.HIDE, index);

        eventBus.post(se);
    }

    @Override
    protected int getBackgroundColor()
    {
        int colour = getContext().getResources().getColor(R.color.o2__slideList_background_color);
        return colour;
    }

    public SlideThumbnail getSelectedSlideObject()
    {
        return getSlideAt(getSelectedItemIndex());
    }

    public int getVisibleSlideEndIndex()
    {
        if (isVertical())
        {
            // One more slot than fits the viewport covers a partly visible slide, capped at the
            // last index. A 400-pixel viewport with 90-pixel slots starting at 2 gives 2 + 4 + 1 =
            // 7.
            endIndex = Math.min(firstVisibleIndex + (viewportHeight / itemHeight) + 1,
                getItems().size() - 1);
        }
        else
        {
            endIndex = Math.min((firstVisibleIndex + (viewportWidth / itemWidth)) + 1, getItems()
                .size() - 1);
        }

        return endIndex;
    }

    public int getVisibleSlideStartIndex()
    {
        itemHeight = (int)getMainSize(0, null);
        itemWidth = (int)getCrossSize(0, null);
        // This needs the scroll view from setFullScrollView; the division truncates, so a scrollY
        // of 250 with 90-pixel slots starts at slide 2.
        viewportWidth = this.scrollView.getWidth();
        viewportHeight = this.scrollView.getHeight();

        if (isVertical())
        {
            firstVisibleIndex = scrollView.getScrollY() / itemHeight;
        }
        else
        {
            firstVisibleIndex = scrollView.getScrollX() / itemWidth;
        }

        return firstVisibleIndex;
    }

    public void unregisterEvents()
    {
        eventBus.unregister(this);
    }

    @Override
    protected void onItemReleased(int index)
    {
        super.onItemReleased(index);

        SheetEvent se = new SheetEvent(SheetAction.UNHIDE, index);

        eventBus.post(se);
    }

    public SlideThumbnail getSlideAt(int index)
    {
        return getItem(index);
    }

    ProgressBar createProgressBar()
    {
        ProgressBar progress = new ProgressBar(getContext());
        addView(progress);
        return progress;
    }

    ImageView createImageView()
    {
        ImageView img = new ImageView(getContext());
        addView(img);
        return img;
    }

    ExtRectF getSlideRect(int i)
    {
        float slotOffset;

        if (isVertical())
        {
            slotOffset = getMainOffset(i, null);
        }
        else
        {
            slotOffset = getCrossOffset(i, null);
        }

        float width = getCrossSize(i, null);
        float height = getMainSize(i, null);

        float slideWidth = getSlideWidth();
        float slideHeight = getSlideHeight();

        float x, y, proposedWidth, proposedHeight;

        if (isVertical())
        {
            // The slide is centred in its slot. A 140-wide, 90-high slot with a 100×80 slide gives
            // x = 20 and y = offset + 5.
            x = (width - slideWidth) / 2;
            y = slotOffset + (height - slideHeight) / 2;
            proposedWidth = getSlideWidth();
            proposedHeight = getSlideHeight();
        }
        else
        {
            x = slotOffset + (width - slideWidth) / 2;
            y = (height - slideHeight) / 2;
            proposedWidth = getSlideWidth();
            proposedHeight = getSlideHeight();
        }

        return ExtRectF.createRect(x, y, proposedWidth, proposedHeight);
    }

    /**
     * Returns the height of each slide image
     * 
     * @return float representing the height of each slide within the list
     * @see #getSlideWidth()
     */
    float getSlideHeight()
    {
        float result = 0;

        if (isVertical())
        {
            // The integer division truncates before the value becomes a float. A width of 150
            // gives a height of 85 and a width of 107, keeping roughly a 5:4 shape.
            result = (getWidth() * 80) / 140;
        }
        else
        {
            result = (getHeight() * 80) / 140;
        }

        return result;
    }

    /**
     * Returns the width of each slide image
     * 
     * @return float representing the width of each slide within the list
     * @see #getSlideHeight()
     */
    float getSlideWidth()
    {
        float result = 0;

        if (isVertical())
        {
            result = (getWidth() * 100) / 140;
        }
        else
        {
            result = (getHeight() * 100) / 140;
        }

        return result;
    }

    /**
     * The vertical separation between the slides
     */
    float getVerticalSeparation()
    {
        // The separation is read from resources on each call rather than cached.
        return getContext().getResources().getDimension(R.dimen.o2__slide_vertical_separation);
    }

    /**
     * The horizontal separation between the slides
     **/
    float getHorizontalSeparation()
    {
        return getContext().getResources().getDimension(R.dimen.o2__slide_horizontal_separation);
    }

    public void layoutSlides()
    {
        // Unlike drawItems, this positions every slide, not only the visible ones, and it expects
        // each thumbnail to have an image view.
        for (int i = 0; i < getItemCount(); i++)
        {
            SlideThumbnail thumbnail = getSlideAt(i);
            ExtRectF r = getSlideRect(i);

            thumbnail.getImageView()
                .layout((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);

            ProgressBar progress = thumbnail.getProgressBar();

            if (progress != null)
            {
                float padding_x = r.width() / 6;
                float padding_y = r.height() / 6;

                ExtRectF rect = ExtRectF.inset(r, padding_x, padding_y);
                progress.layout((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (menuHelper.isShowing())
        {
            menuHelper.dismiss();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The base layout runs first, and slide views are repositioned only when this view's
        // bounds changed.
        super.onLayout(changed, l, t, r, b);

        // update the slide images positions when the layout has changed
        if (changed)
        {
            layoutSlides();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        final int wmode = MeasureSpec.getMode(widthMeasureSpec);
        final int hmode = MeasureSpec.getMode(heightMeasureSpec);

        Paint p = getPaint();
        int s0;
        if (isVertical())
        {
            // In vertical mode the width's mode picks the case. For UNSPECIFIED the spec height is
            // kept and the last measured width reused; otherwise the height becomes the larger of
            // the content extent and the given height, such as 910 over 600.
            s0 = (int)GraphicsUtils.maxFloat(getMainExtent(p), h); // estimate/actual size
            if (wmode == MeasureSpec.AT_MOST)
            {
                h = s0;
            }
            else if (wmode == MeasureSpec.EXACTLY)
            {
                h = s0;
            }
            else if (wmode == MeasureSpec.UNSPECIFIED)
            {
                w = getMeasuredWidth();
            }
            else
            {
                h = s0;
            }
        }
        else
        {
            // Horizontal mode mirrors this with the height's mode and the cross extent deciding
            // the width.
            s0 = (int)GraphicsUtils.maxFloat(getCrossExtent(p), w); // estimate/actual size
            if (hmode == MeasureSpec.AT_MOST)
            {
                w = s0;
            }
            else if (hmode == MeasureSpec.EXACTLY)
            {
                w = s0;
            }
            else if (hmode == MeasureSpec.UNSPECIFIED)
            {
                h = getMeasuredHeight();
            }
            else
            {
                w = s0;
            }
        }

        // Update the measured size
        setMeasuredDimension(w, h);
    }

    public boolean isSelectedSlideHidden()
    {
        // This needs a valid selected index; with no slide at it, the lookup returns nothing to
        // query.
        return getSelectedSlideObject().isHidden();
    }

    /** Scrolls the strip at once so that the slide at index starts at its top (or left) edge. */
    public void scrollToItem(int index)
    {
        if (scrollView != null)
        {
            boolean vertical = isVertical();
            // The offsets use the same slot sizes as drawing, so index 3 with 110-pixel horizontal
            // slots scrolls to x = 330.
            scrollView.scrollTo(vertical ? 0 : (int) getCrossOffset(index, getPaint()),
                    vertical ? (int) getMainOffset(index, getPaint()) : 0);
        }
    }

    public void setFullScrollView(FullScrollView view)
    {
        scrollView = view;
    }
}
