package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The styles part of a workbook (xl/styles.xml) with its records: number formats, fonts, fills,
 * borders, the cell and cell-style formats (cellXfs, cellStyleXfs), the named cell styles, the
 * differential formats and the table styles. Each list is built from the document the first time
 * it is asked for and kept with the part, which owns its records. For a word document (styles.xml of
 * WordML) the owner fills docDefaults and adds each style element through addStyle.
 */
class StylesPart extends ElementNode
{
	public DefaultStyles docDefaults = null;
	public NodeList styles = new NodeList();
	/** The default paragraph style (w:default) and the ListParagraph style, once added. */
	public NumberingDefinition2 defaultStyle = null;
	public NumberingDefinition2 listStyle = null;

	protected NodeList numberFormats = null;
	protected NodeList fonts = null;
	protected NodeList fills = null;
	protected NodeList borders = null;
	protected NodeList cellFormats = null;
	protected NodeList cellStyleFormats = null;
	protected NodeList namedStyles = null;
	protected NodeList differentialFormats = null;
	protected NodeList tableStyles = null;

	public StylesPart(BaseValue owner)
	{
		super(owner);
	}

	/** Adds the style element (already in the part's document) as a NumberingDefinition2 owned by the part. */
	public NumberingDefinition2 addStyle(Element style)
	{
		NumberingDefinition2 definition = new NumberingDefinition2(style);
		definition.table = this;
		ArchiveCodec.appendItem(styles, definition, false);
		if (defaultStyle == null && definition.getKind() == StyleEnums.StyleType._docx_style_paragraph && definition.isActive())
			defaultStyle = definition;
		if (listStyle == null && ArchiveCodec.equalsText(definition.styleName, "ListParagraph"))
			listStyle = definition;
		return definition;
	}

	/** The added word style whose w:styleId is id, or null. */
	public NumberingDefinition2 findStyle(MutableString id)
	{
		for (int i = 0, n = ArchiveCodec.countItems(styles); i < n; i++)
		{
			NumberingDefinition2 style = (NumberingDefinition2) ArchiveCodec.itemAt2(styles, i);
			if (ArchiveCodec.equalsValue(style.styleName, id))
				return style;
		}
		return null;
	}

	public NumberingDefinition2 createParagraphStyle(MutableString id, MutableString name, MutableString basedOn, MutableString link, boolean semiHidden)
	{
		return createStyle("paragraph", id, name, basedOn, link, semiHidden);
	}

	public NumberingDefinition2 createCharacterStyle(MutableString id, MutableString name, MutableString basedOn, MutableString link, boolean semiHidden)
	{
		return createStyle("character", id, name, basedOn, link, semiHidden);
	}

	/**
	 * Writes a w:style of this type into the part's document and adds it; basedOn and link are
	 * left out when null. The result is retained for the caller, who releases it.
	 */
	protected NumberingDefinition2 createStyle(String type, MutableString id, MutableString name, MutableString basedOn, MutableString link, boolean semiHidden)
	{
		Element style = document.getRoot().addChild("w:style", false);
		style.addAttribute("w:type", new MutableString(type));
		style.addAttribute("w:styleId", id);
		style.addChild("w:name", false).addAttribute("w:val", name);
		if (basedOn != null)
			style.addChild("w:basedOn", false).addAttribute("w:val", basedOn);
		if (link != null)
			style.addChild("w:link", false).addAttribute("w:val", link);
		if (semiHidden)
		{
			style.addChild("w:semiHidden", false);
			style.addChild("w:unhideWhenUsed", false);
		}
		NumberingDefinition2 definition = addStyle(style);
		definition.retain();
		return definition;
	}

	/** The records of the children named item of the root's group element, in document order. */
	protected NodeList readGroup(String group, String item)
	{
		NodeList list = ArchiveCodec.getDefaultState();
		Element root = (document != null) ? document.standaloneAttrs : null;
		Element groupElement = (root != null) ? root.getChild(group, 0) : null;
		if (groupElement == null)
			return list;
		for (int i = 0; ; i++)
		{
			Element child = groupElement.getChild(item, i);
			if (child == null)
				break;
			FieldCondition record = createRecord(item);
			record.evalCache = child;
			ArchiveCodec.appendItem(list, record, false);
		}
		return list;
	}

