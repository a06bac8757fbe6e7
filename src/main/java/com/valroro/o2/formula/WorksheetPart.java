/*
 * Holds one worksheet's package entries and gives the editor cell, row, column, merge, view and
 * protection operations that write straight into the sheet XML. Every element lookup goes through
 * root(), which calls loadSheetPart, so the part is resolved from the workbook relationships on
 * first access and callers need not load it first; the helpers child, view and column find an
 * element or, when asked, add it. Rows are reached through a cached list of SheetRows wrappers
 * that loadRows builds in <sheetData> order, and findRow inserts each new row at the same position
 * in both lists. Because edits live in the XML, dropping the cache loses nothing, and the next row
 * access rebuilds it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.text.MutableDouble;
import com.valroro.datetime.NumberCell;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * One worksheet of an XLSX package: the entry read from the workbook's <sheets> list, the parsed
 * sheet part (document) and its dependent parts. Edits made through SheetEditor are written into
 * the sheet XML: rows and cells of <sheetData>, <cols>, <mergeCells>, <sheetView> and
 * <sheetFormatPr>. Rows are wrapped in SheetRows, loaded from <sheetData> on first use.
 */
class WorksheetPart extends BaseValue
{
    /**
     * The collection holding this sheet; its own owner is the package object that resolves
     * relationships and parts and holds the style sheet and shared strings used here.
     */
    public SheetCollection owner = null;
    public MutableString sheetName = null;
    public MutableString partPath = null;
    public MutableString relationshipId = null;
    public MutableString contentType = null;
    public MutableString partName = null;
    /**
     * The element whose name attribute setSheetName keeps in step with sheetName.
     */
    public Element relationshipsElement = null;
    /**
     * The parsed sheet part, null until loadSheetPart finds it; root() hands out its root element.
     */
    public XmlDeclaration document = null;
    /**
     * The same object as document, held through a second retain taken in loadSheetPart, so
     * onRelease releases each of the two fields once.
     */
    public XmlDeclaration sheetXmlPart = null;
    public WorksheetRelation relationships = null;
    public MutableString commentsPartPath = null;
    public XmlDeclaration commentsPart = null;
    /** The sheet's legacy VML drawing (comment boxes), written at path when the package is saved. */
    public PartRef vmlDrawingPart = null;
    public NodeList tableParts = null;
    public NodeList pivotTableParts = null;
    public NodeList conditionalFormattings = null;
    /**
     * Cache of SheetRows wrappers, one per child of <sheetData> and in the same order; null means
     * not built yet, and loadRows then rebuilds it from the XML.
     */
    public NodeList rows = null;
    public NodeList mergedRanges = null;
    public MutableString namespace = null;
    public MutableString sheetPath = null;

    public WorksheetPart(SheetCollection owner)
    {
        this.owner = owner;
    }

    /**
     * Loads the sheet part on first use: its path is the target of the workbook relationship
     * named by relationshipId ("worksheets/sheet1.xml" is taken relative to /xl/). document stays
     * null when the part can't be found.
     */
    public void loadSheetPart()
    {
        // Nothing is done if the part is already loaded or if there is no package to resolve
        // against, so repeated calls from root() cost only this check.
        if (document != null || owner == null || owner.owner == null)
            return;
        WorksheetRelation rels = owner.owner.getRelationships();
        // A missing relationship table or relationshipId leaves target null, and the load is
        // skipped.
        MutableString target = rels == null || relationshipId == null ? null : rels.findTargetById(relationshipId);
        if (target == null)
            return;
        String path = target.toString();
        // A target that already starts with "/" is used unchanged.
        sheetPath = new MutableString(path.startsWith("/") ? path : "/xl/" + path);
        document = owner.owner.getPartByName(sheetPath);
        // The second reference is taken only when the part was found.
        sheetXmlPart = document == null ? null : (XmlDeclaration) document.retain();
    }

    /** The path of the sheet part in the package, known once loadSheetPart has run. */
    public MutableString getPartPath()
    {
        return sheetPath;
    }

    public MutableString getName()
    {
        return sheetName;
    }

    public boolean hasName()
    {
        return sheetName != null && sheetName.length() > 0;
    }

    public MutableString getNamespace()
    {
        return namespace;
    }

