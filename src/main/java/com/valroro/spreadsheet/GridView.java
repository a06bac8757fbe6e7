package com.valroro.spreadsheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.valroro.iphone.FullScrollView;
import com.valroro.o2.formula.ValueTypes;

/**
 * The cell grid of the spreadsheet editor: the content of the worksheet scroll view. It lays the
 * sheet out from the controller's row heights and column widths (points, scaled by the pixels per
 * logical unit, an inch), draws the visible cells, the row and column headers pinned to the
 * viewport, the selection and the formula's reference range, and reports touched regions to the
 * SpreadsheetView.
 */
public class GridView extends View {
    public RangeEditor controller;
    public SpreadsheetView spreadsheetView;
    /** The range the formula bar is picking; drawn only while referenceRangeVisible. */
    public Selection referenceRange;
    public boolean referenceRangeVisible;

    private SpreadsheetView worksheetViewController;
    private Selection selectedRegion = Selection.of(0, 0, 1, 1, false, false);
    private float pixelsPerLogicalUnit = 86.4f;
    private int rowCount;
    private int columnCount;
    private int headerRowHeight;
    private int headerColumnWidth;
    private int fullScrollX;
    private int fullScrollY;
    private int viewportWidth;
    private int viewportHeight;
    private int keyboardHeight;
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headerPaint = new Paint();
    private final Paint selectionPaint = new Paint();

    public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPixelsPerLogicalUnit_(float pixelsPerUnit) {
        pixelsPerLogicalUnit = pixelsPerUnit;
        setupMetrics();
        requestLayout();
    }

    public float getPixelsPerLogicalUnit_() {
        return pixelsPerLogicalUnit;
    }

    /** Header sizes and text follow the scale: headers are a quarter inch high and half an inch wide. */
    public void setupMetrics() {
        headerRowHeight = (int) (0.25f * pixelsPerLogicalUnit);
        headerColumnWidth = (int) (0.5f * pixelsPerLogicalUnit);
        textPaint.setTextSize(0.15f * pixelsPerLogicalUnit);
        textPaint.setColor(Color.BLACK);
        linePaint.setColor(Color.LTGRAY);
        headerPaint.setColor(0xFFEEEEEE);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setController(RangeEditor controller) {
        this.controller = controller;
        reload();
    }

    public void setWorksheetViewController(SpreadsheetView controller) {
        worksheetViewController = controller;
    }

    /** Takes the sheet's size again after a sheet switch or a structural change. */
    public void reload() {
        if (controller != null) {
            rowCount = controller.getMaxRows();
            columnCount = controller.getMaxColumns();
        }
        requestLayout();
        invalidate();
    }

    private int rowHeight(int row) {
        return (int) (controller.sheet.getRowHeight(row) * pixelsPerLogicalUnit / 72.0);
    }

    private int columnWidth(int col) {
        return (int) (controller.sheet.getColumnWidth(col) * pixelsPerLogicalUnit / 72.0);
    }

    /** Top of the row in the grid's content, below the header row. */
    public int getRowY(int row) {
        int y = headerRowHeight;
        for (int i = 0; controller != null && controller.sheet != null && i < row; i++) {
            y += rowHeight(i);
        }
        return y;
    }

    /** Left of the column in the grid's content, right of the header column. */
    public int getColumnX(int col) {
        int x = headerColumnWidth;
        for (int i = 0; controller != null && controller.sheet != null && i < col; i++) {
            x += columnWidth(i);
        }
        return x;
    }

    /** The row under a content y; the last row for a y past the end. */
    public int getRowAt(float y) {
        int top = headerRowHeight;
        int row = 0;
        while (row < rowCount - 1 && top + rowHeight(row) <= y) {
            top += rowHeight(row++);
        }
        return row;
    }

    public int getColumnAt(float x) {
        int left = headerColumnWidth;
        int col = 0;
        while (col < columnCount - 1 && left + columnWidth(col) <= x) {
            left += columnWidth(col++);
        }
        return col;
    }

    public int getHeaderRowHeight() {
        return headerRowHeight;
    }

    public int getHeaderColumnWidth() {
        return headerColumnWidth;
    }

    public int getFrozenRowCount() {
        return controller != null && controller.sheet != null ? controller.sheet.getFrozenRows() : 0;
    }

    public int getFrozenColumnCount() {
        return controller != null && controller.sheet != null ? controller.sheet.getFrozenColumns() : 0;
    }

    public int getFullScrollX() {
        return fullScrollX;
    }

    public int getFullScrollY() {
        return fullScrollY;
    }

    /** The part of the content the scroll view shows, less the keyboard. */
    public Rect getViewportRect() {
        return new Rect(fullScrollX, fullScrollY, fullScrollX + viewportWidth,
                fullScrollY + Math.max(0, viewportHeight - keyboardHeight));
    }

    public void setViewportSize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        invalidate();
    }

