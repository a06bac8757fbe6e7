/*
 * Lays out a table (a Schedule) inside a rectangle measured in points. layoutRows starts at a
 * resume row and measures every cell once with layoutCell. From those measurements it picks each
 * row's height and the last row that fits, then lays the cells out again with those heights and
 * their vertical alignment. Cell x offsets and widths come from per-column values in inches
 * converted to points, and insetByMargins shrinks each cell frame by the sheet's margins. Progress
 * travels in SelectionPair objects: insertion gives the starting point, and overflow receives
 * either the position after the table or a row level plus per-cell states to continue from.
 */
package com.valroro.wordprocessor;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.BoundsRect;
import com.valroro.iphone.RectRef;
import com.valroro.datetime.Constants;
import com.valroro.o2.formula.TextCursor;
import com.valroro.o2.formula.TableWriter;
import com.valroro.o2.formula.Schedule;
import com.valroro.o2.formula.CellRecord3;
import com.valroro.o2.formula.PageMargins;
import com.valroro.o2.formula.TableRow2;

import java.util.HashMap;

public class FrameLayout2
{
	/**
	 * Adds the sheet's top and bottom margin for this cell's row and column, converted from inches
	 * to points; layoutRows adds this to a measured content height to get the row's extent.
	 */
	static float getCellPadding(CellRecord3 cell)
	{
		PageMargins insets = cell.getSheet().getPageMargins(cell.getRow(), cell.getOffset());
		float leftInset = (float) GraphicsUtils.inchesToPoints(insets.getTop());
		leftInset += (float) GraphicsUtils.inchesToPoints(insets.getBottom());
		return leftInset;
	}

	/**
	 * Returns the area unchanged unless the table root reports it is positioned. Otherwise it
	 * moves top and left to the page margin or to the page edge, as each relation asks, adds the
	 * offsets, and wraps the result in a new RectRef.
	 */
	static RectRef applyFramePosition(Schedule table, RectRef area, PageLayout pageLayout)
	{
		TableWriter writer = table.getRoot();
		if (writer == null || !writer.isPositioned())
		{
			return area;
		}
		BoundedRect source = area.getRect().copy3();
		switch (writer.getVerticalRelation())
		{
			case _dtp_vert_position_none:
				break;
			case _dtp_vert_position_margin:
				source.top = GraphicsUtils.inchesToPointsF(pageLayout.getTopMargin());
				break;
			case _dtp_vert_position_page:
				source.top = 0.0f;
				break;
			default:
				break;
		}
		switch (writer.getHorizontalRelation())
		{
			case _dtp_horz_position_none:
				break;
			case _dtp_horz_position_margin:
				source.left = GraphicsUtils.inchesToPointsF(pageLayout.getLeftMargin());
				break;
			case _dtp_horz_position_page:
				source.left = 0.0f;
				break;
			default:
				break;
		}
		// An offset is added only when its own relation is none; other relations keep the left set
		// above. Example: margin relation, 1 inch margin, 0.5 inch offset gives left = 72 + 36 =
		// 108 points.
		float xpos = GraphicsUtils.inchesToPointsF((float) writer.getHorizontalOffset());
		if (xpos != 0)
		{
			switch (writer.getHorizontalOffsetRelation())
			{
				case _dtp_horz_position_none:
					source.left += xpos;
					break;
				default:
					break;
			}
		}
		float ypos = GraphicsUtils.inchesToPointsF((float) writer.getVerticalOffset());
		if (ypos != 0)
		{
			switch (writer.getVerticalOffsetRelation())
			{
				case _dtp_vert_position_none:
					source.top += ypos;
					break;
				default:
					break;
			}
		}
		area = new RectRef(source);
		return area;
	}

	/**
	 * Each margin is converted from inches to points and subtracted from both sides; nothing
	 * clamps width or height, so they go negative when the margins exceed the area.
	 */
	static BoundedRect insetByMargins(BoundedRect area, CellRecord3 cell)
	{
		PageMargins insets = cell.getSheet().getPageMargins(cell.getRow(), cell.getOffset());
		float ix = GraphicsUtils.inchesToPointsF((float) insets.getLeft());
		float iy = GraphicsUtils.inchesToPointsF((float) insets.getTop());
		float ix1 = GraphicsUtils.inchesToPointsF((float) insets.getRight());
		float iy1 = GraphicsUtils.inchesToPointsF((float) insets.getBottom());
		BoundedRect result = BoundedRect.create(area.left + ix, area.top + iy, area.width() - ix - ix1, area.height() - iy
			- iy1);
		return result;
	}

