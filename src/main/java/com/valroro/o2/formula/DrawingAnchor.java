/*
 * Places a drawing on a sheet through one of three anchor kinds, picked in the constructor from
 * the anchor object's runtime type: absolute uses a position and extent, one-cell a from marker
 * plus extent, two-cell a from and a to marker. Cell markers become coordinates through
 * columnPosition and rowPosition, which read the owning SheetModel, and the edge, size and
 * absolute-coordinate getters build on them. moveTo re-anchors by rewriting markers through
 * placeAt, which writes the marker element and refreshes the sheet.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;

public class DrawingAnchor extends ShapeLink {

	/** How the drawing is anchored to the cells. */
	public enum AnchorType {
		_cat_invalid,
		_cat_absolute,
		_cat_one_cell,
		_cat_two_cell
	}

	/**
	 * editBehavior is set only for two-cell anchors, from their editAs text; otherwise it stays
	 * _cat_invalid, which the offset getters treat like twoCell.
	 */
	public AnchorType anchorType = AnchorType._cat_invalid;
	public AnchorType editBehavior = AnchorType._cat_invalid;
	/**
	 * In a marker, width and height hold the column and row index, and offsetX and offsetY the
	 * offset inside that cell.
	 */
	public ShapeExtent fromMarker = null;
	public ShapeExtent toMarker = null;
	public Offset position = null;
	public Offset extent = null;

	public Offset getPosition() {
		return position;
	}

	public Offset getExtent() {
		return extent;
	}

	/**
	 * Sums the widths of all columns before col, each divided by 72.0, skipping columns the sheet
	 * reports as fixed, then adds the offset. Example: widths 144, 72 and 72 with none fixed give
	 * 2 + 1 + 1 = 4, so col 3 with offset 0.5 returns 4.5.
	 */
	public double columnPosition(int col, double cellXOffset) {
		double cellX = 0.0;
		SheetModel sheet = (SheetModel) owner;
		for (int x = 0; x < col; ++x) {
			if (!(sheet.isColumnFixed(x))) {
				cellX += sheet.getColumnWidth(x) / 72.0;
			}
		}
		cellX += cellXOffset;
		return cellX;
	}

	public AnchorType getAnchorType() {
		return anchorType;
	}

	public void moveTo(double x, double y) {
		AnchorType anchor = getAnchorType();
		if ((AnchorType._cat_one_cell == anchor) || (AnchorType._cat_two_cell == anchor)) {
			double prevLeft = getLeftX();
			double prevTop = getTopY();
			// For two-cell anchors the to marker shifts by the same delta as the left and top
			// edges: getRightX still reads the unmoved to marker while getLeftX reads the moved
			// from marker, so this order keeps the drawing's size.
			moveFromMarker(x, y);
			if (AnchorType._cat_two_cell == anchor) {
				moveToMarker(getRightX() + getLeftX() - prevLeft, getBottomY() + getTopY() - prevTop);
			}
		} else if (AnchorType._cat_absolute == anchor) {
		}
	}

	/**
	 * The marker's current cell position serves as the starting guess for the search.
	 */
	public void placeAt(ShapeExtent shapeExtent, double x, double y) {
		double cellWidth = columnPosition(shapeExtent.width, shapeExtent.offsetX);
		double cellHeight = rowPosition(shapeExtent.height, shapeExtent.offsetY);
		// first estimate, then step to the cell that contains the point
		int col = (0.0 < cellWidth) ? (int) ((x / cellWidth) * shapeExtent.width) : 0;
		int row = (0.0 < cellHeight) ? (int) ((y / cellHeight) * shapeExtent.height) : 0;
		// The upward loop stops at the first column starting at or past x; the downward loop backs
		// off to the last column starting at or before x. Example: columns 72 wide, marker at
		// column 4 offset 0.25 (cellWidth 4.25), x 2.5: the estimate is (int)(2.5 / 4.25 * 4) = 2,
		// column 3 starts at 3 > 2.5, so the marker settles on column 2 with offsetX 0.5.
		while (columnPosition(col, 0.0) < x) {
			col += 1;
		}
		while ((0 < col) && (x < columnPosition(col, 0.0))) {
			col -= 1;
		}
		shapeExtent.width = col;
		shapeExtent.offsetX = x - columnPosition(col, 0.0);
		while (rowPosition(row, 0.0) < y) {
			row += 1;
		}
		while ((0 < row) && (y < rowPosition(row, 0.0))) {
			row -= 1;
		}
		shapeExtent.height = row;
		shapeExtent.offsetY = y - rowPosition(row, 0.0);
		// The marker element is updated before the owning sheet's refresh is called.
		AnchorPlacer.writeAnchorMarker(shapeExtent.getElement(), shapeExtent.width, shapeExtent.offsetX, shapeExtent.height, shapeExtent.offsetY);
		((SheetModel) owner).refresh();
	}

	/**
	 * Same sum as columnPosition over row heights, skipping rows the sheet reports as locked.
	 */
	public double rowPosition(int row, double cellYOffset) {
		double cellY = 0.0;
		SheetModel sheet = (SheetModel) owner;
		for (int y = 0; y < row; ++y) {
			if (!(sheet.isRowLocked(y))) {
				cellY += sheet.getRowHeight(y) / 72.0;
			}
		}
		cellY += cellYOffset;
		return cellY;
	}

	public void moveFromMarker(double x, double y) {
		placeAt(getFromMarker(), x, y);
	}

	public void moveToMarker(double x, double y) {
		placeAt(getToMarker(), x, y);
	}

	public int getFromColumn() {
		// Only cell anchors have a from marker, and only two-cell anchors a to marker; the others
		// report 0.
		return ((AnchorType._cat_one_cell == anchorType) || (AnchorType._cat_two_cell == anchorType)) ? fromMarker.width : 0;
	}

	public int getFromRow() {
		return ((AnchorType._cat_one_cell == anchorType) || (AnchorType._cat_two_cell == anchorType)) ? fromMarker.height : 0;
	}

	public int getToColumn() {
		return (AnchorType._cat_two_cell == anchorType) ? toMarker.width : 0;
	}

	public int getToRow() {
		return (AnchorType._cat_two_cell == anchorType) ? toMarker.height : 0;
	}

	/**
	 * Clamps the from offset to the from column's width divided by 72.0 unless editBehavior is
	 * absolute; one-cell anchors never set editBehavior, so theirs is always clamped. Example:
	 * offsetX 1.5 in a column 72 wide becomes 1.0.
	 */
	public double getFromColOffset() {
		var offset = 0.0;
		if ((AnchorType._cat_one_cell == anchorType) || (AnchorType._cat_two_cell == anchorType)) {
			offset = fromMarker.offsetX;
			if (AnchorType._cat_absolute != editBehavior) {
				double fromColWidth = ((SheetModel) owner).getColumnWidth(fromMarker.width) / 72.0;
				if (offset > fromColWidth) {
					offset = fromColWidth;
				}
			}
		}
		return offset;
	}

	public double getFromRowOffset() {
		var offset = 0.0;
		if ((AnchorType._cat_one_cell == anchorType) || (AnchorType._cat_two_cell == anchorType)) {
			offset = fromMarker.offsetY;
			if (AnchorType._cat_absolute != editBehavior) {
				double fromRowHeight = ((SheetModel) owner).getRowHeight(fromMarker.height) / 72.0;
				if (offset > fromRowHeight) {
					offset = fromRowHeight;
				}
			}
		}
		return offset;
	}

	/**
	 * The to offset is clamped only when editBehavior is twoCell or unset, not oneCell or
	 * absolute.
	 */
	public double getToColOffset() {
		var offset = 0.0;
		if (AnchorType._cat_two_cell == anchorType) {
			offset = toMarker.offsetX;
			if ((AnchorType._cat_absolute != editBehavior) && (AnchorType._cat_one_cell != editBehavior)) {
				double toColWidth = ((SheetModel) owner).getColumnWidth(toMarker.width) / 72.0;
				if (offset > toColWidth) {
					offset = toColWidth;
				}
			}
		}
		return offset;
	}

	public double getToRowOffset() {
		var offset = 0.0;
		if (AnchorType._cat_two_cell == anchorType) {
			offset = toMarker.offsetY;
			if ((AnchorType._cat_absolute != editBehavior) && (AnchorType._cat_one_cell != editBehavior)) {
				double toRowHeight = ((SheetModel) owner).getRowHeight(toMarker.height) / 72.0;
				if (offset > toRowHeight) {
					offset = toRowHeight;
				}
			}
		}
		return offset;
	}

	@Override
	public void dispose() {
		// The anchor detaches from its shape before releasing markers and offsets; each field is
		// nulled so a repeated dispose skips it.
		if (null != shape) {
			shape.removeAnchor(this);
		}

		if (null != fromMarker) {
			fromMarker.release();
			fromMarker = null;
		}

		if (null != toMarker) {
			toMarker.release();
			toMarker = null;
		}

		if (null != position) {
			position.release();
			position = null;
		}

		if (null != extent) {
			extent.release();
			extent = null;
		}
	}

	/**
	 * For absolute anchors this returns 0.0, while getAbsX returns position.offsetX.
	 */
	public double getLeftX() {
		return ((AnchorType._cat_one_cell == anchorType) || (AnchorType._cat_two_cell == anchorType)) ? columnPosition(getFromColumn(), getFromColOffset()) : 0.0;
	}

	public double getTopY() {
		return ((AnchorType._cat_one_cell == anchorType) || (AnchorType._cat_two_cell == anchorType)) ? rowPosition(getFromRow(), getFromRowOffset()) : 0.0;
	}

	/**
	 * One-cell anchors add the extent width to the left edge; absolute anchors give 0.0.
	 */
	public double getRightX() {
		double right = 0.0;
		if (AnchorType._cat_two_cell == anchorType) {
			right = columnPosition(getToColumn(), getToColOffset());
		} else if (AnchorType._cat_one_cell == anchorType) {
			right = getLeftX() + getWidth();
		}
		return right;
	}

	public double getBottomY() {
		double bottom = 0.0;
		if (AnchorType._cat_two_cell == anchorType) {
			bottom = rowPosition(getToRow(), getToRowOffset());
		} else if (AnchorType._cat_one_cell == anchorType) {
			bottom = getTopY() + getHeight();
		}
		return bottom;
	}

	/**
	 * getRightX and getWidth call each other only for different anchor kinds, so neither recurses.
	 */
	public double getWidth() {
		double width = 0.0;
		if ((AnchorType._cat_one_cell == anchorType) || (AnchorType._cat_absolute == anchorType)) {
			width += extent.offsetX;
		} else if (AnchorType._cat_two_cell == anchorType) {
			width += getRightX()-getLeftX();
		}
		return width;
	}

	public double getHeight() {
		double height = 0.0;
		if ((AnchorType._cat_one_cell == anchorType) || (AnchorType._cat_absolute == anchorType)) {
			height += extent.offsetY;
		} else if (AnchorType._cat_two_cell == anchorType) {
			height += getBottomY() - getTopY();
		}
		return height;
	}

	public double getAbsX() {
		double x = 0.0;
		if ((AnchorType._cat_one_cell == anchorType) || (AnchorType._cat_two_cell == anchorType)) {
			x = columnPosition(getFromColumn(), getFromColOffset());
		} else if (AnchorType._cat_absolute == anchorType) {
			x = position.offsetX;
		}
		return x;
	}

	public double getAbsY() {
		double y = 0.0;
		if ((AnchorType._cat_one_cell == anchorType) || (AnchorType._cat_two_cell == anchorType)) {
			y = rowPosition(getFromRow(), getFromRowOffset());
		} else if (AnchorType._cat_absolute == anchorType) {
			y = position.offsetY;
		}
		return y;
	}

	public ShapeExtent getFromMarker() {
		return fromMarker;
	}

	public ShapeExtent getToMarker() {
		return toMarker;
	}

	/**
	 * Any other AnchorBase subclass, or null, leaves _cat_invalid with every marker and offset
	 * null, and the edge, size and marker getters then return 0.
	 */
	public DrawingAnchor(SheetModel owner, AnchorBase anchor) {
		super(owner);
		fromMarker = null;
		toMarker = null;
		position = null;
		extent = null;
		if (anchor instanceof AbsoluteAnchor) {
			anchorType = AnchorType._cat_absolute;
			AbsoluteAnchor absoluteAnchor = (AbsoluteAnchor) anchor;
			position = new Offset(absoluteAnchor.pos, absoluteAnchor.pos.context);
			extent = new Offset(absoluteAnchor.ext, false, absoluteAnchor.ext.context);
		} else if (anchor instanceof OneCellAnchor) {
			anchorType = AnchorType._cat_one_cell;
			OneCellAnchor oneAnchor = (OneCellAnchor) anchor;
			fromMarker = new ShapeExtent(oneAnchor.from.column, oneAnchor.from.columnOffset, oneAnchor.from.row, oneAnchor.from.rowOffset, oneAnchor.from.source);
			extent = new Offset(oneAnchor.ext, false, oneAnchor.ext.context);
		} else if (anchor instanceof TwoCellAnchor) {
			anchorType = AnchorType._cat_two_cell;
			TwoCellAnchor twoAnchor = (TwoCellAnchor) anchor;
			// An editAs text other than these three leaves editBehavior at _cat_invalid.
			if (ArchiveCodec.textEquals(twoAnchor.editAs, "twoCell")) {
				editBehavior = AnchorType._cat_two_cell;
			} else if (ArchiveCodec.textEquals(twoAnchor.editAs, "oneCell")) {
				editBehavior = AnchorType._cat_one_cell;
			} else if (ArchiveCodec.textEquals(twoAnchor.editAs, "absolute")) {
				editBehavior = AnchorType._cat_absolute;
			}
			fromMarker = new ShapeExtent(twoAnchor.from.column, twoAnchor.from.columnOffset, twoAnchor.from.row, twoAnchor.from.rowOffset, twoAnchor.from.source);
			toMarker = new ShapeExtent(twoAnchor.to.column, twoAnchor.to.columnOffset, twoAnchor.to.row, twoAnchor.to.rowOffset, twoAnchor.to.source);
		}
	}
}
