package com.valroro.o2.formula;

import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.EntryIndex;
import com.valroro.text.NodeList;

/**
 * The parts of a new XLSX workbook while it is built (EnumMapper.initWorkbookParts fills them in
 * order): content types, package and workbook relationships, the styles node, the workbook part
 * and the theme parts.
 */
class WorkbookContext extends DateFormatBase
{
    public EntryIndex entryIndex = null;
    public ContentTypeOverrides contentTypes = null;
    public ColorScheme2 partRelations = null;
    public ElementNode rootNode = null;
    public WorkbookPart workbookPart = null;
    public WorksheetRelation relationships = null;
    public NodeList themeParts = new NodeList();

    public WorkbookContext()
    {
    }

    @Override
    public void onRelease()
    {
        if (entryIndex != null)
            entryIndex.release();
        if (contentTypes != null)
            contentTypes.release();
        if (partRelations != null)
            partRelations.release();
        if (rootNode != null)
            rootNode.release();
        if (workbookPart != null)
            workbookPart.release();
        if (relationships != null)
            relationships.release();
        themeParts.release();
    }
}