    public WorksheetRelation getRelationships()
    {
        return relationships;
    }

    public NodeList getTableParts()
    {
        return tableParts;
    }

    public NodeList getConditionalFormats()
    {
        return conditionalFormattings;
    }

    public NodeList getChildren()
    {
        // Null when the sheet part cannot be loaded.
        return root() == null ? null : root().getChildren();
    }

    /** The <sheetData> rows, each one a SheetRows (as the loader reads them). */
    public NodeList getRows()
    {
        return loadRows();
    }

    public MutableString getVisibility()
    {
        return partName;
    }

    public boolean isTabSelected()
    {
        // Only the first sheetView is checked; a missing sheetViews, sheetView or tabSelected
        // attribute reads as not selected, and nothing is created here.
        Element view = child("sheetViews", false);
        view = view == null ? null : view.getChild("sheetView", 0);
        return view != null && AttributeUtil.getIntAttribute(view, "tabSelected", 0) != 0;
    }

    /**
     * Column widths are stored in characters: one is as wide as a character of the workbook's first font, measured
     * as an XLS sheet measures its own (Worksheet2.computeCharWidth); a workbook without fonts measures at 11 points.
     */
    public double getWidthScale()
    {
        // Unlike loadSheetPart, this reads owner.owner without a null check, so the sheet must
        // belong to a package. Font 0's name, size and bold flag are what is measured.
        FontSettings font = owner.owner.styleSheet.fontAt(0);
        NumberCell metrics = font == null ? new NumberCell(null, 11.0, false) : new NumberCell(font.getFontName(), font.getFontSize(), font.getBold());
        MutableDouble width = new MutableDouble(0.0);
        // measureDefaultChar writes the width of one character into width; setColumnWidths divides
        // by this value.
        ArchiveCodec.measureDefaultChar(metrics, width, null);
        // metrics exists only for the measurement, so it is released before returning.
        metrics.release();
        return width.getValue();
    }

    public double getDefaultRowHeight()
    {
        Element format = child("sheetFormatPr", false);
        // A missing <sheetFormatPr> and a missing defaultRowHeight attribute both give 15.0.
        return format == null ? 15.0 : AttributeUtil.getDoubleAttribute(format, "defaultRowHeight", 15.0);
    }

    public boolean getOutline()
    {
        Element outline = child("sheetPr", false);
        outline = outline == null ? null : outline.getChild("outlinePr", 0);
        // A missing outlinePr or summaryBelow attribute counts as true; only summaryBelow="0"
        // gives false.
        return outline == null || AttributeUtil.getIntAttribute(outline, "summaryBelow", 1) != 0;
    }

    public boolean getOutlineColumns()
    {
        Element outline = child("sheetPr", false);
        outline = outline == null ? null : outline.getChild("outlinePr", 0);
        // Same rule as getOutline, read from summaryRight.
        return outline == null || AttributeUtil.getIntAttribute(outline, "summaryRight", 1) != 0;
    }

    /** The <headerFooter> settings, or null when the sheet has none. The caller releases the result. */
    public SheetHeaderInfo getHeaderFooter()
    {
        Element hf = child("headerFooter", false);
        if (hf == null)
            return null;
        // When an attribute is absent, differentFirst and differentOddEven read as false and
        // scaleWithDoc and alignWithMargins as true; each missing text child becomes null.
        return new SheetHeaderInfo(
            AttributeUtil.readBooleanAttribute(hf, "differentFirst", false),
            AttributeUtil.readBooleanAttribute(hf, "differentOddEven", false),
            AttributeUtil.readBooleanAttribute(hf, "scaleWithDoc", true),
            AttributeUtil.readBooleanAttribute(hf, "alignWithMargins", true),
            headerFooterText(hf, "oddHeader"), headerFooterText(hf, "oddFooter"),
            headerFooterText(hf, "evenHeader"), headerFooterText(hf, "evenFooter"),
            headerFooterText(hf, "firstHeader"), headerFooterText(hf, "firstFooter"));
    }

    private static ValueHolder2 headerFooterText(Element hf, String name)
    {
        Element text = hf.getChild(name, 0);
        // Only the first child of that name is read; an absent child gives null rather than empty
        // text.
        return text == null ? null : new ValueHolder2(text.getValue(true));
    }

