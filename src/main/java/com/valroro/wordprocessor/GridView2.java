/*
 * Draws a spreadsheet-like grid overlay with row and column header strips, a corner knob and a
 * selection highlight. It turns touches into row, column or single-cell selections, lets a
 * selected row or column be resized by dragging, and shows a delayed bubble menu of paste, cut,
 * copy, delete and insert. Positions are computed on demand by summing the line heights and column
 * widths the editor reports for the rows of the shared document, measured from the bounds
 * rectangle stored by setBounds. Touches run down, move, up: down decides whether a drag starts,
 * move resizes through the editor and refits the view, and up replaces the selection and schedules
 * the menu. The menu calls back into onPrepareMenu to build its items and onMenuItemSelected to
 * run them, and every edit is delegated to the editor.
 */
package com.valroro.wordprocessor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.OffsetPoint;
import com.valroro.iphone.ScreenSize;
import com.valroro.notes.DocumentCallbacks;
import com.valroro.o2.api.R;
import com.valroro.o2.menu.BubbleMenu;
import com.valroro.o2.menu.MenuCallback;
import com.valroro.o2.menu.MenuItem2;
import com.valroro.o2.formula.CellRecord3;

public class GridView2 extends ViewGroup implements MenuCallback {
    private BubbleMenu actionMenu;
    /**
     * True while a menu may be shown for the current selection; scheduleMenu clears it when
     * showing is refused, and the delayed show task checks it again before showing.
     */
    private boolean menuArmed;
    /**
     * Pending delayed tasks, kept so that a new schedule can remove both before posting fresh
     * ones.
     */
    private Runnable showMenuTask;
    private Runnable hideMenuTask;
    private Handler handler;
    DocumentCallbacks permissions;
    Selection selection;
    /**
     * When false, selection still holds values, but currentSelection, onDraw and the is-selected
     * queries treat the grid as unselected.
     */
    boolean hasSelection;
    BubblePosition touchPoint;
    Row document;
    TextEditor editor;
    /**
     * Gates drag resizing in onTouchEvent and the grip lines in drawSelection; within this class
     * only the constructor sets it, to false.
     */
    boolean canDrag;
    /**
     * Row height and column width captured at ACTION_DOWN; move events add the finger travel to
     * these to get the new size.
     */
    float dragStartSize;
    float dragStartOffset;
    boolean dragInProgress;
    boolean draggingRowHandle;
    boolean draggingColumnHandle;
    /**
     * Grid area in this view's local coordinates: the rectangle given to setBounds, shifted by the
     * header margin.
     */
    private CopyableRect bounds;
    /**
     * Set by disableMenu; once true, the delayed show task only dismisses the menu.
     */
    private boolean suppressMenu;
    private GestureDetector gestureDetector;
    /**
     * Set by setPixelsPerLogicalUnit_; the header strips are 17 of these units and the layout
     * margin is 23.
     */
    private float pixelsPerUnit;

    /**
     * Builds a new Selection from positional values in the order row, column, rowCount,
     * columnCount, whole-row flag, whole-column flag. An origin with zero counts is what
     * isEmptySelection treats as empty.
     */
    static Selection createSelection(int i, int i1, int i2, int i3, boolean b, boolean b1) {
        Selection selection = new Selection();
        selection.row = i;
        selection.column = i1;
        selection.rowCount = i2;
        selection.columnCount = i3;
        selection.wholeRow = b;
        selection.wholeColumn = b1;
        return selection;
    }


    /**
     * Paste depends only on the editor's clipboard state; the other items need selection to be
     * non-null. Cut and copy are refused for whole-column selections and otherwise need a whole
     * row or a non-zero count. Delete is allowed whenever selection exists, and insert only for a
     * whole row or column. Unknown ids give false.
     */
    boolean canPerformMenuItem(int i) {
        boolean result = false;
        if (i == R.id.o2__menu_paste) {
            result = editor.canPaste();
        }
        if (selection != null) {
            if (i == R.id.o2__menu_cut) {
                result = !selection.wholeColumn && (selection.wholeRow || selection.columnCount > 0 || selection.rowCount > 0);
            }
            if (i == R.id.o2__menu_copy) {
                result = !selection.wholeColumn && (selection.wholeRow || selection.columnCount > 0 || selection.rowCount > 0);
            }
            if (i == R.id.o2__menu_delete) {
                result = true;
            }
            if (i == R.id.o2__menu_insert) {
                result = selection.wholeColumn || selection.wholeRow;
            }
        }

        return result;
    }