    public void setScrollOffset(float offset, boolean vertical) {
        if (vertical) {
            fullScrollY = (int) offset;
        } else {
            fullScrollX = (int) offset;
        }
        invalidate();
    }

    public void syncScroll(FullScrollView view) {
        fullScrollX = view.getScrollX();
        fullScrollY = view.getScrollY();
        invalidate();
    }

    /** Grows the grid when the controller offers more rows or columns than laid out. */
    public void updateAfterScroll() {
        if (controller != null
                && (controller.getMaxRows() != rowCount || controller.getMaxColumns() != columnCount)) {
            reload();
        }
    }

    public void onLayoutReady() {
        reload();
        scrollToSelection();
    }

    public void onKeyboardVisibilityChanged(boolean visible, int height) {
        keyboardHeight = visible ? height : 0;
        if (visible) {
            scrollToSelection();
        }
    }

    public Selection getSelectedRegion() {
        return selectedRegion;
    }

    public void setSelectedRegion(Selection region) {
        selectedRegion = region;
        invalidate();
    }

    public void selectRegion(Selection region) {
        setSelectedRegion(region);
    }

    public void selectCell(int row, int col) {
        setSelectedRegion(Selection.of(row, col, 1, 1, false, false));
    }

    /** Scrolls the least that brings the selected cell inside the viewport. */
    public void scrollToSelection() {
        if (!(getParent() instanceof FullScrollView) || selectedRegion == null) {
            return;
        }
        Rect viewport = getViewportRect();
        int left = getColumnX(selectedRegion.col) - headerColumnWidth;
        int top = getRowY(selectedRegion.row) - headerRowHeight;
        int right = getColumnX(selectedRegion.col + 1);
        int bottom = getRowY(selectedRegion.row + 1);
        int x = left < viewport.left ? left : (right > viewport.right ? right - viewport.width() : viewport.left);
        int y = top < viewport.top ? top : (bottom > viewport.bottom ? bottom - viewport.height() : viewport.top);
        ((FullScrollView) getParent()).scrollTo(Math.max(0, x), Math.max(0, y));
    }

    public void refreshRegion(Selection region) {
        invalidate(getColumnX(region.col), getRowY(region.row), getColumnX(region.col + region.colExtent),
                getRowY(region.row + region.rowExtent));
    }

    public void showEditError(ValueTypes.ActionResult result) {
        Toast.makeText(getContext(), "The cell can't be changed (" + result + ").", Toast.LENGTH_SHORT).show();
    }

    /** Inserts the selected rows or columns when the sheet allows it; a plain range is left alone. */
    public void insertCells() {
        if (controller.applyRowColumnAction(selectedRegion, false) == ValueTypes.ActionResult._spreadsheet_action_allowed) {
            controller.applyRowColumnAction(selectedRegion, true);
            reload();
        }
    }

    /** Deletes the selected rows or columns (a plain range is cleared) when the sheet allows it. */
    public void deleteCells() {
        if (controller.clearContents(selectedRegion, false) == ValueTypes.ActionResult._spreadsheet_action_allowed) {
            controller.clearContents(selectedRegion, true);
            reload();
        }
    }