    public ExtensionList2 getExtLstElement()
    {
        Element ext = child("extLst", false);
        // Wraps the element in place; no <extLst> gives null.
        return ext == null ? null : new ExtensionList2(ext);
    }

    // ---- cells -------------------------------------------------------------------------------

    public Cell2 getCell(int column, int row)
    {
        // Lookup only: findRow with create false never adds a row, so reading an empty cell leaves
        // the XML unchanged.
        SheetRows r = findRow(row, false);
        return r == null ? null : r.findRow(column);
    }

    public Cell2 removeCell(int column, int row)
    {
        SheetRows r = findRow(row, false);
        // Null when the row or cell is absent; otherwise the removed cell is returned.
        return r == null ? null : r.removeRow(column);
    }

    /** Text cells go to the shared strings ("s"). */
    public Cell2 setInlineString(int column, int row, MutableString value)
    {
        // findRow with create true inserts a missing row in order, and getOrCreateRow supplies the
        // cell, so the setters also work on empty positions.
        Cell2 cell = findRow(row, true).getOrCreateRow(column);
        cell.setSharedString(value);
        return cell;
    }

    public void setStringCell(int column, int row, MutableString value)
    {
        setInlineString(column, row, value);
    }

    public Cell2 setNumericCell(int column, int row, double value)
    {
        Cell2 cell = findRow(row, true).getOrCreateRow(column);
        cell.setNumber(value);
        return cell;
    }

    public Cell2 setBooleanCell(int column, int row, boolean value)
    {
        Cell2 cell = findRow(row, true).getOrCreateRow(column);
        cell.setBoolean(value);
        return cell;
    }

    /** Error cells keep their text as a value of type "e" (Cell2.setInlineString). */
    public Cell2 setErrorCell(int column, int row, MutableString value)
    {
        Cell2 cell = findRow(row, true).getOrCreateRow(column);
        cell.setInlineString(value);
        return cell;
    }

    public Cell2 setFormulaCell(int column, int row, NameDefinition formula)
    {
        Cell2 cell = findRow(row, true).getOrCreateRow(column);
        cell.setFormula(formula);
        return cell;
    }

    public NameDefinition getFormula(int column, int row)
    {
        Cell2 cell = getCell(column, row);
        return cell == null ? null : cell.getFormula();
    }

    public MutableString getSharedString(int index)
    {
        // A missing package, table, entry or entry text each yields null.
        SharedStringTable table = owner == null || owner.owner == null ? null : owner.owner.getSharedStrings();
        SharedStringEntry entry = table == null ? null : table.getEntry(index);
        // The text is retained before it is returned, so the caller gets a reference of its own.
        return entry == null || entry.text == null ? null : (MutableString) entry.text.retain();
    }

    /** A style index of -1 (or 0) removes "s" from the cell. */
    public void setCellStyleIndex(int column, int row, int index)
    {
        // Only a positive index may create the row and cell. Clearing uses plain lookup, so
        // clearing a cell that does not exist returns without adding anything. For example, index
        // 3 sets s="3", while index 0 or -1 removes s.
        Cell2 cell = index > 0 ? findRow(row, true).getOrCreateRow(column) : getCell(column, row);
        if (cell == null)
            return;
        if (index > 0)
            AttributeUtil.setIntAttribute(cell.getElement(), "s", index);
        else
            cell.getElement().removeAttribute("s");
    }

    /** Finds the first cell with the given style; its column and row are written to the holders. */
    public boolean findCellByStyle(int style, ByteBuf column, ByteBuf row)
    {
        // Rows are scanned in list order (ascending row index) and cells in list order within each
        // row, so the first match found is reported. A cell without s reads as style 0, so a
        // search for style 0 stops at the first unstyled cell.
        NodeList list = loadRows();
        for (int i = 0, n = ArchiveCodec.countItems(list); i < n; i++)
        {
            SheetRows r = (SheetRows) ArchiveCodec.itemAt2(list, i);
            NodeList cells = r.getRowList();
            for (int j = 0, m = ArchiveCodec.countItems(cells); j < m; j++)
            {
                Cell2 cell = (Cell2) ArchiveCodec.itemAt2(cells, j);
                if (AttributeUtil.getIntAttribute(cell.getElement(), "s", 0) == style)
                {
                    // Both holders are set only on a match; on false they keep whatever they held.
                    column.set(cell.getColumn());
                    row.set(r.getRowIndex());
                    return true;
                }
            }
        }
        return false;
    }