	protected FieldCondition createRecord(String item)
	{
		switch (item)
		{
			case "numFmt": return new NumberFormat2(this);
			case "font": return new FontSettings(this);
			case "fill": return new Fill2(this);
			case "border": return new Borders(this);
			case "cellStyle": return new NamedCellStyle(this);
			case "dxf": return new CellStyle2(this);
			case "tableStyle": return new TableStyleList(this);
			default: return new CellFormat6(this);
		}
	}

	/** The custom number format with this numFmtId, or null (built-in ids have none here). */
	public NumberFormat2 numberFormatAt(int id)
	{
		if (numberFormats == null)
			numberFormats = readGroup("numFmts", "numFmt");
		int count = ArchiveCodec.countItems(numberFormats);
		for (int i = 0; i < count; i++)
		{
			NumberFormat2 format = (NumberFormat2) ArchiveCodec.itemAt2(numberFormats, i);
			if (format.getNumFmtId() == id)
				return format;
		}
		return null;
	}

	public FontSettings fontAt(int index)
	{
		if (fonts == null)
			fonts = readGroup("fonts", "font");
		return (FontSettings) itemOrNull(fonts, index);
	}

	public Fill2 fillAt(int index)
	{
		if (fills == null)
			fills = readGroup("fills", "fill");
		return (Fill2) itemOrNull(fills, index);
	}

	public Borders borderAt(int index)
	{
		if (borders == null)
			borders = readGroup("borders", "border");
		return (Borders) itemOrNull(borders, index);
	}

	/** The cellXfs records; a cell's or row's style index is an index into this list. */
	public NodeList getCellFormats()
	{
		if (cellFormats == null)
			cellFormats = readGroup("cellXfs", "xf");
		return cellFormats;
	}

	/** The cellStyleXfs records, which the named cell styles refer to by xfId. */
	public NodeList getCellStyleFormats()
	{
		if (cellStyleFormats == null)
			cellStyleFormats = readGroup("cellStyleXfs", "xf");
		return cellStyleFormats;
	}

	/** The named cell style (cellStyles) with this name, or null. */
	public NamedCellStyle namedStyle(String name)
	{
		if (namedStyles == null)
			namedStyles = readGroup("cellStyles", "cellStyle");
		int count = ArchiveCodec.countItems(namedStyles);
		for (int i = 0; i < count; i++)
		{
			NamedCellStyle style = (NamedCellStyle) ArchiveCodec.itemAt2(namedStyles, i);
			if (ArchiveCodec.equalsText(style.getName(), name))
				return style;
		}
		return null;
	}

	/** The differential format (dxfs) at index, as table styles and conditional formats refer to it. */
	public CellStyle2 getDifferentialFormat(int index)
	{
		if (differentialFormats == null)
			differentialFormats = readGroup("dxfs", "dxf");
		return (CellStyle2) itemOrNull(differentialFormats, index);
	}

	/** The custom table style with this name, or null. */
	public TableStyleList getTableStyle(MutableString name)
	{
		if (tableStyles == null)
			tableStyles = readGroup("tableStyles", "tableStyle");
		int count = ArchiveCodec.countItems(tableStyles);
		for (int i = 0; i < count; i++)
		{
			TableStyleList style = (TableStyleList) ArchiveCodec.itemAt2(tableStyles, i);
			if (ArchiveCodec.isEqualValue(style.getName(), name))
				return style;
		}
		return null;
	}

	protected static BaseValue itemOrNull(NodeList list, int index)
	{
		return (index >= 0 && index < ArchiveCodec.countItems(list)) ? ArchiveCodec.itemAt2(list, index) : null;
	}

	@Override
	public void onRelease()
	{
		NodeList[] lists = { styles, numberFormats, fonts, fills, borders, cellFormats, cellStyleFormats, namedStyles, differentialFormats, tableStyles };
		for (NodeList list : lists)
		{
			if (list != null)
			{
				ArchiveCodec.releaseChildren(list);
				list.release();
			}
		}
		numberFormats = fonts = fills = borders = cellFormats = cellStyleFormats = namedStyles = differentialFormats = tableStyles = null;
		super.onRelease();
	}
}