	/**
	 * When resuming a split table, returns the state stored for this cell in
	 * insertion.secondary.runs; otherwise starts a new pair at the cell's start offset within the
	 * primary cursor's root.
	 */
	private static SelectionPair getOrCreateState(CellRecord3 cell, SelectionPair insertion)
	{
		SelectionPair result;
		if (insertion.secondary != null)
		{
			result = insertion.secondary.runs.get(cell);
		} else
		{
			TextCursor origin = insertion.primary.getRootNode().createRange();
			origin.moveBy(cell.getStart());
			result = new SelectionPair(origin);
		}
		return result;
	}

	/**
	 * Converts the area from points to inches, builds a BoundsRect, and converts it back to points
	 * for the new line's bounds; the line starts unexpanded and runbox is not read.
	 */
	static LayoutLine newFrameRegion(PageLayout pl, FrameHolder runbox, BoundedRect area)
	{
		float width = GraphicsUtils.pointsToInchesF(area.width());
		float height = GraphicsUtils.pointsToInchesF(area.height());
		float left = GraphicsUtils.pointsToInchesF(area.left);
		float top = GraphicsUtils.pointsToInchesF(area.top);
		BoundsRect region = BoundsRect.create(left, top, width, height);
		LayoutLine line = new LayoutLine(pl);
		line.bounds = GraphicsUtils.toPointRect(region);
		line.expanded = false;
		return line;
	}

	/**
	 * Records the new line as the holder's owner, so the cell's content laid out into that line
	 * belongs to this frame.
	 */
	static LayoutLine assignFrame(FrameHolder runbox, BoundedRect area, PageLayout pl)
	{
		LayoutLine parent = newFrameRegion(pl, runbox, area);
		runbox.owner = parent;
		return parent;
	}