    /**
     * Height is the sum of the line heights of every row. Width comes from the last row only, as
     * the sum of its runs' frame widths. With no rows the size is 0 by 0.
     */
    ScreenSize getContentSize() {
        float width = 0.0f;
        float height = 0.0f;
        int count = countRows();
        for (int i = 0; i < count; i++) {
            boolean myBoolean = i == count - 1;
            LineBox lineBox = document.getCells().get(i);
            height = editor.lineHeight(lineBox) + height;
            if (myBoolean) {
                int count1 = lineBox.getRuns().size();
                for (int j = 0; j < count1; j++) {
                    FrameHolder cell = lineBox.getRuns().get(j);
                    width += editor.frameWidth(cell);
                }
            }
        }
        return ScreenSize.of(width, height);
    }

    /**
     * A null permissions object means full editing; otherwise editing follows the read-only flag.
     */
    private boolean isEditable() {
        return permissions == null || !permissions.isReadOnly();
    }

    private boolean canShowMenu() {
        return true;
    }

    /**
     * Replaces any pending show and hide tasks with new ones: after 500 ms the menu is shown over
     * the selection, and it is hidden again 5000 ms after that. If the menu is not armed, the flag
     * is simply cleared and nothing is posted.
     */
    private void scheduleMenu() {
        if (menuArmed && canShowMenu()) {
            // Dismiss at once so a menu from an earlier selection does not stay up during the
            // delay.
            actionMenu.dismiss();
            if (showMenuTask != null) {
                handler.removeCallbacks(showMenuTask);
            }
            if (hideMenuTask != null) {
                handler.removeCallbacks(hideMenuTask);
            }
            hideMenuTask = new Runnable() {
                public void run() {
                    if (actionMenu != null) {
                        actionMenu.dismiss();
                    }
                }
            };
            showMenuTask = new Runnable() {
                public void run() {
                    // The flags are checked again at run time because hideMenu, disableMenu or a
                    // menu choice may have changed them during the 500 ms delay.
                    if (menuArmed && !suppressMenu) {
                        float centerX = 0.0f;
                        float centerX2 = 0.0f;
                        // Horizontal span used for centering: the whole grid width for a row, the
                        // cell run of a single-row cell selection, otherwise the column span.
                        // Example: edges at 100 and 180 give a pivot x of (180 - 100) / 2 + 100 =
                        // 140.
                        if (selection.wholeRow) {
                            CopyableRect rect = getBounds();
                            centerX = rect.left;
                            centerX2 = rect.right;
                        } else if (!selection.wholeColumn && selection.rowCount == 1) {
                            centerX = cellLeft(selection.column, selection.row);
                            centerX2 = cellLeft(selection.column + selection.columnCount, selection.row);
                        } else {
                            centerX = columnLeft(selection.column);
                            centerX2 = columnLeft(selection.column + selection.columnCount);
                        }
                        // The pivot y is the top edge of the selected row, so the bubble is
                        // anchored at the selection's upper edge.
                        BubblePosition pivotPoint = BubblePosition.of((int) ((centerX2 - centerX) / 2.0f + centerX),
                                (int) rowTop(selection.row));
                        actionMenu.show(pivotPoint.toOffsetPoint());
                        handler.postDelayed(hideMenuTask, 5000);
                    } else {
                        actionMenu.dismiss();
                    }
                }
            };
            handler.postDelayed(showMenuTask, 500);
        } else {
            menuArmed = false;
        }
    }

    void onTouchUp() {

    }

    /**
     * Forwards the tap point to the editor, and ends any drag in progress so its flags do not
     * carry into the next gesture.
     */
    void onDoubleTapAt(MotionEvent event) {
        BubblePosition pivotPoint = BubblePosition.of(event.getX(), event.getY());
        editor.handleTap(pivotPoint);
        if (dragInProgress) {
            dragInProgress = false;
            draggingRowHandle = false;
            draggingColumnHandle = false;
            editor.endDrag();
        }
    }