    /**
     * Sets each selected row that holds text to the height of one line of it, as onDraw sets it
     * (2 pixels above and below); rows without text keep their height. Heights go to the sheet in
     * points.
     */
    public void autofitRows() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        double height = (metrics.descent - metrics.ascent + 4) * 72.0 / pixelsPerLogicalUnit;
        for (int row = selectedRegion.row; row <= selectedRegion.getEndRow(); row++) {
            for (int col = 0; col < columnCount; col++) {
                if (controller.getDisplayText(col, row).length() > 0) {
                    controller.sheet.setRowHeight(row, height);
                    break;
                }
            }
        }
        reload();
    }

    /**
     * Sets each selected column that holds text to the width of its widest text, as onDraw sets
     * it (4 pixels on each side); columns without text keep their width. Widths go to the sheet
     * in points.
     */
    public void autofitColumns() {
        for (int col = selectedRegion.col; col <= selectedRegion.getEndCol(); col++) {
            float widest = 0;
            for (int row = 0; row < rowCount; row++) {
                String text = controller.getDisplayText(col, row);
                if (text.length() > 0) {
                    widest = Math.max(widest, textPaint.measureText(text));
                }
            }
            if (widest > 0) {
                controller.sheet.setColumnWidth(col, (widest + 8) * 72.0 / pixelsPerLogicalUnit);
            }
        }
        reload();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getColumnX(columnCount), getRowY(rowCount));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (controller == null || controller.sheet == null) {
            return;
        }
        Rect viewport = getViewportRect();
        int firstRow = getRowAt(viewport.top + headerRowHeight);
        int firstColumn = getColumnAt(viewport.left + headerColumnWidth);
        int lastRow = getRowAt(viewport.bottom);
        int lastColumn = getColumnAt(viewport.right);
        canvas.drawColor(Color.WHITE);

        // Cells, with their text clipped to the cell.
        for (int row = firstRow, y = getRowY(firstRow); row <= lastRow; y += rowHeight(row++)) {
            for (int col = firstColumn, x = getColumnX(firstColumn); col <= lastColumn; x += columnWidth(col++)) {
                canvas.drawLine(x, y, x, y + rowHeight(row), linePaint);
                canvas.drawLine(x, y, x + columnWidth(col), y, linePaint);
                // The sheet takes the column first (getCell2 looks the column up first).
                String text = controller.getDisplayText(col, row);
                if (text.length() > 0) {
                    canvas.save();
                    canvas.clipRect(x, y, x + columnWidth(col), y + rowHeight(row));
                    canvas.drawText(text, x + 4, y + rowHeight(row) - textPaint.descent() - 2, textPaint);
                    canvas.restore();
                }
            }
        }
        drawRange(canvas, selectedRegion, Color.rgb(33, 115, 70));
        if (referenceRangeVisible) {
            drawRange(canvas, referenceRange, Color.BLUE);
        }

        // Headers stay pinned to the top and left of the viewport.
        canvas.drawRect(viewport.left, viewport.top, viewport.right, viewport.top + headerRowHeight, headerPaint);
        for (int col = firstColumn, x = getColumnX(firstColumn); col <= lastColumn; x += columnWidth(col++)) {
            canvas.drawLine(x, viewport.top, x, viewport.top + headerRowHeight, linePaint);
            canvas.drawText(CellAddress.columnName(col), x + 4, viewport.top + headerRowHeight - textPaint.descent() - 2, textPaint);
        }
        canvas.drawRect(viewport.left, viewport.top, viewport.left + headerColumnWidth, viewport.bottom, headerPaint);
        for (int row = firstRow, y = getRowY(firstRow); row <= lastRow; y += rowHeight(row++)) {
            if (y >= viewport.top + headerRowHeight) {
                canvas.drawLine(viewport.left, y, viewport.left + headerColumnWidth, y, linePaint);
                canvas.drawText(CellAddress.rowName(row), viewport.left + 4, y + rowHeight(row) - textPaint.descent() - 2, textPaint);
            }
        }
    }

    private void drawRange(Canvas canvas, Selection range, int color) {
        if (range == null) {
            return;
        }
        selectionPaint.setColor(color);
        int left = range.rowSelected ? headerColumnWidth : getColumnX(range.col);
        int top = range.colSelected ? headerRowHeight : getRowY(range.row);
        int right = range.rowSelected ? getColumnX(columnCount) : getColumnX(range.col + range.colExtent);
        int bottom = range.colSelected ? getRowY(rowCount) : getRowY(range.row + range.rowExtent);
        canvas.drawRect(left, top, right, bottom, selectionPaint);
    }

    /** A tap selects the cell, or the whole row or column on a header, through the SpreadsheetView. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && spreadsheetView != null && controller != null) {
            boolean onRowHeader = event.getX() < fullScrollX + headerColumnWidth;
            boolean onColumnHeader = event.getY() < fullScrollY + headerRowHeight;
            int row = onColumnHeader ? 0 : getRowAt(event.getY());
            int col = onRowHeader ? 0 : getColumnAt(event.getX());
            spreadsheetView.onRegionSelected(Selection.of(row, col, onColumnHeader ? rowCount : 1,
                    onRowHeader ? columnCount : 1, onRowHeader && !onColumnHeader, onColumnHeader && !onRowHeader));
        }
        return true;
    }
}
