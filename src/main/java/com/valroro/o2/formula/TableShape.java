package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Element;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.NodeList;

/*
 * A shape composed of rows of cells.  Cells may be merged, hidden, or span
 * several rows and columns, and borders may be applied to the whole table.
 */
public class TableShape extends DiagramShape2 {

    /**
     * Indexed by cell position within a row. Column spans read cellWidths[cell + i], so the array
     * must reach the last column any span covers.
     */
    public double[] cellWidths = null; //the width of each column
    public int totalSpan = 0;
    public NodeList rows = null; //the list of rows of the table
    //the borders of the table, each created on first use
    public ShapeFormat leftBorder = null;
    public ShapeFormat rightBorder = null;
    public ShapeFormat topBorder = null;
    public ShapeFormat bottomBorder = null;
    public ShapeFormat diagonalBorder = null;
    public ShapeFormat innerBorder = null;
    /** The graphic frame the table was read from, and its a:tbl element. */
    public Element sourceNode = null;
    public Element sourceElement = null;


    //a table shape is a structure similar to a grid, with rows and columns.
    public TableShape(BaseValue owner) {
        super(owner);

        cellWidths = null;
        totalSpan = 0;
        // Rows start as the codec's default list rather than null, so counting and appending work
        // on a new table.
        rows = ArchiveCodec.getDefaultState();

        leftBorder = null;
        rightBorder = null;
        topBorder = null;
        bottomBorder = null;
        diagonalBorder = null;
        innerBorder = null;
    }

    //applies the column widths and row heights to the bounds of each visible cell
    public void layoutRows() {
        int rowCount = ArchiveCodec.countItems((ArrayValue)rows);
        for (int row = 0; row < rowCount; row++) {
            TableRow tableRow = (TableRow)ArchiveCodec.itemAt2(rows, row);
            double leftEdge = 0;
            int cellCount = ArchiveCodec.countItems((ArrayValue)tableRow.cells);
            for (int cell = 0; cell < cellCount; cell++) {
                StyleRefs tableCell = (StyleRefs)ArchiveCodec.itemAt2(tableRow.cells, cell);
                // A merged cell still takes up its column, so its width is added before it is
                // skipped. A hidden cell is skipped without adding any width.
                if (tableCell.merged) {
                    leftEdge += cellWidths[cell];
                }
                if (tableCell.hidden || tableCell.merged) {
                    continue;
                }

                RoundRect cellShape = tableCell.getShape();
                MutableDouble left = new MutableDouble(0);
                MutableDouble top = new MutableDouble(0);
                MutableDouble right = new MutableDouble(0);
                MutableDouble bottom = new MutableDouble(0);
                cellShape.getBounds(left, top, right, bottom);
                // A zero leftEdge leaves the stored left and right unchanged.
                if (leftEdge > 0) {
                    left.set(left.get() + leftEdge);
                    right.set(right.get() + leftEdge);
                }
                // Only the right edge moves. It becomes left plus colSpan consecutive widths
                // starting at this cell. Example: widths {2,3,4} with colSpan 2 at cell 1 gives
                // right = left + 7.
                if (tableCell.colSpan > 1) {
                    double width = 0;
                    for (int i = 0; i < tableCell.colSpan; i++) {
                        width += cellWidths[cell + i];
                    }
                    right.set(left.get() + width);
                }
                // Height is the sum of the span value of this row and the next rowSpan - 1 rows,
                // so those rows must exist.
                if (tableCell.rowSpan > 1) {
                    double height = 0;
                    for (int i = 0; i < tableCell.rowSpan; i++) {
                        TableRow span = (TableRow)ArchiveCodec.itemAt2(rows, row + i);
                        height += span.actualHeight;
                    }
                    bottom.set(top.get() + height);
                }

                cellShape.setBounds(left.get(), top.get(), right.get(), bottom.get());
            }
        }
    }

    /*
     * Returns a new table shape with the same owner.
     */
    @Override
    public EngineObject copy() {
        // Only the owner is carried over. Rows, widths and borders start fresh.
        return new TableShape(owner);
    }

