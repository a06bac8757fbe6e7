/*
 * Draws a scrolling row of sheet tabs, each a SearchResult whose getIndex value is used as the
 * tab's fill color, and turns touches and menu choices into ReorderEvents on a shared EventBus.
 * Tab widths come from measureTabWidth through getCrossSize and getCrossExtent, and each tab is
 * drawn through drawItem and drawTabItem along the outline from buildTabPath. The editable flag
 * gates the bubble menu and every move, create, delete and rename post, while SELECTED events are
 * posted regardless. beginDrag subscribes the view to SELECT events, which move the selection and
 * post SELECTED in turn; unsubscribe removes the view from the bus.
 */
package com.valroro.spreadsheet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.ListItem;
import com.valroro.iphone.OrderedScrollableItemView;
import com.valroro.o2.api.R;
import com.valroro.o2.cellevent.ReorderEvent;
import com.valroro.o2.cellevent.ReorderEvent.ReorderAction;
import com.valroro.o2.menu.BubbleMenu;
import com.valroro.o2.menu.MenuCallback;
import com.valroro.o2.menu.MenuItem2;

public class ScrollingTabView extends OrderedScrollableItemView implements BusListener, MenuCallback
{
    private float tabLabelFontSize;                  // font size for sheet tab title
    private final float tabMargin;                         // margin for text on tabs
    /**
     * Static, so every tab view posts to and registers with the same bus.
     */
    protected static final EventBus bus = EventBus.getInstance();  // event bus singleton
    private BubbleMenu menu = null;              // contextual menu
    private final float tabDiagonalOffset;                 // the offset of the tab "diagonal"
    private int defaultTabColor;                     // default tab color
    private String addNewLabel;                      // label of the trailing "add new" tab
    /**
     * Besides being drawn, its width widens every marked tab and shifts the label to make room for
     * it.
     */
    private final Bitmap protectedIcon;            // icon drawn on marked tabs
    private final Bitmap protectedIconLight;     // light variant of the icon for dark tabs
    private boolean editable = true;                 // whether the tabs can be edited

    /**
     * Public constructor
     *
     * @param context the context
     * @param attrs   attributes corresponding to the view
     */
    public ScrollingTabView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Resources resources = context.getResources();

        // Passes this view as the MenuCallback, which supplies onPrepareMenu and
        // onMenuItemSelected.
        this.menu = new BubbleMenu(context, this);

