/*
 * Wraps one row element of a worksheet and a lazily built list of Cell2 objects, one per "c"
 * child, found and placed by column. insertRow and createRow insert before the first entry with a
 * larger column, using the same position in the list and among the row element's children, and
 * they write each cell's "r" attribute from the row index and column. The row index is read once
 * from the row's 1-based "r" attribute and cached zero-based. Height, hidden and style setters
 * write attributes straight onto the row element.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.Element;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.PathPattern;
import com.valroro.o2.formula.xml.XmlTypes;

class SheetRows extends BaseValue
{
    public WorksheetPart sheet;
    public NodeList rowList;
    public Element rowElement;
    public int rowIndex;

    public Element getRowElement()
    {
        return rowElement;
    }

    /**
     * Takes an existing Cell2, points it back at this object and gives it column; the cell's own
     * element is inserted as a child rather than a new one being created.
     */
    public Cell2 insertRow(int column, Cell2 cell)
    {
        int insertPos = -1;
        NodeList rows = getRowList();
        for (int i = 0, rowCount = ArchiveCodec.size(rows); i < rowCount; ++i)
        {
            Cell2 row = (Cell2) ArchiveCodec.get(rows, i);
            if (row.getColumn() > column)
            {
                insertPos = i;
                break;
            }
        }
        if (insertPos == -1)
        {
            insertPos = ArchiveCodec.count(rows);
        }
        cell.setSheet(this);
        // Example: with cells at columns 1 and 4, column 3 goes to position 1, between them; a
        // column above all existing ones is appended.
        ArchiveCodec.insert(rows, cell, insertPos, false);
        cell.setColumnIndex(column);
        Element element = cell.getElement();
        rowElement.insertChild(element, insertPos, true);
        MutableString a1Ref = BuiltinNumberFormats.currencyFormat(getRowIndex(), column);
        element.setAttribute("r", a1Ref);
        if (a1Ref != null)
        {
            a1Ref.decRef();
        }
        return cell;
    }

    public void setRowHeight(double height, XmlTypes.TriState customHeight)
    {
        // True writes customHeight, false removes it and any other value leaves it as it is; ht is
        // written in every case.
        if (customHeight == XmlTypes.TriState._true)
        {
            AttributeUtil.setBoolAttribute(rowElement, "customHeight", true);
        }
        else if (customHeight == XmlTypes.TriState._false)
        {
            rowElement.setAttribute("customHeight", (MutableString) null);
        }
        AttributeUtil.setDoubleAttribute(rowElement, "ht", height);
    }

    public void setRowIndex(int provideIndex)
    {
        // Loads the stored index first, so an unchanged index writes nothing.
        if (rowIndex == -1)
        {
            MutableString value = rowElement.getAttributeValue("r");
            if (value != null)
            {
                rowIndex = value.toInt() - 1;
                if (value != null)
                {
                    value.decRef();
                }
            }
        }
        if (rowIndex != provideIndex)
        {
            rowIndex = provideIndex;
            // The attribute is 1-based: setRowIndex(9) writes r="10".
            MutableString value = ArchiveCodec.fromRange(rowIndex + 1, 0);
            rowElement.setAttribute("r", value);
            if (value != null)
            {
                value.decRef();
            }
        }
    }

    /**
     * rowList is not reset, so a list loaded from an earlier element is kept.
     */
    public void setRowElement(Element rowElement)
    {
        this.rowElement = rowElement;
    }

    public void setHidden(XmlTypes.TriState hidden)
    {
        // The invalid value removes the attribute rather than writing false.
        if (XmlTypes.TriState._invalid_bool == hidden)
        {
            rowElement.setAttribute("hidden", (MutableString) null);
        }
        else
        {
            boolean bValue = (hidden == XmlTypes.TriState._true);
            AttributeUtil.setBoolAttribute(rowElement, "hidden", bValue);
        }
    }

    public int getRowIndex()
    {
        if (rowIndex == -1)
        {
            MutableString value = rowElement.getAttributeValue("r");
            // For example, r="5" gives rowIndex 4.
            rowIndex = value.toInt() - 1;
            if (value != null)
            {
                value.decRef();
            }
        }
        return rowIndex;
    }

    public Cell2 findRow(int column)
    {
        NodeList rows = getRowList();
        for (int i = 0, rowCount = ArchiveCodec.size(rows); i < rowCount; ++i)
        {
            Cell2 row = (Cell2) ArchiveCodec.get(rows, i);
            if (row.getColumn() == column)
            {
                return row;
            }
        }
        return null;
    }

    /**
     * Detaches the first cell with that column from both the list and the row element and clears
     * its back reference. The caller receives that cell, or null if none matched.
     */
    public Cell2 removeRow(int column)
    {
        Cell2 row = null;
        NodeList rows = getRowList();
        for (int i = 0, rowCount = ArchiveCodec.size(rows); i < rowCount; ++i)
        {
            if (((Cell2) ArchiveCodec.get(rows, i)).getColumn() == column)
            {
                row = (Cell2) ArchiveCodec.removeAt(rows, i, false);
                break;
            }
        }
        if (row != null)
        {
            rowElement.removeChild2(row.getElement());
            row.setSheet((SheetRows) null);
        }
        return row;
    }

    public NodeList getRowList()
    {
        loadRows();
        return rowList;
    }

    public Cell2 createRow(int column)
    {
        int insertPos = -1;
        NodeList rows = getRowList();
        for (int i = 0, rowCount = ArchiveCodec.size(rows); i < rowCount; ++i)
        {
            Cell2 row = (Cell2) ArchiveCodec.get(rows, i);
            if (row.getColumn() > column)
            {
                insertPos = i;
                break;
            }
        }
        if (insertPos == -1)
        {
            insertPos = ArchiveCodec.count(rows);
        }
        // Unlike insertRow, both the cell and its "c" element are new.
        final Cell2 cell = new Cell2(this);
        ArchiveCodec.insert(rows, cell, insertPos, false);
        cell.setColumnIndex(column);
        Element element = rowElement.addChild("c", false, insertPos);
        cell.setElement(element);
        MutableString a1Ref = BuiltinNumberFormats.currencyFormat(getRowIndex(), column);
        element.setAttribute("r", a1Ref);
        if (a1Ref != null)
        {
            a1Ref.decRef();
        }
        return cell;
    }

    public Cell2 getOrCreateRow(int column)
    {
        Cell2 row = findRow(column);
        if (row == null)
        {
            row = createRow(column);
        }
        return row;
    }

    public void loadRows()
    {
        // Built once; when rowElement is null the list stays empty and later calls don't rebuild
        // it.
        if (rowList == null)
        {
            rowList = ArchiveCodec.newList();
            if (rowElement != null)
            {
                MutableString path = rowElement.getDirectory();
                NodeList elements = rowElement.getChildren();
                for (int i = 0, elementCount = ArchiveCodec.size(elements); i < elementCount; ++i)
                {
                    Element element = (Element) ArchiveCodec.get(elements, i);
                    // Only children matching "c" under the row's directory become cells; other
                    // children are skipped.
                    if (((PathPattern) element).matchesPath(path, "c"))
                    {
                        final Cell2 cell = new Cell2(this);
                        cell.setElement(element);
                        ArchiveCodec.add(rowList, cell, false);
                    }
                }
                if (path != null)
                {
                    path.decRef();
                }
            }
        }
    }

    public WorksheetPart getSheet()
    {
        return sheet;
    }

    public void setStyleIndex(int index)
    {
        // A positive index sets s and customFormat. Zero or a negative index clears s and writes
        // customFormat as false.
        if (index > 0)
        {
            AttributeUtil.setBoolAttribute(rowElement, "customFormat", true);
            AttributeUtil.setIntAttribute(rowElement, "s", index);
        }
        else
        {
            AttributeUtil.setBoolAttribute(rowElement, "customFormat", false);
            rowElement.removeAttribute("s");
        }
    }

    public void refresh()
    {
        // Delegates to the owning worksheet.
        sheet.expandArrayFormulas();
    }

    public SheetRows(WorksheetPart s)
    {
        sheet = null;
        rowList = null;
        rowElement = null;
        rowIndex = 0;
        sheet = s;
        rowList = null;
        rowElement = null;
        // -1 marks the row index as not yet read from the XML.
        rowIndex = -1;
    }

    @Override
    public void release()
    {
        // Releases the cells and their list, but not sheet or rowElement.
        ArchiveCodec.releaseItems(rowList);
        if (rowList != null)
        {
            rowList.decRef();
            rowList = null;
        }
    }
}
