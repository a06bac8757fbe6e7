package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The sheets of an XLSX workbook in the order of the workbook's <sheets> list, with the workbook
 * part they were read from. Tab indices count every sheet; sheet indices count only the sheets
 * that have a name (the ones copied into the model).
 */
class SheetCollection extends BaseValue
{
    public WorkbookPackage owner = null;
    public XmlDeclaration workbookPart = null;
    public NodeList sheets = new NodeList();
    public NodeList definedNames = null;
    public NodeList formats = new NodeList();

    public SheetCollection()
    {
    }

    public int getSheetCount()
    {
        return ArchiveCodec.countItems(sheets);
    }

    public WorksheetPart getSheet(int index)
    {
        return containsSheet(index) ? (WorksheetPart) ArchiveCodec.itemAt2(sheets, index) : null;
    }

    public boolean containsSheet(int index)
    {
        return index >= 0 && index < getSheetCount();
    }

    public int indexOfSheet(MutableString name)
    {
        for (int i = 0, n = getSheetCount(); i < n; i++)
        {
            WorksheetPart sheet = getSheet(i);
            if (sheet.hasName() && name != null && sheet.getName().toString().equals(name.toString()))
                return i;
        }
        return -1;
    }

    /** Names are looked up workbook-wide; -1 is the workbook scope. */
    public int getDefaultScope()
    {
        return -1;
    }

    public WorksheetPart findSheet(MutableString name, int scope)
    {
        int index = indexOfSheet(name);
        return index == -1 || (scope != -1 && scope != index) ? null : getSheet(index);
    }

    /**
     * Flag 0 is a visible sheet, 1 a hidden one and 2 a very hidden one ("state" of the sheet
     * entry).
     */
    public boolean checkFlag(WorksheetPart sheet, int flag)
    {
        if (sheet == null)
            return false;
        MutableString state = sheet.getVisibility();
        int value = state == null || ArchiveCodec.equalsString(state, "visible") ? 0
            : ArchiveCodec.equalsString(state, "veryHidden") ? 2 : 1;
        return value == flag;
    }

    /** activeTab of the first workbookView, -1 when it isn't given. */
    public int getActiveTab()
    {
        Element root = workbookPart == null ? null : workbookPart.root;
        Element views = root == null ? null : root.getChild("bookViews", 0);
        Element view = views == null ? null : views.getChild("workbookView", 0);
        return view == null ? -1 : AttributeUtil.getIntAttribute(view, "activeTab", -1);
    }

    /** Tab index to sheet index: the number of named sheets before it, -1 for an unnamed one. */
    public int toSheetIndex(int tab)
    {
        if (!containsSheet(tab) || !getSheet(tab).hasName())
            return -1;
        int index = 0;
        for (int i = 0; i < tab; i++)
            if (getSheet(i).hasName())
                index++;
        return index;
    }

    /** Sheet index to tab index, the inverse of toSheetIndex; -1 when out of range. */
    public int mapIndex(int index)
    {
        for (int i = 0, n = getSheetCount(); i < n; i++)
        {
            if (getSheet(i).hasName() && index-- == 0)
                return i;
        }
        return -1;
    }

    /** The <definedName> entries of the workbook part, read on first use. */
    public NodeList getDefinedNames()
    {
        if (definedNames == null)
        {
            definedNames = new NodeList();
            Element root = workbookPart == null ? null : workbookPart.root;
            Element names = root == null ? null : root.getChild("definedNames", 0);
            NodeList list = names == null ? null : names.getChildren();
            for (int i = 0, n = ArchiveCodec.countItems(list); i < n; i++)
                ArchiveCodec.appendItem(definedNames, new DefinedName((Element) ArchiveCodec.itemAt2(list, i)), false);
        }
        return definedNames;
    }

    /** Index of the format in this workbook's list; a new format is appended. */
    public int indexOfFormat(CellFormat7 format)
    {
        int index = ArchiveCodec.indexOf(formats, format);
        return index != -1 ? index : ArchiveCodec.appendItem(formats, format, true);
    }

    /**
     * Appends a new empty worksheet: its <sheet> entry in the workbook part, a workbook
     * relationship to the first free "worksheets/sheet<n>.xml" (WorksheetRelation.getSheetRelation),
     * the content-type override and the sheet part itself (<worksheet> with an empty <sheetData>).
     */
    public WorksheetPart addSheet(MutableString name)
    {
        WorksheetRelation rels = owner.getRelationships();
        MutableString target = rels.getSheetRelation();
        LayoutRelation relation = (LayoutRelation) ArchiveCodec.itemAt2(rels.relationships, ArchiveCodec.countItems(rels.relationships) - 1);
        int sheetId = 1;
        for (int i = 0, n = getSheetCount(); i < n; i++)
            sheetId = Math.max(sheetId, getSheet(i).partPath == null ? 0 : getSheet(i).partPath.toInt() + 1);
        WorksheetPart sheet = new WorksheetPart(this);
        sheet.sheetName = new MutableString(name.toString());
        sheet.partPath = AttributeUtil.intToValue(sheetId);
        sheet.relationshipId = new MutableString(relation.id.toString());
        Element entry = workbookPart.root.getChild("sheets", 0).addChildAttribute("sheet", "name", sheet.sheetName);
        entry.addAttribute("sheetId", sheet.partPath);
        entry.addAttribute("r:id", sheet.relationshipId);
        sheet.relationshipsElement = entry;
        sheet.sheetPath = new MutableString("/xl/" + target.toString());
        ((ContentTypeOverrides) owner.contentTypes).addOverride(sheet.sheetPath,
            new MutableString("application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"));
        sheet.document = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(sheet.document.encodingAttrs);
        ((PathPattern) sheet.document.standaloneAttrs).setPrefix(new MutableString("worksheet"));
        sheet.document.standaloneAttrs.addAttribute("xmlns", new MutableString("http://schemas.openxmlformats.org/spreadsheetml/2006/main"));
        sheet.document.standaloneAttrs.addAttribute("xmlns:r", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
        sheet.document.standaloneAttrs.addChild("sheetData", false);
        sheet.sheetXmlPart = (XmlDeclaration) sheet.document.retain();
        target.release();
        ArchiveCodec.appendItem(sheets, sheet, false);
        return sheet;
    }

    /** Removes the sheet and its entry in the workbook part. */
    public boolean removeSheet(WorksheetPart sheet)
    {
        int index = ArchiveCodec.indexOf(sheets, sheet);
        if (index == -1)
            return false;
        Element entry = sheet.relationshipsElement;
        Element root = workbookPart == null ? null : workbookPart.root;
        Element list = root == null ? null : root.getChild("sheets", 0);
        if (entry != null && list != null && list.indexOfChild(entry) != -1)
            list.removeChild(list.indexOfChild(entry));
        ArchiveCodec.removeItem(sheets, index, true);
        return true;
    }

    /**
     * Before a save (WorkbookPackage.clearSheets): every sheet drops its loaded row wrappers; the
     * sheets themselves stay, since the save writes their parts.
     */
    @Override
    public BaseValue clear()
    {
        for (int i = getSheetCount() - 1; i >= 0; i--)
            getSheet(i).clean();
        return this;
    }

    @Override
    public void onRelease()
    {
        for (int i = getSheetCount() - 1; i >= 0; i--)
            ArchiveCodec.removeItem(sheets, i, true);
        if (definedNames != null)
            definedNames.release();
        for (int i = ArchiveCodec.countItems(formats) - 1; i >= 0; i--)
            ArchiveCodec.removeItem(formats, i, true);
        formats.release();
        if (workbookPart != null)
            workbookPart.release();
    }
}