    private void deleteSelection() {
        editor.deleteCells();
        invalidate();
    }

    private void pasteSelection() {
        editor.pasteCells();
        invalidate();
    }

    /**
     * Acts only on whole rows or whole columns; a cell selection does nothing, which matches the
     * insert rule in canPerformMenuItem.
     */
    private void insertSelection() {
        if (selection.wholeRow) {
            editor.insertRow(this, selection.row);
        } else if (selection.wholeColumn) {
            editor.insertColumn(this, selection.column);
        }
    }

    @Override
    public boolean onPrepareMenu() {
        boolean b = false;
        actionMenu.clearItems();
        if (canPerformMenuItem(R.id.o2__menu_paste) && isEditable()) {
            MenuItem2 item = new MenuItem2(R.id.o2__menu_paste,
                    getContext().getString(R.string.o2__menu_paste));
            actionMenu.addItem(item);
            b = true;
        }
        if (canPerformMenuItem(R.id.o2__menu_cut) && isEditable()) {
            MenuItem2 item = new MenuItem2(R.id.o2__menu_cut,
                    getContext().getString(R.string.o2__menu_cut));
            actionMenu.addItem(item);
            b = true;
        }
        if (canPerformMenuItem(R.id.o2__menu_copy)) {
            MenuItem2 item = new MenuItem2(R.id.o2__menu_copy,
                    getContext().getString(R.string.o2__menu_copy));
            actionMenu.addItem(item);
            b = true;
        }
        if (canPerformMenuItem(R.id.o2__menu_delete) && isEditable()) {
            MenuItem2 item = new MenuItem2(R.id.o2__menu_delete,
                    getContext().getString(R.string.o2__menu_delete));
            actionMenu.addItem(item);
            b = true;
        }
        if (canPerformMenuItem(R.id.o2__menu_insert) && isEditable()) {
            MenuItem2 item = new MenuItem2(R.id.o2__menu_insert,
                    getContext().getString(R.string.o2__menu_insert));
            actionMenu.addItem(item);
            b = true;
        }
        return b;
    }

    /**
     * Lays the view out 23 units left of and above the given rectangle to make room for the header
     * strips, plus one pixel on the right and bottom. The stored bounds are then converted to
     * local coordinates. Example: with pixelsPerUnit 2 and a rect left of 100, the view's left is
     * 54 and bounds.left becomes 46.
     */
    public void setBounds(CopyableRect rect) {
        float leftValue = rect.left - pixelsPerUnit * 23.0f;
        float topValue = rect.top - pixelsPerUnit * 23.0f;
        float rightValue = rect.right + pixelsPerUnit * 0.0f + 1.0f;
        float bottomValue = rect.bottom + pixelsPerUnit * 0.0f + 1.0f;

        this.layout((int) leftValue, (int) topValue, (int) rightValue, (int) bottomValue);
        bounds.set(rect);
        bounds.offset(-leftValue, -topValue);
    }

    /**
     * Local x of a column's left edge: the grid's left plus the widths of the preceding columns.
     * The index is clamped to the model's getDayCount, so an index past the end gives the right
     * edge of the last column.
     */
    float columnLeft(int columnIndex) {
        CopyableRect rect = getBounds();
        float result = rect.left;
        int maxIdx = Math.min(columnIndex, document.model.getDayCount());
        for (int i = 0; i < maxIdx; i++) {
            result += editor.columnWidth(document,i);
        }
        return result;
    }

    /**
     * Local y of a row's top edge: the grid's top plus the line heights of the preceding rows,
     * with the index clamped to the row count.
     */
    float rowTop(int index) {
        CopyableRect rect = getBounds();
        float result = rect.top;
        int maxIdx = Math.min(document.getCells().size(), index);
        for (int i = 0; i < maxIdx; i++) {
            LineBox line = document.getCells().get(i);
            result += editor.lineHeight(line);
        }
        return result;
    }

    /**
     * true copies the selected cells and false cuts them; either way the view is redrawn.
     */
    void toggleSelectionMode(boolean aBoolean) {
        if (aBoolean) {
            editor.copyCells();
        } else {
            editor.cutCells();
        }
        invalidate();
    }

