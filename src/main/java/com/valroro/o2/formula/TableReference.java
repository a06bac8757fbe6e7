/*
 * Represents a structured reference into a table: the table, an optional start and end column, and
 * a specifier that selects rows, where 0 means the data rows, -1 the formula's own row, -2 the
 * header row and -3 the totals row. computeValue renders the reference as text such as
 * Sales[[#This Row],[Amt]]. computeRow, getEndRow, computeCol and getEndColumn turn it into sheet
 * coordinates from the table's first and last rows and columns and its header and totals row
 * counts. The coordinate methods read table without a null check, so table must be set before
 * coordinates are requested.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

public class TableReference extends RangeReference {
	public FormulaResult table = null;
    public TableColumn startColumn = null;
    public TableColumn endColumn = null;
    /**
     * The field starts at -1, but every constructor that takes no specifier sets it to 0.
     */
    public int specifier = -1;
    
    /**
     * Copying shares the table and column objects with orig rather than duplicating them; a null
     * orig gives an empty reference with specifier 0.
     */
    public TableReference(BaseValue formulaCell, TableReference orig) {
    	super(formulaCell, orig);
        if (orig != null) {
            table = orig.table;
            startColumn = orig.startColumn;
            endColumn = orig.endColumn;
            specifier= orig.specifier;
        } else {
        	table = null;
        	startColumn = null;
            endColumn = null;
            specifier= 0;
        	
        }
    }

    /**
     * A single column becomes both start and end, with specifier 0, so the reference covers that
     * column's data rows.
     */
    public TableReference(BaseValue formulaCell, SheetModel sheet, FormulaResult table, TableColumn column) {
        super(formulaCell, sheet, false, 0, 0, 0, 0, true, true, true, true, false);
        this.table = table;
        endColumn = column;
        startColumn = column;
        specifier= 0;
    }

    public TableReference(BaseValue formulaCell, SheetModel sheet, FormulaResult table, TableColumn startColumn, TableColumn endColumn, int specifier) {
    	super(formulaCell, sheet, false, 0, 0, 0, 0, true, true, true, true, false);
    	this.table = table;
    	this.startColumn = startColumn;
        this.endColumn = endColumn;
        this.specifier= specifier;
    }

    @Override
    public MutableString computeValue(boolean accessSnapshot) {
        CellHolder result = new CellHolder();
        if (isValid()) {
            // A missing table is rendered under the name UNKNOWN rather than failing.
            MutableString tableName = (table != null) ? table.getName() : new MutableString("UNKNOWN");
            MutableString startCol = (startColumn != null) ? startColumn.getName() : null;
            MutableString endCol = (endColumn != null) ? endColumn.getName() : null;
            TextBuilder str = ArchiveCodec.newStringBuilder();
            ArchiveCodec.appendIfNotNull(str, tableName);
            // Outer brackets appear only when a column is set or for data rows, so specifier 0
            // with no columns renders as Sales[].
            if (startColumn!= null || specifier== 0)
            {
                ArchiveCodec.appendChar(str, '[');
            }
            if (specifier== -1 || specifier== -3 || specifier== -2)
            {
                if (specifier== -1)
                {
                    ArchiveCodec.writeText(str, "[#This Row]");
                }
                else if (specifier== -2)
                {
                    ArchiveCodec.writeText(str, "[#Headers]");
                }
                else
                {
                    ArchiveCodec.writeText(str, "[#Totals]");
                }
                if (startColumn!= null)
                {
                    ArchiveCodec.appendChar(str, ',');
                    ArchiveCodec.appendChar(str, '[');
                    appendEscaped(startCol, str);
                    ArchiveCodec.appendChar(str, ']');
                    // Equal start and end names render a single column instead of a range.
                    if (!ArchiveCodec.isEqualValue(startCol, endCol))
                    {
                        ArchiveCodec.appendChar(str, ':');
                        ArchiveCodec.appendChar(str, '[');
                        appendEscaped(endCol, str);
                        ArchiveCodec.appendChar(str, ']');
                    }
                }
            }
            else
            if (specifier== 0)
            {
                if (startCol!= null || endCol!= null)
                {
                    // A single data column is written without inner brackets, while a column range
                    // brackets each name and joins them with a colon.
                    if (ArchiveCodec.isEqualValue(startCol, endCol))
                    {
                        appendEscaped(startCol, str);
                    }
                    else
                    {
                        ArchiveCodec.appendChar(str, '[');
                        appendEscaped(startCol, str);
                        ArchiveCodec.appendChar(str, ']');
                        ArchiveCodec.appendChar(str, ':');
                        ArchiveCodec.appendChar(str, '[');
                        appendEscaped(endCol, str);
                        ArchiveCodec.appendChar(str, ']');
                    }
                }
            }
            if (startColumn!= null || specifier== 0)
            {
                ArchiveCodec.appendChar(str, ']');
            }
            result.setCell(str);
        } else
            result.setCell(ArchiveCodec.makeKey(ErrorState.refError()));
        return (MutableString) result.getCell();
    }

    @Override
    public Expression newInstance() {
        return new TableReference(null, this);
    }
    
    /**
     * Each bracket or single quote is preceded by a single quote, so Q[1] is written as Q'[1'].
     */
    public void appendEscaped(MutableString str, TextBuilder dst) {
        for (int i = 0; i < ArchiveCodec.lengthOf(str); i++) {
            char ch = ArchiveCodec.charAt2(str, i);
            if (ch == '[' || ch == ']' || ch == '\'')
                ArchiveCodec.appendChar(dst, '\'');
            ArchiveCodec.appendChar(dst, ch);
        }
    }

    @Override
    public int getIndex() {
        return 10;
    }
    
    @Override
    public int computeRow(EvalContext refLookup) {
        // A specifier outside 0 to -3 yields -1.
        int rowOff = -1;
        if (specifier== 0)
        {
            // The first data row is the table's first row plus its header rows; with first row 4
            // and one header row, that is 5.
            int headerRows = table.getFirstRow();
            int startRow = table.getHeaderRowCount();
            rowOff = startRow + headerRows;
        }
        else if (specifier== -1)
        {
            rowOff = getCurrentRow(refLookup);
            if (rowOff == -1)
            {
                rowOff = -1;
            }
        }
        else if (specifier== -2)
        {
            rowOff = getHeaderRow(refLookup);
            if (rowOff == -1)
            {
                rowOff = -1;
            }
        }
        else
        if (specifier== -3)
        {
            rowOff = getTotalsRow(refLookup);
            if (rowOff == -1)
            {
                rowOff = -1;
            }
        }
        return rowOff;
    }
    
    @Override
    public int computeCol(EvalContext refLookup) {
        // Taking the minimum keeps the leftmost column correct when the end column lies left of
        // the start.
        int sIdx = getStartIndex();   
        int eIdx = getEndIndex();   
        return MathUtil.min(sIdx, eIdx);
    }
    
    @Override
    public int getEndRow(EvalContext refLookup) {
        int row = -1;
        if (specifier== 0)
        {
            // The last data row excludes totals rows; with last row 20 and one totals row, that is
            // 19.
            int startRow = table.getLastRow() - table.getTotalsRowCount();
            row = startRow;
        }
        else if (specifier== -1)
        {
            row = getCurrentRow(refLookup);
            if (row == -1)
            {
                row = -1;
            }
        }
        else if (specifier== -2)
        {
            row = getHeaderRow(refLookup);
            if (row == -1)
            {
                row = -1;
            }
        }
        else
        if (specifier== -3)
        {
            row = getTotalsRow(refLookup);
            if (row == -1)
            {
                row = -1;
            }
        }
        return row;
    }    
    
    @Override
    public int getEndColumn(EvalContext refLookup) {
        int sIdx = getStartIndex();   
        int eIdx = getEndIndex();   
        return MathUtil.max(sIdx, eIdx);
    }
    
    public int getCurrentRow(EvalContext refLookup) {
        int row = -1;
        // -1 is returned when there is no root evaluator or it has no location.
        FormulaCell3 host = getRootEvaluator();
        if (host != null) {
            EvalContext pos = host.getLocation();
            if (pos != null)
                row = pos.row;
        }
        return row;
    }
    
    public int getHeaderRow(EvalContext refLookup) {
        int startRow = table.getHeaderRowCount();
        // A table with no header rows has no header row, so -1 is returned.
        int row = (startRow > 0)?table.getFirstRow():-1;
        return row;
    }
    
    public int getTotalsRow(EvalContext refLookup) {
        int headerRows = table.getTotalsRowCount();
        // Gives the first totals row: with last row 20 and two totals rows, that is 19.
        int row = (headerRows > 0)?table.getLastRow() - headerRows + 1:-1;
        return row;
    }
    
    public int getStartIndex() {
        // Column indexes are offsets from the table's first column; with first column 3 and a
        // column index of 2, the result is 5. With no start column, the table's first column is
        // used.
        int startColIdx = table.getFirstColumn();   
        int idx = startColIdx;
        if (startColumn!= null)
        {
            int sIndex = startColumn.getColumnIndex();
            startColIdx += sIndex;
            idx = startColIdx;
        }
        return idx;
    }
    
    public int getEndIndex() {
        int startColIdx = table.getFirstColumn();   
        // With no end column, the reference runs to the table's last column; otherwise the offset
        // is added to the first column.
        int idx = table.getLastColumn();
        if (endColumn!= null)
        {
            idx = endColumn.getColumnIndex();
            idx += startColIdx;
        }
        return idx;
    }
}
