package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ResolvedCellMarker extends AnnotatedContent {
    public int width = 0;
    public int height = 0;
    public double offsetX = 0.0;
    public double offsetY = 0.0;

    /**
     * width and height take the column and row indexes. The fragment offsets are parsed as
     * numbers.
     */
    public ResolvedCellMarker(ColumnIndex c, RowIndex r, ColumnOffset cfrag, RowOffset rfrag, Element element) {
        super(element);
        width = c.getIndex();
        height = r.getIndex();
        offsetX = NumberParser.parseNumber(cfrag.offset);
        offsetY = NumberParser.parseNumber(rfrag.offset);
    }

    @Override
    public void release() {
    }
}
