package com.valroro.wordprocessor;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.ExtRectF;

/**
 * What a table grid (GridView2) asks of the editor of the table it is laid over: row heights and
 * column widths in view units, the cell clipboard, inserting rows and columns, and dragging a row's
 * height or a column's width. The grid reports its selection changes back through it.
 */
public interface TextEditor
{
	boolean canPaste();

	/** The height of a table row, in view units. */
	float lineHeight(LineBox row);

	/** The width of a cell of a row, in view units. */
	float frameWidth(FrameHolder cell);

	/** The width of a column of the table, in view units. */
	float columnWidth(Row table, int column);

	/** A length in points, in view units. */
	float scaleOf(float points);

	/** A rectangle in points, in view units. */
	ExtRectF boundsToRect(BoundedRect bounds);

	/** The narrowest the table may become while its last column is dragged. */
	float getMinimumWidth();

	void handleTap(BubblePosition point);

	void copyCells();

	void cutCells();

	void pasteCells();

	void deleteCells();

	void insertRow(GridView2 grid, int row);

	void insertColumn(GridView2 grid, int column);

	void beginDrag();

	/** Sets the height of row to height (view units) while its handle is dragged. */
	void dragRow(float height, int row, GridView2 grid);

	/** Moves the right edge of column to offset (view units) while its handle is dragged. */
	void dragColumn(float offset, int column, GridView2 grid);

	void endDrag();

	void finishGesture();

	void onSelectionChanged(GridView2 grid);

	void onSelectionCleared(GridView2 grid);
}