    /** Finds the cell holding the master of shared formula si; its column and row go to the holders. */
    public boolean findSharedFormula(int index, ByteBuf column, ByteBuf row)
    {
        NodeList list = loadRows();
        for (int i = 0, n = ArchiveCodec.countItems(list); i < n; i++)
        {
            SheetRows r = (SheetRows) ArchiveCodec.itemAt2(list, i);
            NodeList cells = r.getRowList();
            for (int j = 0, m = ArchiveCodec.countItems(cells); j < m; j++)
            {
                Cell2 cell = (Cell2) ArchiveCodec.itemAt2(cells, j);
                Element f = cell.getElement().getChild("f", 0);
                // Requiring ref selects the master cell, which carries the range of the shared
                // formula; the other cells in the group have an <f> with the same si but no ref. A
                // missing si reads as -1, which a non-negative index never matches.
                if (f != null && f.getAttribute("ref") != null && AttributeUtil.getIntAttribute(f, "si", -1) == index)
                {
                    column.set(cell.getColumn());
                    row.set(r.getRowIndex());
                    return true;
                }
            }
        }
        return false;
    }

    /** Array formulas keep their text in the master cell only; the rows are reloaded after a change. */
    public void expandArrayFormulas()
    {
        // Dropping the cache makes the next loadRows rebuild the wrappers from the current
        // <sheetData>.
        if (rows != null)
        {
            rows.release();
            rows = null;
        }
    }

    /**
     * Adds the text to the workbook's shared strings (once) and returns its index as text; a
     * workbook without a shared-strings part gets one (createSharedStrings).
     */
    public MutableString findSheetIndex(MutableString value)
    {
        SharedStringTable table = owner == null || owner.owner == null ? null : owner.owner.createSharedStrings();
        // internString gives the index of the text, whether it was already in the table or just
        // added.
        return table == null ? null : AttributeUtil.intToValue(table.internString(value));
    }

    // ---- rows and columns --------------------------------------------------------------------

    public void setRowHeights(int first, int last, short height, Constants.TriState custom)
    {
        // first..last is inclusive, and each row is created when missing, so a range of empty rows
        // gains row elements.
        for (int row = first; row <= last; row++)
        {
            Element e = findRow(row, true).getRowElement();
            // height is in twentieths of a point: 300 gives an ht of 15 (300 / 20).
            e.setAttribute("ht", AttributeUtil.toPercentValue(height / 20.0));
            // Any TriState other than _true writes customHeight as false.
            AttributeUtil.setBoolAttribute(e, "customHeight", custom == Constants.TriState._true);
        }
    }

    public void setRowsHidden(int first, int last, boolean hidden)
    {
        // Each row in the inclusive range is created when missing before hidden is set.
        for (int row = first; row <= last; row++)
            AttributeUtil.setBoolAttribute(findRow(row, true).getRowElement(), "hidden", hidden);
    }

    public void setRowStyle(int row, int style)
    {
        findRow(row, true).setStyleIndex(style);
    }

    public void setColumnWidths(int first, int last, short width, Constants.TriState custom)
    {
        // One <col> element carries the whole range; it is found by an exact min/max match or
        // added.
        Element col = column(first, last);
        // width is in twentieths, like row heights, and is then divided by getWidthScale to give
        // characters. With a scale of 7.0, a width of 2800 gives 2800 / 20 / 7 = 20.
        col.setAttribute("width", AttributeUtil.toPercentValue(width / 20.0 / getWidthScale()));
        AttributeUtil.setBoolAttribute(col, "customWidth", custom == Constants.TriState._true);
    }

    public void setColumnsHidden(int first, int last, boolean hidden)
    {
        // Uses the <col> for exactly first..last, adding one when none matches.
        AttributeUtil.setBoolAttribute(column(first, last), "hidden", hidden);
    }

    public void setColumnStyle(int columnIndex, int style)
    {
        // A single column is a <col> whose min and max are both columnIndex + 1.
        AttributeUtil.setIntAttribute(column(columnIndex, columnIndex), "style", style);
    }

