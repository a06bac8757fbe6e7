/*
 * Draws cell borders with one shared painter that is set up, drawn and reset for each cell. draw
 * paints a single rectangle from a CellBorders style. drawTable walks the rows of a Row and the
 * day columns of its Schedule, advancing x by each column's width and y by each row's height. For
 * each cell it resolves four side specs from the schedule and its neighbours, then configures the
 * inherited drawing state. Per-cell fields live on the instance, so reset after each cell keeps
 * one cell's sides from reaching the next.
 */
package com.valroro.wordprocessor.border;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.valroro.iphone.BoundedRect;
import com.valroro.o2.formula.CellBorders;
import com.valroro.o2.formula.CellRecord3;
import com.valroro.o2.formula.LayoutEnums;
import com.valroro.o2.formula.Schedule;
import com.valroro.wordprocessor.Row;

public final class TableBorderPainter extends AbstractBorderPainter
{
    private static BorderSpec defaultBorder = null;
    private static TableBorderPainter instance = null;

	private boolean bottomEdge;
	private boolean rightEdge;
	private CellBorders borderStyle;

	/**
	 * rowState true returns a single cached spec, built once on first use. False returns
	 * BorderSpec.getDefault().
	 */
	private static BorderSpec resolveBorder(boolean rowState) {
		BorderSpec border;
		if (rowState) {
			if (defaultBorder == null) {
				defaultBorder = new BorderSpec(LayoutEnums.BorderStyle._dbs_single, 0.25f, false, 0.0f, -7829368, false);
			}
			border = defaultBorder;
		} else {
			border = BorderSpec.getDefault();
		}
		return border;
	}

	public static void draw(Canvas canvas, Paint p, CellBorders bordersStyle, BoundedRect rect, float overhang) {
        // The same static instance serves every call, so reset must follow draw to clear the style
        // and sides.
        TableBorderPainter painter = getInstance();
        painter.setBorderStyle(bordersStyle);
        painter.configure(rect, overhang);
        painter.draw(canvas, p);
        painter.reset();
	}

	public static void drawTable(Canvas canvas, Paint p, Row row, boolean endOfPage, float overhang) {
        TableBorderPainter painter = getInstance();
		BorderSpec defaultBorder = resolveBorder(endOfPage);
		BorderSpec nullBorder = BorderSpec.getDefault();

		float y = row.getDefaultBounds().top;

		int firstRow = row.getIndex();
		Schedule s = row.getModel();
		int rowCount = row.getCellCount();

		int colCount = s.getDayCount();

		// r is the schedule row index: row-local ri offset by the Row's first index. Each row's
		// height comes from its cell's width field.
		for (int ri = 0; ri < rowCount; ++ri) {
			int r = ri + firstRow;
			float h = row.getCell(ri).width;

			float x = row.getDefaultBounds().left;

			for (int c = 0; c < colCount; ++c) {

				// Column width scales the day fraction by 72; a fraction of 0.5 gives 36.
				float w = (float)(72.0 * s.getDayFraction(c));

				CellRecord3 data = s.findCell(r, c);
				if (data != null) {
					// True when a column or row follows, and used only to decide whether to look
					// up the right or bottom neighbour.
					boolean rightEdge = c < (colCount - 1);
					boolean bottomEdge = ri < (rowCount - 1);

					CellRecord3 left = c > 0 ? s.findCell(r, c - 1) : null;
					CellRecord3 top = ri > 0 ? s.findCell(r - 1, c) : null;
					CellRecord3 right = rightEdge ? s.findCell(r, c + 1) : null;
					CellRecord3 bottom = bottomEdge ? s.findCell(r + 1, c) : null;

					// Left and top are blanked when the neighbour is the very same record object,
					// which happens when a record spans both positions.
					BorderSpec lb = left != data ? BorderSpec.resolveSpec(s.getLeftBorder(r, c), false, defaultBorder) : nullBorder;
					BorderSpec tb = top != data ? BorderSpec.resolveSpec(s.getTopBorder(r, c), false, defaultBorder) : nullBorder;
					// Right and bottom are drawn only where no neighbour record exists. Where one
					// exists, this side is left blank and that neighbour can draw the shared edge
					// as its own left or top.
					BorderSpec rb = right == null ? BorderSpec.resolveSpec(s.getRightBorder(r, c), false, defaultBorder) : nullBorder;
					BorderSpec bb = bottom == null ? BorderSpec.resolveSpec(s.getBottomBorder(r, c), false, defaultBorder) : nullBorder;

					// The edge flags later feed hasRightSide and hasBottomSide.
					painter.setSides(lb, tb, rb, bb, right == null, bottom == null);

					painter.configure(new BoundedRect(x, y, w, h), overhang);
					painter.draw(canvas, p);
					painter.reset();
				}

				// x advances even for empty cells, keeping columns aligned.
				x += w;
			}

			y += h;
		}
	}

	private	void setBorderStyle(CellBorders bordersStyle) {
		borderStyle = bordersStyle;
	}

	private void setSides(BorderSpec lb, BorderSpec tb, BorderSpec rb, BorderSpec bb, boolean rightEdge, boolean bottomEdge) {

		this.rightEdge = rightEdge;
		this.bottomEdge = bottomEdge;

		leftSide = lb;
		topSide = tb;
		rightSide = rb;
        bottomSide = bb;

		// Inner sides are cleared, so both alternate flags come from null sides.
		innerLeftSide = null;
		innerTopSide = null;

		// Each enable flag derives from the sides just assigned, so they must be set first.
		leftEnabled = hasSide(leftSide);
		topEnabled = hasSide(topSide);
		rightEnabled = hasSide(rightSide);
		bottomEnabled = hasSide(bottomSide);
		leftAltEnabled = hasSide(innerLeftSide);
		topAltEnabled = hasSide(innerTopSide);
		innerLeftEnabled = hasCorner(leftSide, topSide);
		innerRightEnabled = hasCorner(topSide, rightSide);
		innerBottomEnabled = hasCorner(rightSide, bottomSide);

		outerBottomEnabled = hasCorner(bottomSide, leftSide);
		outerRightEnabled = false;

		topCornerEnabled = false;
		leftCornerEnabled = false;
		bottomCornerEnabled = false;

		topPadding = 0;
		bottomPadding = 0;
		leftPadding = 0;
		rightPadding = 0;
	}

	private static TableBorderPainter getInstance() {
		if (instance == null) {
			instance = new TableBorderPainter();
		}

		return instance;
	}

	@Override
	protected void reset() {
		// Clears the inherited state, then this class's edge flags and style.
		super.reset();
		bottomEdge = false;
		rightEdge = false;
		borderStyle = null;
	}

	@Override
	protected float getOverhang() {
		return 0.0f;
	}

	@Override
	protected boolean hasBorderData() {
		// True if any of the four sides is set.
		return !(leftSide == null &&
			topSide == null &&
			rightSide == null &&
			bottomSide == null);
	}

	@Override
	protected boolean hasBottomSide() {
		return bottomEdge;
	}

	@Override
	protected boolean hasRightSide() {
		return rightEdge;
	}

	@Override
	protected CellBorders getBackground() {
		// Set only by draw; drawTable never sets it, so it is null on that path.
		return borderStyle;
	}

}
