/*
 * Holds one page of a pivot layout: its sheet, name and caption, the first location child, and an
 * InputCell over that child's ref attribute. init must run before containsCell or adjustRange.
 * Both of those pass through to the range's formula handling and fall back to fixed results when
 * no location was found.
 */
package com.valroro.o2.formula;

class PivotPage extends com.valroro.text.BaseValue {

	public com.valroro.datetime.XmlDeclaration sheet = null;

	public com.valroro.text.MutableString name = null;

	public com.valroro.datetime.Element pageNode = null;

	public InputCell range = null;

	public com.valroro.text.MutableString caption = null;

	public int rowPageCount = 0;

	public PivotPage()
	{
		sheet = null;
		name = null;
		pageNode = null;
		range = null;
		caption = null;
		rowPageCount = 0;
	}

	@Override
	public void dispose()
	{
		{
			if (sheet != null)
			{
				sheet.release();
				sheet = null;
			}
		}
		{
			if (name != null)
			{
				name.release();
				name = null;
			}
		}
		{
			if (range != null)
			{
				range.release();
				range = null;
			}
		}
		{
			if (caption != null)
			{
				caption.release();
				caption = null;
			}
		}
	}

	public void init(com.valroro.datetime.XmlDeclaration sheet, com.valroro.text.MutableString name, com.valroro.text.MutableString caption)
	{
		this.sheet = sheet;
		this.name = name == null ? null : name.copy();
		// sheet must not be null here, and neither may its standaloneAttrs, since getChild is
		// called on it next.
		pageNode = sheet.standaloneAttrs;
		this.caption = caption == null ? null : caption.copy();
		rowPageCount = 0;
		com.valroro.datetime.Element location = pageNode.getChild("location", 0);
		if (location != null)
		{
			range = new InputCell(location, new com.valroro.text.MutableString("ref"));
			rowPageCount = location.getAttributeIndex("rowPageCount");
			// A result of -1 from getAttributeIndex is treated as zero, so adjustRange then trims
			// nothing.
			if (rowPageCount == -1)
				rowPageCount = 0;
		}
	}

	public boolean containsCell(int col, int row, int flags, int fromTab, int toTab, int changeType)
	{
		return range != null ? range.refresh(col, row, flags, fromTab, toTab, changeType, true, null) : true;
	}

	public boolean adjustRange(com.valroro.text.ByteBuf entryName, com.valroro.text.ByteBuf startCol, com.valroro.text.ByteBuf endCol, com.valroro.text.ByteBuf startRow)
	{
		boolean result = false;
		if (range != null)
			if (range.getResolver().computeExtents(entryName, startCol, endCol, startRow))
			{
				if (rowPageCount > 0 && startCol != null)
					startCol.setLength(startCol.getLength() - (rowPageCount + 1));
				result = true;
			}
		return result;
	}
}