    public void insertRows(int first, int count)
    {
        // Only the row indexes of the wrappers change: rows at or after first move down by count.
        shiftRows(first, count);
    }

    public void deleteRows(int first, int count)
    {
        // Each row from first to first + count - 1 that exists is removed both from <sheetData>
        // and from the cache, which keeps the two lists aligned for findRow's insertion position.
        // Missing rows are skipped.
        for (int row = first; row < first + count; row++)
        {
            SheetRows r = findRow(row, false);
            if (r != null)
            {
                child("sheetData", false).removeChild(child("sheetData", false).indexOfChild(r.getRowElement()));
                // indexOfRow finds the wrapper by identity in the cache.
                ArchiveCodec.removeAt(rows, indexOfRow(r), true);
            }
        }
        // Later rows move up by count: deleting 2 rows at 5 moves row 7 to row 5.
        shiftRows(first + count, -count);
    }

    public void insertColumns(int first, int count)
    {
        shiftColumns(first, count);
    }

    public void deleteColumns(int first, int count)
    {
        // Cells in the deleted columns are removed from every row and released; then the later
        // columns shift left. For example, deleting 2 columns at 2 moves column 4 to column 2.
        NodeList list = loadRows();
        for (int i = 0, n = ArchiveCodec.countItems(list); i < n; i++)
        {
            SheetRows r = (SheetRows) ArchiveCodec.itemAt2(list, i);
            for (int c = first; c < first + count; c++)
            {
                Cell2 cell = r.removeRow(c);
                if (cell != null)
                    cell.release();
            }
        }
        shiftColumns(first + count, -count);
    }

    /** Moves the rows listed in indices (relative to src) so they start at dst. */
    public void moveRows(int[] indices, int src, int dst, int v3, int v4)
    {
        // The i-th listed row ends up at dst + i, so the listed rows are packed together whatever
        // their gaps. For example, indices {0, 2} with src 10 and dst 4 move rows 10 and 12 to
        // rows 4 and 5. Listed rows that do not exist are skipped.
        for (int i = 0; i < indices.length; i++)
        {
            SheetRows r = findRow(src + indices[i], false);
            if (r != null)
                r.setRowIndex(dst + i);
        }
    }

    /** Moves the cells listed in indices (columns relative to src) of row v3 so they start at dst. */
    public void moveCells(int[] indices, int src, int dst, int v3, int v4)
    {
        // Row v3 holds the cells; if there is no such row, nothing moves.
        SheetRows r = findRow(v3, false);
        if (r == null)
            return;
        for (int i = 0; i < indices.length; i++)
        {
            // The same packing as moveRows, applied to columns: the i-th listed cell goes to
            // column dst + i.
            Cell2 cell = r.findRow(src + indices[i]);
            if (cell != null)
                cell.setColumnIndex(dst + i);
        }
    }

    /** Moves the area (column, row, end column, end row) by dx columns and dy rows. */
    public void moveArea(int column, int row, int endColumn, int endRow, int dx, int dy)
    {
        // Every cell of every loaded row receives applyRangeEdit with the area and the dx and dy
        // offsets.
        NodeList list = loadRows();
        for (int i = 0, n = ArchiveCodec.countItems(list); i < n; i++)
        {
            SheetRows r = (SheetRows) ArchiveCodec.itemAt2(list, i);
            r.loadRows();
            NodeList cells = r.getRowList();
            for (int j = 0, m = ArchiveCodec.countItems(cells); j < m; j++)
            {
                Cell2 cell = (Cell2) ArchiveCodec.itemAt2(cells, j);
                cell.applyRangeEdit(column, row, endColumn, endRow, dx, dy);
            }
        }
    }

    public void removeSheetRule(int index)
    {
        // Does nothing if there is no list or if the index is negative or out of range.
        if (conditionalFormattings != null && index >= 0 && index < ArchiveCodec.countItems(conditionalFormattings))
            ArchiveCodec.removeAt(conditionalFormattings, index, true);
    }

    /** The conditional formatting objects keep the rules; the sheet records none itself, so none is found. */
    public boolean findNextRule(int v1, int v2, int v3, ValueTypes.ConditionPart kind, int v5, ByteBuf first, ByteBuf second)
    {
        return false;
    }