	/**
	 * Returns true when all remaining rows fit; on false, overflow holds the row level to resume
	 * from. Rows start at insertion.secondary.level when resuming, else 0. column.endMark ends at
	 * the final cursor position.
	 */
	static boolean layoutRows(LayoutLine column, RectRef area, SelectionPair insertion, Schedule table, int direction,
		DocumentLayoutManager state, PageLayout pageLayout, SelectionPair overflow)
	{
		SelectionPair zerobase;
		final int origin = direction;
		TextCursor current = insertion.getPrimaryPosition().copy();
		int startOffset = current.getOffset();
		int row = 0;
		if (insertion.secondary != null)
		{
			row = insertion.secondary.level;
		}
		Row selectedRow = new Row(column, table, row);
		selectedRow.setInset(area.getRect().width());
		column.addElement(selectedRow);
		if (overflow != null)
		{
			// The second pass has layoutCell store each cell's result in this new range's runs.
			overflow.secondary = new TextRange();
		}
		area = applyFramePosition(table, area, pageLayout);
		float top = area.getRect().top;
		float left = area.getRect().left;
		float bottom = area.getRect().bottom;
		RectRef inner = area;
		int rowCount = table.getRowCount();
		int colCount = table.getDayCount();
		float[] rowHeights = new float[rowCount];
		float[] rowCeils = new float[rowCount];
		// rowPairRef and zerobase are one pair carrying a merge of insertion; the second pass
		// reads cell states from it.
		SelectionPair rowPairRef = zerobase = new SelectionPair();
		zerobase.merge(insertion);
		HashMap<CellRecord3, Float> cellHeights = new HashMap<CellRecord3, Float>();
		boolean insufficientSpace = false;
		boolean lastLineEmpty = false;
		TableRow2 header = null;
		int lastRow = rowCount - 1;
		// First pass: measure the rows and find the last one that fits on the page.
		float rowTop = top;
		for (int i = row; i <= lastRow; i++)
		{
			header = table.getRowAt(i);
			lastLineEmpty = true;
			for (int j = 0; j < colCount; j++)
			{
				CellRecord3 cell = table.findCell(i, j);
				// Skips columns where the found cell's offset differs from j, so each cell is
				// handled only at its own column.
				if (cell == null || cell.getOffset() != j)
				{
					continue;
				}
				// A cell is measured on its own start row, or on the resume row even when it began
				// earlier, so a cell spanning rows continues after a page break.
				if (cell.getRow() == i || i == row)
				{
					// The measuring frame runs from rowTop down to the area bottom, so the cell
					// may use all remaining height.
					BoundedRect mark = BoundedRect.create(getCellWidth(cell) + left, rowTop, getCellHeight(cell), bottom - rowTop);
					FrameHolder frame = new FrameHolder(cell, mark);
					RectRef cellArea = new RectRef(insetByMargins(mark, cell));
					SelectionPair cellState = getOrCreateState(cell, insertion);
					int endRow = cell.getRow() + cell.getSpanCount() - 1;
					// Measuring passes no overflow, so nothing is recorded. If the cell does not
					// fit, the table ends at its last spanned row unless that row is
					// keep-together.
					if (!layoutCell(frame, cellArea, cellState, origin, state, pageLayout, null))
					{
						TableRow2 endRecord = table.getRowAt(endRow);
						if (!endRecord.isKeepTogether())
						{
							insufficientSpace = true;
							lastRow = Math.min(lastRow, endRow);
						}
					}
					if (cellArea.getRect().height() != 0)
					{
						cellHeights.put(cell, cellArea.getRect().height());
						lastLineEmpty = false;
					}
					// The spanned block's bottom is kept on its last row. Example: rowTop 100,
					// content 40, margins 10 makes rowCeils[endRow] at least 150.
					float rowHeight = cellArea.getRect().height() + getCellPadding(cell);
					rowCeils[endRow] = Math.max(rowCeils[endRow], rowHeight + rowTop);
				}
			}
			// A repeat-header row starts from its preferred width in points. A row that is not
			// keep-together grows to its ceiling, capped at the space left. A keep-together row
			// without repeat header keeps height 0.
			if (header.isRepeatHeader())
			{
				rowHeights[i] = GraphicsUtils.inchesToPointsF((float) header.getPreferredWidth());
			}
			if (!header.isKeepTogether())
			{
				rowHeights[i] = Math.max(rowHeights[i], rowCeils[i] - rowTop);
				rowHeights[i] = Math.min(rowHeights[i], bottom - rowTop);
			}
			rowTop += rowHeights[i];
			// The first row whose bottom passes the area bottom sets lastRow to the next index;
			// the decrement below then removes it. Example: overflow at row 2 gives 3, then 2.
			if (!insufficientSpace && rowTop > bottom && i < lastRow)
			{
				lastRow = i + 1;
				insufficientSpace = true;
				lastLineEmpty = true;
				break;
			}
		}
		// An empty last line during a shortage means the final row got no content, so it is left
		// for the next page.
		if (lastLineEmpty && insufficientSpace)
		{
			lastRow--;
		}
		// Second pass: lay out the cells with the final row heights.
		for (int i = row; i <= lastRow; i++)
		{
			TableRow2 record = table.getRowAt(i);
			LineBox currentRun = selectedRow.addCell(record);
			// The run's width field holds the row height chosen in the first pass.
			currentRun.width = rowHeights[i];
			for (int j = 0; j < colCount; j++)
			{
				CellRecord3 cell = table.findCell(i, j);
				if (cell == null || cell.getOffset() != j)
				{
					continue;
				}
				if (cell.getRow() != i && i != row)
				{
					continue;
				}
				float cellLeft = left + getCellWidth(cell);
				float cellWidth = getCellHeight(cell);
				int endRow = cell.getRow() + cell.getSpanCount() - 1;
				float rowHeight = 0.0f;
				// A spanning cell's frame height is the sum of its spanned rows' heights, plus one
				// point.
				for (int k = i; k <= endRow; k++)
				{
					rowHeight += rowHeights[k];
				}
				BoundedRect mark = BoundedRect.create(cellLeft, top, cellWidth, 1 + rowHeight);
				FrameHolder frame = currentRun.addRunWithFrame(cell, mark);
				selectedRow.edgeMap.put(cell, frame);
				RectRef cellArea = new RectRef(insetByMargins(mark, cell));
				float yoffset = 0.0f;
				Float drawnHeight = cellHeights.get(cell);
				// Bottom alignment shifts the area down by all the free space and center by half
				// of it. Example: area 60, content 20 gives 40 or 20. Cells without a recorded
				// height stay at the top.
				if (drawnHeight != null && drawnHeight < cellArea.getRect().height())
				{
					switch (cell.getVerticalAlign())
					{
						case _dvat_bottom:
							yoffset = cellArea.getRect().height() - drawnHeight;
							break;
						case _dvat_center:
							yoffset = (cellArea.getRect().height() - drawnHeight) / 2.0f;
							break;
						default:
							yoffset = 0.0f;
							break;
					}
				}
				cellArea.getRect().top += yoffset;
				cellArea.getRect().bottom += yoffset;
				SelectionPair cellState = getOrCreateState(cell, rowPairRef);
				layoutCell(frame, cellArea, cellState, origin, state, pageLayout, overflow);
			}
			top += rowHeights[i];
			current.copyFrom(insertion.getPrimaryPosition());
		}
		// Trims inner to start below the laid-out rows while keeping its bottom, so the caller
		// sees the remaining space.
		BoundedRect mark = BoundedRect.create(inner.getRect().left, top, inner.getRect().width(), inner.getRect().height()
				+ inner.getRect().top - top);
		inner.setRect(mark);
		// When everything fits, insertion moves to the current cursor and overflow points just
		// past the table, at its start plus its length.
		if (!insufficientSpace)
		{
			insertion.release();
			insertion.primary = current.copy();
			insertion.secondary = null;
			overflow.secondary = null;
			overflow.primary = current.getRootNode().createRange();
			overflow.primary.moveBy(table.getStart());
			overflow.primary.moveBy(table.getLength());
		} else
		{
			// On a split, overflow records the resume row and the table. When the last row got no
			// content, it also records new per-cell states for the next row, so those cells start
			// from their beginning.
			overflow.secondary.level = lastRow + (lastLineEmpty ? 1 : 0);
			overflow.secondary.startPosition = table;
			overflow.primary = null;
			if (lastLineEmpty)
			{
				header = table.getRowAt(lastRow + 1);
				int cellCount = header.getCellCount();
				for (int i = 0; i < cellCount; i++)
				{
					CellRecord3 cell = (CellRecord3) header.getChild(i);
					SelectionPair cellState = new SelectionPair(cell.createRange());
					overflow.secondary.runs.put(cell, cellState);
				}
			}
		}
		TextCursor overflowPos = overflow.getSecondaryPosition();
		if (overflowPos != null)
		{
			current.copyFrom(overflowPos);
		}
		// Row length is the cursor distance covered, ending at the overflow's secondary position
		// when one exists.
		selectedRow.setLength(current.getOffset() - startOffset);
		if (column.endMark == null)
		{
			column.endMark = current.copy();
		} else
		{
			column.endMark.copyFrom(current);
		}
		return !insufficientSpace;
	}

