package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * One corner of a drawing anchor resolved to numbers: width holds the column index, height the
 * row index, offsetX and offsetY the offsets into that cell. DrawingAnchor makes one for each
 * CellMarker of its anchor.
 */
class ShapeExtent extends AnnotatedContent {
    public int width = 0;
    public int height = 0;
    public double offsetX = 0.0;
    public double offsetY = 0.0;

    /**
     * width and height take the column and row indexes. The fragment offsets are parsed as
     * numbers.
     */
    public ShapeExtent(ColumnIndex c, ColumnOffset cfrag, RowIndex r, RowOffset rfrag, Element element) {
        super(element);
        width = c.getRefKind();
        height = r.getRefKind();
        offsetX = NumberParser.parseNumber(cfrag.formula);
        offsetY = NumberParser.parseNumber(rfrag.formula);
    }

    public Element getElement() {
        return content;
    }

    @Override
    public void release() {
    }
}