    public boolean readRule(int v1, CellHolder first, ValueTypes.RuleValue kind, CellHolder second, BoolHolder out)
    {
        return false;
    }

    // ---- merges, view, protection --------------------------------------------------------------

    public void clearMergedRanges()
    {
        // Removes the whole <mergeCells> element, so every merged range goes at once.
        Element merge = child("mergeCells", false);
        if (merge != null)
            root().removeChild(root().indexOfChild(merge));
    }

    public void setMerged(int column, int row, int endColumn, int endRow, boolean commit)
    {
        // <mergeCells> is created on the first merge, and each call appends one <mergeCell> whose
        // ref is the range text.
        Element merge = child("mergeCells", true);
        MutableString ref = rangeRef(column, row, endColumn, endRow);
        merge.addChild("mergeCell", "ref", ref);
        // ref is released once it has been handed to addChild.
        ref.release();
        // The count attribute is updated only here when commit is true, or later by
        // commitMergedRanges. This lets a batch of merges pass false and commit once at the end.
        if (commit)
            commitMergedRanges();
    }

    public void commitMergedRanges()
    {
        Element merge = child("mergeCells", false);
        // count is set to the current number of children, so it is correct after any number of
        // setMerged calls.
        if (merge != null)
            AttributeUtil.setIntAttribute(merge, "count", ArchiveCodec.countItems(merge.getChildren()));
    }

    public void setSheetName(MutableString name)
    {
        // The old name is released and the new one retained, so this object always owns its own
        // reference; a null name clears it.
        if (sheetName != null)
            sheetName.release();
        sheetName = name == null ? null : (MutableString) name.retain();
        // The new name is also written to the entry element, when one is attached.
        if (relationshipsElement != null)
            relationshipsElement.setAttribute("name", name);
    }

    public void setSelection(SelectionSet selection)
    {
        // view() adds sheetViews and sheetView when missing, and a <selection> is added if absent.
        Element view = view();
        Element sel = view.getChild("selection", 0);
        if (sel == null)
            sel = view.addChild("selection", true);
        // Only the first range of the set is written to sqref; a null or empty set leaves sqref
        // unchanged, although the selection element may still have been added.
        if (selection != null && ArchiveCodec.countItems(selection.ranges) > 0)
            {
            SelectionRange range = selection.getRange(0);
            sel.setAttribute("sqref", rangeRef(range.left, range.top, range.right, range.bottom));
        }
    }

    public void setActiveCell(int column, int row)
    {
        Element sel = view().getChild("selection", 0);
        if (sel == null)
            sel = view().addChild("selection", true);
        // currencyFormat takes the row first and then the column, the reverse of this method's
        // parameters.
        sel.setAttribute("activeCell", BuiltinNumberFormats.currencyFormat(row, column));
    }

    public void setTopLeftCell(int column, int row)
    {
        view().setAttribute("topLeftCell", BuiltinNumberFormats.currencyFormat(row, column));
    }

    public void setUsedRange(int column, int row, int endColumn, int endRow)
    {
        // <dimension> is created if missing, and its ref is overwritten.
        child("dimension", true).setAttribute("ref", rangeRef(column, row, endColumn, endRow));
    }

    public void setViewRange(int column, int row, int endColumn, int endRow)
    {
        setTopLeftCell(column, row);
    }

    public boolean getPane(ByteBuf column, ByteBuf row)
    {
        // view() creates sheetViews and sheetView when absent, so even this query can add elements
        // to the XML. Missing xSplit and ySplit attributes read as 0.
        Element pane = view().getChild("pane", 0);
        if (pane == null)
            return false;
        column.set(AttributeUtil.getIntAttribute(pane, "xSplit", 0));
        row.set(AttributeUtil.getIntAttribute(pane, "ySplit", 0));
        return true;
    }

    public int getRowAnchor(ByteBuf column)
    {
        // The same pane lookup as getPane: xSplit goes into column and ySplit is returned, and
        // with no pane both are 0.
        Element pane = view().getChild("pane", 0);
        column.set(pane == null ? 0 : AttributeUtil.getIntAttribute(pane, "xSplit", 0));
        return pane == null ? 0 : AttributeUtil.getIntAttribute(pane, "ySplit", 0);
    }