    /*
     * Gets the row at the passed index.
     */
    public TableRow getRow(int index) {
        return (TableRow)ArchiveCodec.itemAt((ArrayValue)rows, index);
    }

    /*
     * Copies the attributes of another shape.
     */
    @Override
    public void copyAttributes(DiagramShape2 source, int parts) {
        super.copyAttributes(source, parts);
        TableShape source2 = source instanceof TableShape ? (TableShape)source : null;
        if (source2 != null) {
        }
    }

    @Override
    public void copyInto(EngineObject second) {
        super.copyInto((TableShape)second);
    }

    /*
     * Reads from the archive.
     */
    @Override
    public boolean readFields(RecordReader reader, OwnedDirtyFlag dirty) {
        boolean result = super.readFields(reader, dirty);
        return result;
    }

    /*
     * Writes to the archive.
     */
    @Override
    public boolean validate(BiffWriter writer, OwnedDirtyFlag dirty) {
        boolean result = super.validate(writer, dirty);
        return result;
    }

    @Override
    public int computeSize() {
        return super.computeSize();
    }

    @Override
    public void copyOut(EngineObject second) {
        super.copyOut((TableShape)second);
    }

    /*
     * Adds a row to the bottom of the table shape with the default settings.
     */
    public TableRow createRow() {
        // The new row is given this table as its owner and goes at the end of the list.
        TableRow row = new TableRow(this);
        ArchiveCodec.appendItem(rows, row, false);
        return row;
    }

    //moves the bottom-right corner of the table shape to the passed coordinates,
    //then scales the bounds of all contained cells to match.
    @Override
    public void setCenter(double newLeft, double newTop) {
        MutableDouble left = new MutableDouble(0);
        MutableDouble top = new MutableDouble(0);
        MutableDouble right = new MutableDouble(0);
        MutableDouble bottom = new MutableDouble(0);

        // The old bounds must be read before super.setCenter changes them, because the ratios
        // compare the new corner with the old one.
        getBounds(left, top, right, bottom);
        super.setCenter(newLeft, newTop);

        // Example: old left 0, old right 10, newLeft 20 gives a ratio of 2, so a cell spanning 5
        // to 10 becomes 10 to 20. A table with zero width or height makes the ratio infinite or
        // NaN.
        double widthRatio = (newLeft - left.get()) / (right.get() - left.get());
        double heightRatio = (newTop - top.get()) / (bottom.get() - top.get());

        int rowCount = getRowCount();
        for (int row = 0; row < rowCount; row++) {
            TableRow tableRow = getRow(row);
            int cellCount = tableRow.getCellCount();
            for (int cell = 0; cell < cellCount; cell++) {
                StyleRefs tableCell = tableRow.getCell(cell);
                RoundRect cellShape = tableCell.getShape();
                // Cells without a shape keep their bounds.
                if (cellShape == null) {
                    continue;
                }

                MutableDouble cellLeft = new MutableDouble(0);
                MutableDouble cellTop = new MutableDouble(0);
                MutableDouble cellRight = new MutableDouble(0);
                MutableDouble cellBottom = new MutableDouble(0);
                cellShape.getBounds(cellLeft, cellTop, cellRight, cellBottom);

                // Cells are scaled about the old top-left corner of the table, which does not
                // move.
                cellShape.setBounds(left.get() + (cellLeft.get() - left.get()) * widthRatio,
                                    top.get() + (cellTop.get() - top.get()) * heightRatio,
                                    left.get() + (cellRight.get() - left.get()) * widthRatio,
                                    top.get() + (cellBottom.get() - top.get()) * heightRatio);
            }
        }
    }

    /*
     * Returns the number of rows in the shape.
     */
    public int getRowCount() {
        return ArchiveCodec.countItems2((ArrayValue)rows);
    }

