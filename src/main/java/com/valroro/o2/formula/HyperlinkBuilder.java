/*
 * Turns a hyperlink element into a Hyperlink object, using the sheet's relationships for external
 * targets. A non-empty r:id takes precedence: its target becomes a URL link, with location
 * appended after '#'. Otherwise location becomes a cell link when it parses as a range, and a
 * defined-name link when it does not. A tooltip is attached to any link built, and null is
 * returned when neither path yields one.
 */
package com.valroro.o2.formula;

class HyperlinkBuilder extends InputCell {

	public HyperlinkBuilder(com.valroro.datetime.Element node)
	{
		// The base class is given the attribute name ref, so the inherited reference handling
		// works on that attribute.
		super(node, new com.valroro.text.MutableString("ref"));
	}

	@Override
	public void dispose()
	{
	}

	public HyperlinkBase buildHyperlink(WorksheetPart sheet)
	{
		Hyperlink result = null;
		com.valroro.text.MutableString relId = node.getAttributeValue("r:id");
		com.valroro.text.MutableString strLocation = node.getAttributeValue("location");
		// With an r:id present, location alone is never used: an unknown relationship or an empty
		// target leaves result null.
		if (!com.valroro.datetime.ArchiveCodec.isEmptyString(relId))
		{
			WorksheetRelation pkgRels = sheet.getRelationships();
			if (pkgRels != null)
			{
				com.valroro.text.MutableString target = pkgRels.findTargetById(relId);
				if (!com.valroro.datetime.ArchiveCodec.isEmptyString(target))
				{
					result = new Hyperlink();
					result.setLinkType(TextEnums.LinkType._hyperlink_url);
					if (com.valroro.datetime.ArchiveCodec.isEmptyString(strLocation))
						result.setLinkAddress(target);
					else
					{
						com.valroro.datetime.TextBuilder text = new com.valroro.datetime.TextBuilder();
						text.appendText(target);
						text.appendChar('#');
						text.appendText(strLocation);
						result.setLinkAddress(text.toText(false));
						if (text != null) text.release();
					}
				}
			}
		}
		else
			if (!com.valroro.datetime.ArchiveCodec.isEmptyString(strLocation))
			{
				RangeRef cell = new RangeRef(0);
				if (cell.parseAll(strLocation))
				{
					result = new Hyperlink();
					result.setLinkType(TextEnums.LinkType._hyperlink_cell);
					result.setCell(cell);
				}
				else
				{
					result = new Hyperlink();
					result.setLinkType(TextEnums.LinkType._hyperlink_defined_name);
					result.setDefinedName(strLocation);
				}
				if (cell != null) cell.release();
			}
		if (relId != null) relId.release();
		if (strLocation != null) strLocation.release();
		if (result != null)
		{
			com.valroro.text.MutableString tooltip = node.getAttributeValue("tooltip");
			if (!com.valroro.datetime.ArchiveCodec.isEmptyString(tooltip))
				result.setLinkTooltip(tooltip);
			if (tooltip != null) tooltip.release();
		}
		return result;
	}
}
