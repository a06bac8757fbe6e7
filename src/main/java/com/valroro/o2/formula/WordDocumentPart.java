package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.NodeList;

/**
 * Content types of a word package: the override entries of its main document and of the parts
 * beside it (font table, numbering, foot/endnotes, settings, web settings, comments), and the list
 * of header and footer entries, since a document can have several of each.
 */
public class WordDocumentPart extends Part
{
	public OverrideEntry mainPart = null;
	public OverrideEntry fontTablePart = null;
	public OverrideEntry numberingPart = null;
	public OverrideEntry footnotesPart = null;
	public OverrideEntry endnotesPart = null;
	public OverrideEntry settingsPart = null;
	public OverrideEntry webSettingsPart = null;
	public OverrideEntry commentsPart = null;
	public NodeList headerFooterParts = ArchiveCodec.getDefaultState();

	public WordDocumentPart(OpcPackage owner)
	{
		super(owner);
	}

	@Override
	public void onRelease()
	{
		super.onRelease();
		OverrideEntry[] entries = { mainPart, fontTablePart, numberingPart, footnotesPart, endnotesPart,
				settingsPart, webSettingsPart, commentsPart };
		for (OverrideEntry entry : entries)
			if (entry != null)
				entry.release();
		mainPart = null;
		fontTablePart = null;
		numberingPart = null;
		footnotesPart = null;
		endnotesPart = null;
		settingsPart = null;
		webSettingsPart = null;
		commentsPart = null;
		ArchiveCodec.releaseChildren(headerFooterParts);
		if (headerFooterParts != null)
		{
			headerFooterParts.free();
			headerFooterParts = null;
		}
	}
}
