/*
 * Caches one ResolvedCellFormat per cell in a CellMap, creating each entry lazily on first lookup.
 * Sheet edits are mirrored through visitors. Clearing a row or column rebinds the matching entries
 * to the sheet's current style. clear() makes every entry drop its derived values. Inserting or
 * deleting rows or columns rebuilds the whole map under shifted keys. dispose releases the map.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellMap;
import com.valroro.text.BaseValue;

public
class FormatCache extends BaseValue
{
    protected SheetModel sheet = null;

    protected CellMap cellMap = null;

    public FormatCache(SheetModel sheetModel)
    {
        sheet = sheetModel;
        cellMap = new CellMap();
    }

    /**
     * On a miss, the format is built from the sheet's style or default, wrapped in a new
     * CellFormat7 that the format owns, and stored so later calls return the same object.
     */
    public ResolvedCellFormat getCell(int row, int column)
    {
        // second index in the high 16 bits, first index in the low 16 bits
        long key = (column << 16) | row;
        ResolvedCellFormat format = (ResolvedCellFormat) cellMap.getCell(key);
        if (format == null)
        {

            CellFormat7 stylePair = new CellFormat7(sheet.getStyleOrDefault(row, column));
            format = new ResolvedCellFormat(sheet, row, column, stylePair, true);
            cellMap.setCell(key, format);
        }

        return format;
    }

    /**
     * Keeps every entry but forces each to resolve its border, font, fill and number format again
     * on next use.
     */
    public BaseValue clear()
    {
        FormatResetVisitor visitor = new FormatResetVisitor();
        cellMap.forEachCell(visitor);
        if (visitor != null) visitor.release();
        return this;
    }

    /**
     * Only entries already cached in that column are touched; a cell never looked up gets its
     * style on its first getCell.
     */
    public void clearColumn(SheetModel sheetModel, int cleared)
    {
        ColumnClearVisitor visitor = new ColumnClearVisitor(sheetModel, cleared);
        cellMap.forEachCell(visitor);
        if (visitor != null) visitor.release();
    }

    /**
     * Each structural edit fills a fresh map first and only then releases the old one and swaps it
     * in, so the visitor never writes into the map it is iterating.
     */
    public void insertRows(int start, int count)
    {
        CellMap newMap = new CellMap();
        InsertRowsVisitor visitor = new InsertRowsVisitor(newMap, start, count);
        cellMap.forEachCell(visitor);
        if (visitor != null) visitor.release();
        if (cellMap != null)
        {
            cellMap.release();
            cellMap = null;
        }

        cellMap = newMap;
    }

    public void clearRow(SheetModel sheetModel, int cleared)
    {
        RowClearVisitor visitor = new RowClearVisitor(sheetModel, cleared);
        cellMap.forEachCell(visitor);
        if (visitor != null) visitor.release();
    }

    public void deleteRows(int start, int count)
    {
        CellMap newMap = new CellMap();
        DeleteRowsVisitor visitor = new DeleteRowsVisitor(newMap, start, count);
        cellMap.forEachCell(visitor);
        if (visitor != null) visitor.release();
        if (cellMap != null)
        {
            cellMap.release();
            cellMap = null;
        }

        cellMap = newMap;
    }

    public void insertColumns(int start, int count)
    {
        CellMap newMap = new CellMap();
        InsertColumnsVisitor visitor = new InsertColumnsVisitor(newMap, start, count);
        cellMap.forEachCell(visitor);
        if (visitor != null) visitor.release();
        if (cellMap != null)
        {
            cellMap.release();
            cellMap = null;
        }

        cellMap = newMap;
    }

    public void deleteColumns(int start, int count)
    {
        CellMap newMap = new CellMap();
        DeleteColumnsVisitor visitor = new DeleteColumnsVisitor(newMap, start, count);
        cellMap.forEachCell(visitor);
        if (visitor != null) visitor.release();
        if (cellMap != null)
        {
            cellMap.release();
            cellMap = null;
        }

        cellMap = newMap;
    }

    /**
     * Afterwards cellMap is null, so any further lookup or edit on this cache would fail.
     */
    @Override
    public void dispose()
    {
        if (cellMap != null)
        {
            cellMap.release();
            cellMap = null;
        }
    }
}