    CopyableRect getBounds() {
        return bounds;
    }

    /**
     * True only in the top-left corner where both header strips meet; onTouchEvent treats a
     * release there as select-all.
     */
    boolean isAboveGrid(OffsetPoint point) {
        CopyableRect rect = getBounds();
        return point.x < rect.left && point.y < rect.top;
    }

    /**
     * When a selection exists, returns the live selection object itself, so changes made by
     * callers affect this view; otherwise returns a new empty selection.
     */
    Selection currentSelection() {
        Selection result = createSelection(0, 0, 0, 0, false, false);
        if (hasSelection) {
            result = selection;
        }
        return result;
    }

    /**
     * Maps a local point to a selection. Left of the grid selects the whole row under it, above
     * the grid the whole column, and inside the grid the single cell, but only if the model has a
     * cell there. A point that hits no row or column gives the empty selection. The model lookup
     * adds document.index, so row is relative to this block's first row.
     */
    Selection selectionAt(OffsetPoint pivotPoint) {
        Selection result = createSelection(0, 0, 0, 0, false, false);
        CopyableRect rect = getBounds();
        if (pivotPoint.x < rect.left) {
            int row = rowAt(pivotPoint.y);
            if (row != Integer.MAX_VALUE) {
                result = createSelection(row, 0, 1, 1, true, false);
            }
        } else if (pivotPoint.y < rect.top) {
            int col = columnAt((int) pivotPoint.x);
            if (col != Integer.MAX_VALUE) {
                result = createSelection(0, col, 1, 1, false, true);
            }
        } else {
            int row = rowAt(pivotPoint.y);
            if (row != Integer.MAX_VALUE) {
                int col = columnAt((int) pivotPoint.x);
                if (col != Integer.MAX_VALUE) {
                    if (document.model.findCell(document.index + row, col) != null) {
                        result = createSelection(row, col, 1, 1, false, false);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Accumulates line heights until the running total passes the point's offset from the grid
     * top. Example: heights 20 and 30 with an offset of 25 give row 1. An offset at or past the
     * total returns Integer.MAX_VALUE as a no-hit marker.
     */
    int rowAt(float pointY) {
        CopyableRect rect = getBounds();
        int result = 0;
        float top = rect.top;
        int rowCount = document.getCells().size();
        float offsetY = pointY - top;
        float sum = 0.0f;

        for (int i = 0; i < rowCount; i++) {
            LineBox line = document.getCells().get(i);
            sum += editor.lineHeight(line);
            if (sum > offsetY) {
                result = i;
                return result;
            }
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Same walk over columns, using editor.columnWidth for each of the model's getDayCount
     * columns; Integer.MAX_VALUE means the point is right of the last column.
     */
    int columnAt(float pointX) {
        CopyableRect rect = getBounds();
        int result = 0;
        float offsetX = pointX - rect.left;
        float sum = 0.0f;
        int count = document.model.getDayCount();
        for (int i = 0; i < count; i++) {
            sum += editor.columnWidth(document,i);
            if (sum > offsetX) {
                result = i;
                return result;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Measures along the row's own runs rather than the column widths, so the result follows that
     * row's layout; columnIndex is clamped to the row's run count.
     */
    float cellLeft(int columnIndex, int rowIndex) {
        CopyableRect rect = getBounds();
        float result = rect.left;
        LineBox line = document.getCells().get(rowIndex);
        int count = line.getRuns().size();
        int maxIndex = Math.min(count, columnIndex);

        for (int i = 0; i < maxIndex; i++) {
            FrameHolder holder = line.getRuns().get(i);
            result += editor.frameWidth(holder);
        }

        return result;
    }

    boolean isColumnSelected() {
        return hasSelection && selection.wholeColumn;
    }

    boolean isRowSelected() {
        return hasSelection && selection.wholeRow;
    }

    int countRows() {
        return document.getCells().size();
    }

    boolean isSingleCell() {
        return hasSelection && selection.columnCount == 1 && selection.rowCount == 1;
    }

    /**
     * Starts with no selection shown, the menu disarmed and dragging off. The gesture detector
     * claims only double taps; every other event falls through to the switch in onTouchEvent.
     */
    public GridView2(Context context) {
        super(context);
        bounds = new CopyableRect();
        suppressMenu = false;
        menuArmed = false;
        handler = new Handler();
        setBackgroundColor(Color.argb(60, 255, 255, 255));
        // A 1 by 1 placeholder at the origin, kept hidden because hasSelection is false.
        selection = createSelection(0, 0, 1, 1, false, false);
        hasSelection = false;
        canDrag = false;
        dragInProgress = false;
        GraphicsUtils.enableSoftwareLayer(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent event) {
                onDoubleTapAt(event);
                return true;
            }
        });
        actionMenu = new BubbleMenu(context, this);
        suppressMenu = false;
    }

    /**
     * Fills the rectangle with a fixed translucent grey.
     */
    void drawHighlight(Canvas canvas, ExtRectF rect, boolean copy, boolean forSelection) {
        Paint paint = GraphicsUtils.getSolidPaint(Color.argb(128, 128, 128, 135));
        canvas.drawRect(rect, paint);

    }

    /**
     * Header strip across the top: filled, then outlined with a non-antialiased translucent grey
     * stroke.
     */
    void drawColumnHeader(Canvas canvas) {
        ExtRectF rect = columnHeaderBounds();
        drawHighlight(canvas, rect, false, false);
        Paint paint = GraphicsUtils.getBitmapPaint();
        paint.setAntiAlias(false);
        paint.setColor(Color.argb(128, 80, 80, 80));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
    }

    void drawRowHeader(Canvas canvas) {
        ExtRectF rect = rowHeaderBounds();
        drawHighlight(canvas, rect, false, false);
        Paint paint = GraphicsUtils.getBitmapPaint();
        paint.setAntiAlias(false);
        paint.setColor(Color.argb(128, 80, 80, 80));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
    }

    /**
     * Draws a three-ring knob in the square where the row header strip and the column header strip
     * overlap. Each ring is inset from the previous one by multiples of a twentieth of the
     * square's width. Example: a 40-pixel square gives a 2-pixel stroke and then insets of 2, 4
     * and 6 pixels per side.
     */
    void drawSelectionHandles(Canvas canvas) {
        ExtRectF rect = rowHeaderBounds();
        ExtRectF rect1 = columnHeaderBounds();
        ExtRectF rect2 = ExtRectF.createRect(rect.left, rect1.top, rect.width(), rect1.height());
        float myFloat = rect2.width() / 20.0f;
        int color = Color.argb(255, 80, 80, 80);
        Paint paint = GraphicsUtils.getStrokePaint(color, myFloat);
        rect2.inset(myFloat, myFloat);
        canvas.drawOval(rect2, paint);
        Paint paint2 = GraphicsUtils.getAntiAliasPaint(color);
        rect2.inset(myFloat * 2.0f, myFloat * 2.0f);
        canvas.drawOval(rect2, paint2);
        Paint paint3 = GraphicsUtils.getAntiAliasPaint(Color.argb(255, 200, 200, 200));
        rect2.inset(myFloat * 3.0f, myFloat * 3.0f);
        canvas.drawOval(rect2, paint3);
    }

    /**
     * Fills and outlines the selection's bounds. For a whole column or row it then draws a
     * highlighted tab along the header edge, clipped to a rounded rectangle. When dragging is
     * enabled, two parallel grip lines are drawn near the tab's far edge. save and restore undo
     * the clip so later drawing is not confined.
     */
    void drawSelection(Canvas canvas) {
        if (!isEmptySelection(selection)) {
            ExtRectF rect = cellBounds(selection);
            canvas.save();
            canvas.drawRect(rect, GraphicsUtils.getSolidPaint(Color.argb(40, 0, 0, 80)));
            canvas.drawRect(rect, GraphicsUtils.getStrokePaint(Color.argb(255, 100, 100, 160), 0.0f));
            float myFloat = 0.0f;
            float myFloat2 = 0.0f;
            float myFloat3 = 0.0f;
            if (selection.wholeColumn) {
                ExtRectF rect2 = ExtRectF.createRect(rect.left, rect.top, rect.width(), 17.0f * pixelsPerUnit);
                Path path = new Path();
                path.addRoundRect(rect2, 3.0f, 3.0f, Path.Direction.CCW);
                // Clips add up: if both flags were set, the row tab below would be intersected
                // with this clip.
                canvas.clipPath(path);
                drawHighlight(canvas, rect2, true, true);
                if (canDrag) {
                    myFloat = rect2.left + rect2.width();
                    myFloat2 = rect2.top;
                    myFloat3 = rect2.top + rect2.height();
                    // The grip lines are added to the same path that holds the rounded rectangle,
                    // so drawPath strokes the tab outline as well.
                    path.moveTo(myFloat - 5.0f, myFloat2 + 5.0f);
                    path.lineTo(myFloat - 5.0f, myFloat3 - 5.0f);
                    path.moveTo(myFloat - 8.0f, myFloat2 + 5.0f);
                    path.lineTo(myFloat - 8.0f, myFloat3 - 5.0f);
                    canvas.drawPath(path, GraphicsUtils.getStrokePaint(Color.argb(255, 25, 25, 75), 0.0f));
                }
            }

            if (selection.wholeRow) {
                ExtRectF rect3 = ExtRectF.createRect(rect.left + 1.0f, rect.top, 17.0f * pixelsPerUnit, rect.height());
                Path path2 = new Path();
                path2.addRoundRect(rect3, 3.0f, 3.0f, Path.Direction.CCW);
                canvas.clipPath(path2);
                drawHighlight(canvas, rect3, false, true);
                if (canDrag) {

                    myFloat = rect3.left;
                    myFloat2 = rect3.left + rect3.width();
                    myFloat3 = rect3.top;
                    float myFloat4 = rect3.top + rect3.height();
                    // Grip lines run horizontally 5 and 8 pixels above the tab's bottom, inset 5
                    // pixels from each side.
                    path2.moveTo(myFloat + 5.0f, myFloat4 - 5.0f);
                    path2.lineTo(myFloat2 - 5.0f, myFloat4 - 5.0f);
                    path2.moveTo(myFloat + 5.0f, myFloat4 - 8.0f);
                    path2.lineTo(myFloat2 - 5.0f, myFloat4 - 8.0f);
                    canvas.drawPath(path2, GraphicsUtils.getStrokePaint(Color.argb(255, 25, 25, 75), 0.0f));
                }
            }
            canvas.restore();
        }
    }

    /**
     * Strip from y 0 to 17 units across the grid's width; since setBounds leaves a 23-unit margin,
     * a gap of about 6 units separates it from the grid top.
     */
    ExtRectF columnHeaderBounds() {
        CopyableRect rect = getBounds();
        return ExtRectF.createRect(rect.left, 0.0f, rect.width(), 17.0f * pixelsPerUnit);
    }

    ExtRectF rowHeaderBounds() {
        CopyableRect rw = getBounds();
        return ExtRectF.createRect(0.0f, rw.top, 17.0f * pixelsPerUnit, rw.height());
    }


    /**
     * For a whole row, spans from the row header's left edge to the grid's right edge, starting
     * below the scaled widths of the preceding rows. For a whole column, spans from the header top
     * to the grid bottom, with x summed from the model's day fractions converted from inches to
     * points and scaled. For a single cell, uses the model cell's frame bounds relative to the
     * block's first cell, converted through the editor and shifted into the grid; a missing cell
     * gives a zero rectangle.
     */
    ExtRectF cellBounds(Selection sel) {
        float myFloat = 0.0f;
        float myFloat2 = 0.0f;
        float x = 0.0f;
        float y = 0.0f;
        if (sel.wholeRow) {
            myFloat = rowHeaderBounds().left;
            x = getBounds().right;
            myFloat2 = getBounds().top;


            for (int i = 0; i < sel.row; i++) {
                LineBox cell = document.getCells().get(i);
                myFloat2 += editor.scaleOf(cell.width);
            }
            LineBox cellLast = document.getCells().get(sel.row);
            y = myFloat2 + (editor.scaleOf(cellLast.width));
            return ExtRectF.createRect(myFloat, myFloat2, x - myFloat,
                    y - myFloat2);
        } else if (sel.wholeColumn) {
            myFloat2 = columnHeaderBounds().top;
            y = getBounds().bottom;
            myFloat = getBounds().left;

            for (int i = 0; i < sel.column; i++) {
                myFloat += editor.scaleOf(GraphicsUtils.inchesToPointsF((float) document.model.getDayFraction(i)));
            }
            x = myFloat + editor.scaleOf(GraphicsUtils.inchesToPointsF((float) document.model.getDayFraction(sel.column)));
            return ExtRectF.createRect(myFloat, myFloat2, x - myFloat,
                    y - myFloat2);
        } else {
            ExtRectF rect = ExtRectF.createRect(0.0f, 0.0f, 0.0f, 0.0f);
            CellRecord3 cr = document.model.findCell(sel.row + document.index,
                    sel.column);
            // The block's first cell (row document.index, column 0) is the origin that the cell
            // frame is measured from.
            CellRecord3 br = document.model.findCell(document.index, 0);
            if (cr != null) {
                FrameHolder tableCellRow = document.edgeMap.get(cr);
                FrameHolder tableRow = document.edgeMap.get(br);
                BoundedRect bounds = tableCellRow.bounds.copy3();
                bounds.offset(-tableRow.bounds.left, -tableRow.bounds.top);
                rect = editor.boundsToRect(bounds);
                rect.offset(getBounds().left, getBounds().top);
            }
            return rect;
        }
    }

    /**
     * Ignores the whole-row and whole-column flags; only an origin with zero counts is empty, so a
     * whole-row selection of row 0, with counts of 1, is not.
     */
    static boolean isEmptySelection(Selection sel) {
        return sel.row == 0 && sel.column == 0 && sel.rowCount == 0 && sel.columnCount == 0;
    }

    /**
     * Compares position and counts only, so a whole-row selection and a single-cell selection at
     * the same origin with the same counts compare equal.
     */
    static boolean isSameSelection(Selection sel, Selection sel2) {
        return sel.row == sel2.row && sel.column == sel2.column
                && sel.rowCount == sel2.rowCount
                && sel.columnCount == sel2.columnCount;
    }

    @Override
    public void onMenuItemSelected(int itemId) {
        menuArmed = false;

        if (itemId == R.id.o2__menu_paste) {
            pasteSelection();
        } else if (itemId == R.id.o2__menu_cut) {
            toggleSelectionMode(false);
        } else if (itemId == R.id.o2__menu_copy) {
            toggleSelectionMode(true);
        } else if (itemId == R.id.o2__menu_delete) {
            deleteSelection();
        } else if (itemId == R.id.o2__menu_insert) {
            insertSelection();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRowHeader(canvas);
        drawColumnHeader(canvas);
        drawSelectionHandles(canvas);
        if (hasSelection) {
            drawSelection(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean a = gestureDetector.onTouchEvent(event);
        if (a) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                BubblePosition position = BubblePosition.of(event.getX(), event.getY());
                this.touchPoint = position;
                // A drag starts only when the press lands on the current selection; the start size
                // and offset are recorded for move events to add to.
                if (canDrag) {
                    Selection selection = selectionAt(position.toOffsetPoint());
                    if (isSameSelection(this.selection, selection)) {
                        // Negative indices are clamped to 0 before the lookup.
                        LineBox lineBox = document.getCells().get(this.selection.row >= 0 ? this.selection.row : 0);
                        if (lineBox != null) {
                            dragStartSize = editor.lineHeight(lineBox);
                        } else {
                            dragStartSize = 0.0f;
                        }
                        dragStartOffset = editor.columnWidth(document,this.selection.column >= 0 ? this.selection.column : 0);
                        editor.beginDrag();
                        if (this.selection.wholeRow) {
                            ExtRectF rect = cellBounds(this.selection);
                            // Only the far 40% of the row's height, or of the column's width
                            // below, acts as the resize handle. Example: a row from 100 to 150
                            // arms the handle for presses below y 130.
                            if (position.y > rect.top + (0.6 * rect.height())) {
                                draggingRowHandle = true;
                            }
                        }
                        if (this.selection.wholeColumn) {
                            ExtRectF rect = cellBounds(this.selection);
                            if (position.x > rect.left + (0.6 * rect.width())) {
                                draggingColumnHandle = true;
                            }
                        }
                        this.dragInProgress = true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (canDrag && dragInProgress) {
                    BubblePosition point = BubblePosition.of(event.getX(), event.getY());
                    if (selection.wholeRow) {
                        if (draggingRowHandle) {
                            // The new height is the start height plus the vertical finger travel;
                            // the editor applies it and the view is refitted to the new content
                            // size.
                            float delta = (point.y - touchPoint.y) + dragStartSize;
                            editor.dragRow(delta, selection.row, this);
                            updateContentSize();
                        }
                    } else if (selection.wholeColumn) {
                        if (draggingColumnHandle) {
                            // Horizontal finger travel since ACTION_DOWN, added to the starting
                            // column width to get the target width.
                            float width = point.x - touchPoint.x;
                            float offset = dragStartOffset + width;
                            float myWidth = getBounds().width();
                            float minWidth = editor.getMinimumWidth();
                            int colCount = getColumnCount();
                            // The last column may only grow while the grid is narrower than the minimum width
                            if (myWidth < minWidth || width < 0.0f || selection.column < (colCount - 1)) {
                                editor.dragColumn(offset, selection.column, this);
                                updateContentSize();
                            }
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                BubblePosition pt = BubblePosition.of(event.getX(), event.getY());
                onTouchUp();
                // A release in the top-left corner hides the selection but resets it to cover
                // every row and column, then arms the menu.
                if (isAboveGrid(pt.toOffsetPoint())) {
                    hasSelection = false;
                    editor.onSelectionCleared(this);
                    selection.row = 0;
                    selection.rowCount = getRowCount();
                    selection.column = 0;
                    selection.columnCount = getColumnCount();
                    menuArmed = true;
                    scheduleMenu();
                    invalidate();
                } else {
                    // Otherwise the selection under the release point replaces the current one.
                    // The editor is notified only when it matches the previous selection, and an
                    // empty result disarms the menu.
                    Selection myFloat2 = selectionAt(pt.toOffsetPoint());
                    if (isSameSelection(selection, myFloat2)) {
                        editor.onSelectionChanged(this);
                    }
                    selection = myFloat2;
                    hasSelection = !isEmptySelection(selection);
                    menuArmed = !isEmptySelection(selection);
                    scheduleMenu();
                    invalidate();
                }
                // Drag state is reset after the selection update, so releasing a drag also
                // reselects under the finger.
                editor.finishGesture();
                if (dragInProgress) {
                    this.dragInProgress = false;
                    this.draggingColumnHandle = false;
                    this.draggingRowHandle = false;
                    editor.endDrag();
                }
                break;
            }
        }

        return true;
    }


    /**
     * Converts the local bounds back to parent coordinates by adding the view's own left and top,
     * sets the right and bottom edges from the content size, and runs setBounds again, which
     * applies the header margin again.
     */
    void updateContentSize() {
        ScreenSize size = getContentSize();
        CopyableRect rect = bounds.copy2();
        rect.offset(getLeft(), getTop());
        rect.right = rect.left + size.width;
        rect.bottom = rect.top + size.height;
        setBounds(rect);
        invalidate();
    }


    int getRowCount() {
        return document.getCells().size();
    }

    /**
     * Counts the runs of the first row, so it needs at least one row.
     */
    int getColumnCount() {
        LineBox cell = document.getCells().get(0);
        return cell.getRuns().size();
    }

    /**
     * Disarms the menu so that a pending show task dismisses instead of showing.
     */
    public void hideMenu() {
        menuArmed = false;
        if (actionMenu != null) {
            actionMenu.dismiss();
        }
    }

    /**
     * Within this class nothing sets suppressMenu back to false after construction, so the menu
     * stays off.
     */
    public void disableMenu() {
        suppressMenu = true;
        hideMenu();
    }

    /**
     * Stores the given value divided by 72; for example 144 gives 2, which makes the 17-unit
     * header strips 34 pixels.
     */
    public void setPixelsPerLogicalUnit_(float pixelsPerPoint) {
        pixelsPerUnit = (pixelsPerPoint / 72.0f);
    }
}