        // getDimension returns pixel sizes, so all widths and offsets below are in pixels.
        this.tabLabelFontSize = resources.getDimension(R.dimen.o2__worksheet_tab_label_fontsize);
        this.tabMargin = resources.getDimension(R.dimen.o2__worksheet_tab_margin);
        this.tabDiagonalOffset = resources.getDimension(R.dimen.o2__worksheet_tab_diagonal_offset);
        this.defaultTabColor = resources.getColor(R.color.o2__worksheet_tab_default_color);
        this.addNewLabel = resources.getString(R.string.o2__add_new);
        this.protectedIcon = BitmapFactory.decodeResource(resources,
                                                          R.drawable.o2__protected);
        this.protectedIconLight = BitmapFactory.decodeResource(resources,
                                                               R.drawable.o2__protected_light);
    }

    @Override public boolean onPrepareMenu()
    {
        // Clears the items first so repeated showings do not add duplicates; when tabs are not
        // editable, the menu is left with no items.
        this.menu.clearItems();

        if (this.editable) {
            MenuItem2 deleteMenuItem =
                new MenuItem2(R.id.o2__menu_delete,
                             this.getContext().getString(R.string.o2__menu_delete));

            this.menu.addItem(deleteMenuItem);

            MenuItem2 renameMenuItem =
                new MenuItem2(R.id.o2__menu_rename,
                             this.getContext().getString(R.string.o2__menu_rename));

            this.menu.addItem(renameMenuItem);
        }

        return true;
    }

    @Override protected float getCrossExtent(Paint paint)
    {
        float result = 0.0f;

        // measureText depends on the text size, so it is set before any width is measured.
        paint.setTextSize(this.tabLabelFontSize);

        for (int i = 0; i < this.getItemCount(); i++) {
            result += this.getCrossSize(i, paint);
        }

        // Reserves room for the trailing "add new" tab: its label width, three diagonal offsets,
        // two margins and 15 more pixels. Example: a label 60 wide, an offset of 10 and a margin
        // of 4 add 60 + 20 + 8 + 10 + 15 = 113.
        if (this.headerEnabled) {
            result +=
                paint.measureText(this.addNewLabel) +
                (this.tabDiagonalOffset * 2.0f) +
                (this.tabMargin * 2.0f) + this.tabDiagonalOffset +
                15.0f;
        }

        return result;
    }

    /**
     * A null tab measures 0. Otherwise the width is label + 2 diagonal offsets + 2 margins, plus
     * icon width and one more margin for a marked tab. Example: label 50, offset 10, margin 4
     * gives 78, or 98 with a 16-pixel icon.
     */
    protected float measureTabWidth(SearchResult tab, Paint paint)
    {
        float tabWidth = 0.0f;

        if (tab != null) {
            paint.setTextSize(this.tabLabelFontSize);

            tabWidth =
                paint.measureText(tab.getText()) +
                (this.tabDiagonalOffset * 2.0f) + (this.tabMargin * 2.0f);

            if (tab.isMarked()) {
                tabWidth += this.protectedIcon.getWidth() + this.tabMargin;
            }
        }

        return tabWidth;
    }

    /**
     * Traces the tab outline: it starts 13.5 (0.9 × 15) left of rectangle.left on the top edge,
     * runs down the left diagonal, along the bottom to left + width, and up the right side to left
     * + width + tabDiagonalOffset, rounding each bend with an arc in a 2 × 15 square box. The tab
     * spans rectangle.top to rectangle.top + height; rectangle.bottom is not used. Each arcTo also
     * draws a line from the current point to the start of its arc.
     */
    Path buildTabPath(ExtRectF rectangle, float width, float height,
                     boolean closed)
    {
        // draw the custom tab shape
        Path result = new Path();

        result.moveTo(rectangle.left - (15.0f * 0.9f),
                      rectangle.top);
        result.arcTo(ExtRectF.createRect(rectangle.left -  15.0f -
                                         (15.0f * 0.9f), rectangle.top,
                                         2.0f * 15.0f,
                                         2.0f * 15.0f), 270, 75);
        result.lineTo(rectangle.left + 15.0f - (15.0f * 0.9f) +
                      this.tabDiagonalOffset,
                      rectangle.top + height - 15.0f);
        result.arcTo(ExtRectF.createRect(rectangle.left +
                                            15.0f -
                                         (0.9f * 15.0f) + this.tabDiagonalOffset,
                                         rectangle.top + height -
                                         2.0f * 15.0f, 2.0f * 15.0f,
                                         2.0f * 15.0f), 165, -75);
        result.lineTo(rectangle.left + width,
                      rectangle.top + height);
        result.arcTo(ExtRectF.createRect(rectangle.left +
                                         width - 2.0f * 15.0f,
                                         rectangle.top + height -
                                         2.0f * 15.0f, 2.0f * 15.0f,
                                         2.0f * 15.0f), 90, -90);
        result.lineTo(rectangle.left + width +
                      this.tabDiagonalOffset,
                      rectangle.top + 15.0f);
        result.arcTo(ExtRectF.createRect(rectangle.left +
                                         width + this.tabDiagonalOffset,
                                         rectangle.top, 2.0f * 15.0f,
                                         15.0f * 2), 180, 90);

        // Closing adds the segment along the top edge. Callers pass false for the selected tab, so
        // its stroke has no top line, while filling still treats the open outline as closed.
        if (closed) {
            result.close();
        }

        return result;
    }

    /**
     * Reports the move as a reorder event only while editing is allowed.
     */
    @Override protected void onItemMoveStart(int phase, int size, boolean direction)
    {
        if (this.editable) {
            bus.post(ReorderEvent.reorder(phase, size, direction));
        }
    }

    @Override protected void drawItem(Canvas canvas, Paint paint, ExtRectF rectangle,
                                     ListItem item, int index)
    {
        // Every item in this view must be a SearchResult, or the cast fails.
        this.drawTabItem(canvas, paint, rectangle, (SearchResult) item,
                                 index);
    }

    protected void drawTabItem(Canvas canvas, Paint paint,
                            ExtRectF rectangle, SearchResult item, int index)
    {
        boolean selected = this.getSelectedItemIndex() == index;
        boolean moving = (this.draggedIndex == index);
        // Only the flag bits (anti-alias, fake bold) are restored at the end; style, color, text
        // size and stroke width set here stay on the paint.
        int savedFlags = paint.getFlags();

        paint.setTextSize(this.tabLabelFontSize);

        String label = item.getText();
        // The item's index is used directly as the ARGB fill color.
        int color = item.getIndex();
        float labelWidth = paint.measureText(label);
        float tabWidth = this.measureTabWidth(item, paint);
        // This local shadows the field: it holds the line height of the paint and only scales the
        // drop shadow.
        float tabLabelFontSize = paint.descent() - paint.ascent();
        float tabHeight = this.getHeight();
        boolean highlighted = selected || moving;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        // A selected or dragged tab gets a vertical gradient from a light top color, which is
        // different while dragging, down to the tab's own color.
        if (highlighted) {
            // create a vertical gradient from the top of the
            // drawing rectangle
            // to the bottom of the drawing rectangle to draw the tab
            int lightColor = moving ?
                this.getResources().getColor(R.color.o2__worksheet_tab_being_moved_top_color) :
                this.getResources().getColor(R.color.o2__worksheet_tab_top_color);
            Shader shader = new LinearGradient(0.0f, rectangle.top,
                                               0.0f, rectangle.bottom,
                                               lightColor, color,
                                               Shader.TileMode.CLAMP);

            paint.setShader(shader);

            paint.setStyle(Paint.Style.FILL);

            canvas.drawPath(this.buildTabPath(rectangle, tabWidth,
                                              tabHeight, !selected), paint);

            // The shader is cleared so that the border is stroked in solid black rather than with
            // the gradient.
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);

            canvas.drawPath(this.buildTabPath(rectangle, tabWidth,
                                              tabHeight, !selected), paint);
        }
        else {
            // fill the tab with its color, then draw a black border
            canvas.drawPath(this.buildTabPath(rectangle, tabWidth,
                                              tabHeight, !selected), paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);

            canvas.drawPath(this.buildTabPath(rectangle, tabWidth,
                                              tabHeight, !selected), paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);

        // center the label, accounting for the
        // presence/absence of the security icon
        float labelLeftPosition =
            rectangle.left + (tabDiagonalOffset + tabWidth - labelWidth - (item.isMarked() ?
                (this.tabMargin + this.protectedIcon.getWidth()) : 0.0f)) / 2.0f;

        // ascent is negative, so this centres the ascent height in the view. Example: height 40
        // and ascent -12 give a baseline at 14 + 12 = 26, so the glyph top sits at 14 and the
        // centre at 20.
        float labelTopPosition = (tabHeight + paint.ascent()) / 2.0f + -paint.ascent();
        float dropShadowOffset = tabLabelFontSize / 12.0f;

        // Fake bold is a paint flag, so the restore at the end undoes it.
        paint.setFakeBoldText(selected);

        // Weighted brightness of the fill, from 0 to 255. Example: pure blue gives about 29 and
        // takes the dark branch, and yellow gives about 226 and takes the light branch.
        double greyscaleColor = Color.red(color) * 0.299 +
            Color.green(color) * 0.587 + Color.blue(color) * 0.114;

        // Dark tabs get light text over a dark grey shadow; light tabs get dark text over a light
        // grey shadow.
        if (greyscaleColor < 120) {
            paint.setColor(Color.DKGRAY);

            canvas.drawText(label, labelLeftPosition,
                            labelTopPosition + dropShadowOffset, paint);

            // Pure white is used only for a selected tab that is not being dragged; all other tabs
            // get a near-white color.
            paint.setColor(selected && !moving ? Color.WHITE : 0xFFEEEEEE);

            canvas.drawText(label, labelLeftPosition, labelTopPosition,
                            paint);
        }
        else {
            paint.setColor(0xFFCCCCCC);

            canvas.drawText(label, labelLeftPosition,
                            labelTopPosition + dropShadowOffset, paint);

            paint.setColor(selected && !moving ? Color.BLACK : 0xFF222222);

            canvas.drawText(label, labelLeftPosition, labelTopPosition,
                            paint);
        }

        if (item.isMarked()) {
            // Right-aligns the icon before the margin and the diagonal, and centres it vertically.
            // Example: left 100, width 98, icon 16, margin 4, offset 10 gives x = 168.
            float x = rectangle.left + tabWidth - protectedIcon.getWidth() - this.tabMargin - this.tabDiagonalOffset;
            float y = rectangle.top + (tabHeight - protectedIcon.getHeight()) / 2.0f;

            // use the light icon on dark tabs, otherwise use
            // the default icon
            if (greyscaleColor < 120) {
                canvas.drawBitmap(this.protectedIconLight, x, y, paint);
            }
            else {
                canvas.drawBitmap(this.protectedIcon, x, y, paint);
            }
        }

        // Restores anti-alias and fake bold as they were on entry, since the paint is shared.
        paint.setFlags(savedFlags);
    }

    @Override public void onEvent(Event<?> event)
    {
        // Only SELECT reorder events are handled, and these arrive only after beginDrag has
        // registered for them. The selection moves to the event's sheet, and onItemSelected then
        // posts SELECTED for it.
        if (event instanceof ReorderEvent) {
            if (((ReorderEvent) event).getAction() == ReorderAction.SELECT) {
                this.setSelectedItem(((ReorderEvent) event).getSheet());
                this.onItemSelected(this.getSelectedItemIndex());
            }
        }
    }

    @Override protected float getMainExtent(Paint paint)
    {
        return 0.0f;
    }

    @Override protected ListItem getHeaderItem()
    {
        // Builds a new "add new" item on every call.
        return this.onAnimationTick();
    }

    @Override public void onMenuItemSelected(int itemId)
    {
        // Delete goes through onItemTouched, which posts DELETE, and rename through onItemUp,
        // which posts RENAME; both act on the selected tab and check editable again.
        if (this.editable) {
            if (itemId == R.id.o2__menu_delete) {
                this.onItemTouched(this.getSelectedItemIndex());
            }
            else if (itemId == R.id.o2__menu_rename) {
                this.onItemUp(this.getSelectedItemIndex());
            }
        }
    }

    @Override protected float getCrossSize(int index, Paint paint)
    {
        return this.measureTabWidth((SearchResult) this.getItem(index),
                                    paint);
    }

    @Override protected void onItemSelected(int id)
    {
        // Posted whether or not editing is allowed.
        bus.post(new ReorderEvent(
                ReorderAction.SELECTED,
                (SearchResult) this.getItem(id)));
    }

    @Override protected float getMainSize(int index, Paint paint)
    {
        // the tab height
        return this.getTabHeight();
    }

    @Override protected void onTrailingAreaTouched()
    {
        if (this.editable) {
            // Posts the shared create event, used when the area after the last tab is touched.
            bus.post(ReorderEvent.create);
        }
    }

    @Override protected void onItemTouched(int id)
    {
        if (this.editable) {
            // Posts DELETE for the touched tab, and is also the path the menu's delete item takes.
            bus.post(new ReorderEvent(
                    ReorderAction.DELETE,
                    (SearchResult) this.getItem(id)));
        }
    }

    /**
     * Sets whether the tabs can be edited.
     *
     * @param enabled true to allow editing
     */
    public void setEditable(boolean enabled)
    {
        this.editable = enabled;
        // The header and footer follow the flag, so a read-only view also drops the width reserved
        // for the "add new" tab.
        this.headerEnabled = this.editable;
        this.setFooterEnabled(this.editable);
    }

    /**
     * @see com.valroro.iphone.OrderedScrollableItemView#onSelectedTouched()
     */
    @Override protected void onSelectedTouched()
    {
        if (this.editable) {
            Paint p = this.getPaint();
            // Anchors the menu at the horizontal middle of the selected tab, truncated to an int.
            // Example: offset 120 and width 78 give 159.
            float start = this.getCrossOffset(this.getSelectedItemIndex(), p);
            BubblePosition pos =
                BubblePosition.at((int) (start +
                                               this.getCrossSize(this.getSelectedItemIndex(), p) / 2.f), 0.f);
            this.menu.show(pos.getAnchor());
        }
    }

    @Override protected void onItemUp(int id)
    {
        if (this.editable) {
            // Posts RENAME, and is also the path the menu's rename item takes.
            bus.post(new ReorderEvent(
                    ReorderAction.RENAME,
                    (SearchResult) this.getItem(id)));
        }
    }

    protected SearchResult onAnimationTick()
    {
        // trailing "add new" tab with the default tab color
        return new SearchResult(null,
                                this.getContext().getResources().getString(R.string.o2__add_new),
                                this.getDefaultTabColor());
    }

    public int getDefaultTabColor()
    {
        return this.defaultTabColor;
    }

    public int getTabHeight()
    {
        return this.getHeight();
    }

    public void beginDrag()
    {
        // Subscribes this view for SELECT reorder events; pair this with unsubscribe so the static
        // bus stops delivering to the view.
        bus.register(this, ReorderEvent.class, ReorderAction.SELECT);
    }

    public void unsubscribe()
    {
        bus.unregister(this);
    }
}