    public boolean getPrintArea(ByteBuf column, ByteBuf row, ByteBuf endColumn, ByteBuf endRow)
    {
        return false;
    }

    public SheetPolicy.ActionResult checkEdit(int column, int row)
    {
        return checkEditRange(column, row, column, row);
    }

    public SheetPolicy.ActionResult checkEditRange(int column, int row, int endColumn, int endRow)
    {
        // Any <sheetProtection> element blocks edits whatever its attributes; the cell range is
        // not consulted.
        return child("sheetProtection", false) != null
            ? SheetPolicy.ActionResult._spreadsheet_action_not_allowed_protected
            : SheetPolicy.ActionResult._spreadsheet_action_allowed;
    }

    public SheetPolicy.ActionResult checkFormat(int column, int row)
    {
        return checkFormatRange(column, row, column, row);
    }

    public SheetPolicy.ActionResult checkFormatRange(int column, int row, int endColumn, int endRow)
    {
        Element protection = child("sheetProtection", false);
        // An absent formatCells attribute counts as 1, so a protection element without it blocks
        // formatting; only formatCells="0" allows formatting.
        return protection != null && AttributeUtil.getIntAttribute(protection, "formatCells", 1) != 0
            ? SheetPolicy.ActionResult._spreadsheet_action_not_allowed_protected
            : SheetPolicy.ActionResult._spreadsheet_action_allowed;
    }

    /** Drops the loaded row wrappers; the XML keeps every edit. */
    public void clean()
    {
        expandArrayFormulas();
    }

    @Override
    public BaseValue copy()
    {
        // the copy shares the loaded sheet document
        loadSheetPart();
        // loadSheetPart runs first so the copy receives the loaded document. Only document and
        // sheetXmlPart are retained for the copy; the other fields share the same references, and
        // rows stays null so the copy builds its own wrappers.
        WorksheetPart result = new WorksheetPart(owner);
        result.sheetName = sheetName;
        result.partPath = partPath;
        result.relationshipId = relationshipId;
        result.contentType = contentType;
        result.partName = partName;
        result.relationshipsElement = relationshipsElement;
        result.document = document == null ? null : (XmlDeclaration) document.retain();
        result.sheetXmlPart = sheetXmlPart == null ? null : (XmlDeclaration) sheetXmlPart.retain();
        result.relationships = relationships;
        result.commentsPartPath = commentsPartPath;
        result.commentsPart = commentsPart;
        result.vmlDrawingPart = vmlDrawingPart;
        result.tableParts = tableParts;
        result.pivotTableParts = pivotTableParts;
        result.conditionalFormattings = conditionalFormattings;
        result.namespace = namespace;
        result.sheetPath = sheetPath;
        return result;
    }

    @Override
    public void onRelease()
    {
        // Releases what this object retained: the row cache it built and its two references to the
        // sheet part.
        if (rows != null)
            rows.release();
        if (document != null)
            document.release();
        if (sheetXmlPart != null)
            sheetXmlPart.release();
    }

    /** A package part with the path it is stored under. */
    public static class PartRef
    {
        public XmlDeclaration part = null;
        public MutableString path = null;
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** "A1:B2" for the 0-based corners. */
    private static MutableString rangeRef(int column, int row, int endColumn, int endRow)
    {
        // currencyFormat takes the row first, then the column; the two texts are released once
        // they are joined with ":".
        MutableString first = BuiltinNumberFormats.currencyFormat(row, column);
        MutableString last = BuiltinNumberFormats.currencyFormat(endRow, endColumn);
        MutableString ref = new MutableString(first.toString() + ":" + last.toString());
        first.release();
        last.release();
        return ref;
    }

    private Element root()
    {
        // Every element lookup starts here, so the part loads on first access; the result is null
        // when the part cannot be found.
        loadSheetPart();
        return document == null ? null : document.root;
    }

    private Element child(String name, boolean create)
    {
        Element r = root();
        if (r == null)
            return null;
        // With create false, a missing element gives null; with create true, it is added as a new
        // child of the root.
        Element e = r.getChild(name, 0);
        return e == null && create ? r.addChild(name, false) : e;
    }