	/**
	 * Lays a cell's text into a new frame line, starting from insertion or from the cell start
	 * when isNull reports it. The result is recorded in overflow when one is given, and area is
	 * replaced by the line's bounds so callers read the laid-out height. Returns true when the
	 * result reaches the cell end.
	 */
	static boolean layoutCell(FrameHolder runbox, RectRef area, SelectionPair insertion, int direction,
		DocumentLayoutManager state, PageLayout pageLayout, SelectionPair overflow)
	{
		CellRecord3 cell = runbox.key;
		LayoutLine parent = assignFrame(runbox, area.getRect(), pageLayout);
		TextCursor current = cell.createRange();
		TextCursor stop = current.copyWithFlag(cell.getLength(), Constants.TriState._invalid_bool);
		SelectionPair result = new SelectionPair();
		SelectionPair start;
		if (GraphicsUtils.isNull(insertion))
		{
			start = new SelectionPair(current);
		} else
		{
			start = insertion;
		}
		LayoutUtils.layoutTableRows(parent, direction, start, stop, state, pageLayout, result, null);
		// An empty result falls back to the start state, so a cell that placed nothing resumes
		// where it began.
		if (result.isEmpty())
		{
			result.merge(start);
		}
		boolean mark;
		mark = result.primary != null && result.primary.distanceTo(stop) == 0;
		if (overflow != null)
		{
			overflow.secondary.runs.put(cell, result);
		}
		area.setRect(parent.bounds);
		return mark;
	}

	/**
	 * Converts the cell's width fraction from inches to points; layoutRows uses it as the frame
	 * width.
	 */
	static float getCellHeight(CellRecord3 cell)
	{
		float result = GraphicsUtils.inchesToPointsF((float) cell.getWidthFraction());
		return result;
	}

	/**
	 * Sums the values of all columns left of the cell and converts to points. Example: 1 and 1.5
	 * inches before column 2 give 180.
	 */
	static float getCellWidth(CellRecord3 cell)
	{
		Schedule table = cell.getSheet();
		double sum = 0.0;
		int right = cell.getOffset();
		for (int i = 0; i < right; i++)
		{
			sum += table.getDayFraction(i);
		}
		float xoffset = GraphicsUtils.inchesToPointsF((float) sum);
		return xoffset;
	}
}