    //moves the shape to the given coordinates, then moves all contained cells
    //by the same offset
    @Override
    public void moveTo(double newLeft, double newTop) {
        MutableDouble left = new MutableDouble(0);
        MutableDouble top = new MutableDouble(0);
        MutableDouble right = new MutableDouble(0);
        MutableDouble bottom = new MutableDouble(0);

        // The old bounds are needed both for the deltas and to put the bottom-right corner back at
        // its old offset, so they must be read before super.moveTo.
        getBounds(left, top, right, bottom);
        super.moveTo(newLeft, newTop);
        // Example: bounds (0,0)-(10,5) moved to (3,4) give deltas 3 and 4, and the bottom-right
        // corner becomes (13,9), keeping the size.
        double leftDelta = newLeft - left.get();
        double topDelta = newTop - top.get();
        // This is super.setCenter, not the override here, so cells are shifted below rather than
        // rescaled.
        super.setCenter(right.get() + leftDelta, bottom.get() + topDelta);

        int rowCount = getRowCount();
        for (int row = 0; row < rowCount; row++) {
            TableRow tableRow = getRow(row);
            int cellCount = tableRow.getCellCount();
            for (int cell = 0; cell < cellCount; cell++) {
                StyleRefs tableCell = tableRow.getCell(cell);
                RoundRect cellShape = tableCell.getShape();
                if (cellShape == null) {
                    continue;
                }

                MutableDouble cellLeft = new MutableDouble(0);
                MutableDouble cellTop = new MutableDouble(0);
                MutableDouble cellRight = new MutableDouble(0);
                MutableDouble cellBottom = new MutableDouble(0);
                cellShape.getBounds(cellLeft, cellTop, cellRight, cellBottom);

                // Top-left first, then bottom-right, each by the same delta, so each cell keeps
                // its size.
                cellShape.moveTo(cellLeft.get() + leftDelta, cellTop.get() + topDelta);
                cellShape.setCenter(cellRight.get() + leftDelta, cellBottom.get() + topDelta);
            }
        }
    }


    /*
     * Returns the current setting for the left border of the table, creating
     * it if required.
     */
    public ShapeFormat getLeftBorder() {
        // Borders are created on first request with this table as owner and are released in
        // dispose.
        if (leftBorder == null) {
            leftBorder = new ShapeFormat(this);
        }
        return leftBorder;
    }

    /*
     * Returns the current setting for the right border of the table, creating it
     * if required.
     */
    public ShapeFormat getRightBorder() {
        if (rightBorder == null) {
            rightBorder = new ShapeFormat(this);
        }
        return rightBorder;
    }

    /*
     * Releases resources associated with the table shape.
     */
    @Override
    public void dispose() {
        // The row children are released before the list that holds them. Each field is set to null
        // after release so the table no longer refers to it.
        cellWidths = null;
        ArchiveCodec.releaseChildren(rows);

        if (rows != null) {
            rows.release();
            rows = null;
        }

        if (leftBorder != null) {
            leftBorder.release();
            leftBorder = null;
        }

        if (rightBorder != null) {
            rightBorder.release();
            rightBorder = null;
        }

        if (topBorder != null) {
            topBorder.release();
            topBorder = null;
        }

        if (bottomBorder != null) {
            bottomBorder.release();
            bottomBorder = null;
        }

        if (diagonalBorder != null) {
            diagonalBorder.release();
            diagonalBorder = null;
        }

        if (innerBorder != null) {
            innerBorder.release();
            innerBorder = null;
        }
    }

    /*
     * Returns the current setting for the top border of the table, creating it
     * if required.
     */
    public ShapeFormat getTopBorder() {
        if (topBorder == null) {
            topBorder = new ShapeFormat(this);
        }
        return topBorder;
    }

    /*
     * Returns the current setting for the bottom border of the table, creating
     * it if required.
     */
    public ShapeFormat getBottomBorder() {
        if (bottomBorder == null) {
            bottomBorder = new ShapeFormat(this);
        }
        return bottomBorder;
    }

    /*
     * Returns the current setting for the diagonal border of the table, creating
     * it if required.
     */
    public ShapeFormat getDiagonalBorder() {
        if (diagonalBorder == null) {
            diagonalBorder = new ShapeFormat(this);
        }
        return diagonalBorder;
    }

    /*
     * Returns the current setting for the inner border of the table, creating
     * it if required.
     */
    public ShapeFormat getInnerBorder() {
        if (innerBorder == null) {
            innerBorder = new ShapeFormat(this);
        }
        return innerBorder;
    }
}