    private Element view()
    {
        // Returns the first sheetView, adding sheetViews and sheetView when they are absent.
        Element views = child("sheetViews", true);
        Element view = views.getChild("sheetView", 0);
        return view == null ? views.addChild("sheetView", false) : view;
    }

    /** The <col> element covering exactly first..last (0-based), added when missing. */
    private Element column(int first, int last)
    {
        Element cols = child("cols", true);
        NodeList list = cols.getChildren();
        for (int i = 0, n = ArchiveCodec.countItems(list); i < n; i++)
        {
            Element col = (Element) ArchiveCodec.itemAt2(list, i);
            // min and max are 1-based while first and last are 0-based: columns 0..2 match min 1
            // and max 3.
            if (AttributeUtil.getIntAttribute(col, "min", 0) == first + 1 && AttributeUtil.getIntAttribute(col, "max", 0) == last + 1)
                return col;
        }
        Element col = cols.addChild("col", true);
        col.setAttribute("min", first + 1);
        col.setAttribute("max", last + 1);
        return col;
    }

    private NodeList loadRows()
    {
        // Built once, in document order, with one wrapper per child of <sheetData>. child with
        // create true adds <sheetData> to a sheet that lacks it.
        if (rows == null)
        {
            rows = new NodeList();
            Element data = child("sheetData", true);
            NodeList list = data == null ? null : data.getChildren();
            for (int i = 0, n = ArchiveCodec.countItems(list); i < n; i++)
            {
                SheetRows r = new SheetRows(this);
                r.setRowElement((Element) ArchiveCodec.itemAt2(list, i));
                ArchiveCodec.appendItem(rows, r, false);
            }
        }
        return rows;
    }

    private int indexOfRow(SheetRows row)
    {
        NodeList list = loadRows();
        for (int i = 0, n = ArchiveCodec.countItems(list); i < n; i++)
            if (ArchiveCodec.itemAt2(list, i) == row)
                return i;
        return -1;
    }

    /** The row with the given 0-based index; rows are kept in ascending order. */
    private SheetRows findRow(int row, boolean create)
    {
        NodeList list = loadRows();
        int pos = ArchiveCodec.countItems(list);
        // A linear scan that stops at the first row past the wanted index. pos is then the
        // insertion point, or the end of the list if no row is larger, so inserting there keeps
        // ascending order. For example, with rows 1, 4 and 9, looking for row 6 gives pos 2,
        // between 4 and 9.
        for (int i = 0, n = pos; i < n; i++)
        {
            SheetRows r = (SheetRows) ArchiveCodec.itemAt2(list, i);
            if (r.getRowIndex() == row)
                return r;
            if (r.getRowIndex() > row)
            {
                pos = i;
                break;
            }
        }
        if (!create)
            return null;
        Element e = new Element(new MutableString("row"), false, false);
        // The same pos is used in <sheetData> and in the cache, which stays correct only while
        // both hold the same rows in the same order.
        child("sheetData", true).insertChild(e, pos, true);
        SheetRows r = new SheetRows(this);
        r.setRowElement(e);
        r.setRowIndex(row);
        ArchiveCodec.insert(list, r, pos, false);
        return r;
    }

    private void shiftRows(int first, int delta)
    {
        NodeList list = loadRows();
        // Walks backward and changes only indexes, leaving the list order untouched; delta is
        // negative when rows are deleted.
        for (int i = ArchiveCodec.countItems(list) - 1; i >= 0; i--)
        {
            SheetRows r = (SheetRows) ArchiveCodec.itemAt2(list, i);
            if (r.getRowIndex() >= first)
                r.setRowIndex(r.getRowIndex() + delta);
        }
    }

    private void shiftColumns(int first, int delta)
    {
        NodeList list = loadRows();
        for (int i = 0, n = ArchiveCodec.countItems(list); i < n; i++)
        {
            NodeList cells = ((SheetRows) ArchiveCodec.itemAt2(list, i)).getRowList();
            // Column indexes of cells at or after first change by delta, which is negative for
            // deletes; the cell order in each row is not touched.
            for (int j = ArchiveCodec.countItems(cells) - 1; j >= 0; j--)
            {
                Cell2 cell = (Cell2) ArchiveCodec.itemAt2(cells, j);
                if (cell.getColumn() >= first)
                    cell.setColumnIndex(cell.getColumn() + delta);
            }
        }
    }
}
