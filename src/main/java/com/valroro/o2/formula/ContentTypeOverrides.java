/*
 * Keeps content-type entries for a package. addOverride writes a new Override element with
 * PartName and ContentType attributes into source.standaloneAttrs and records a matching
 * OverrideEntry in overrides. Three more entries sit in single fields; getFirstPartName and
 * getSecondPartName read the first two and return null when the entry is absent. dispose releases
 * each entry and both lists.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ContentTypeOverrides
	extends Part
{
	public OverrideEntry firstOverride;
	/**
	 * The worksheet overrides (WorkbookPackage.assignContentType), a list of their own: Part's
	 * overrides are the theme parts that ensurePartsLoaded loads and writeParts writes again.
	 */
	public NodeList overrides;
	public OverrideEntry secondOverride;
	public OverrideEntry thirdOverride;
	public NodeList defaults;

	public ContentTypeOverrides(OpcPackage workbook)
	{
		super(workbook);
		firstOverride = null;
		overrides = ArchiveCodec.getDefaultState();
		secondOverride = null;
		thirdOverride = null;
		defaults = ArchiveCodec.getDefaultState();
	}

	public MutableString getSecondPartName()
	{
		return secondOverride != null ? secondOverride.partName : null;
	}

	@Override
	public void addOverride(MutableString partName, MutableString contentType)
	{
		Element element = source.standaloneAttrs.addChild("Override", false);
		element.addAttribute("PartName", partName);
		element.addAttribute("ContentType", contentType);
		OverrideEntry entry = new OverrideEntry();
		// The entry keeps its own copies of both strings, so the caller still owns partName and
		// contentType; a null argument stays null.
		entry.partName = (partName == null ? null : partName.copy());
		entry.contentType = (contentType == null ? null : contentType.copy());
		// Linking the entry to the Override node just written lets later code reach the XML from
		// the recorded entry.
		entry.element = element;
		ArchiveCodec.appendItem(overrides, entry, false);
	}

	public MutableString getFirstPartName()
	{
		return firstOverride != null ? firstOverride.partName : null;
	}

	@Override
	public void dispose()
	{
		if (firstOverride != null)
		{
			firstOverride.release();
			firstOverride = null;
		}
		// releaseChildren frees each entry before the list that holds them.
		ArchiveCodec.releaseChildren(overrides);
		if (overrides != null)
		{
			overrides.release();
			overrides = null;
		}
		if (secondOverride != null)
		{
			secondOverride.release();
			secondOverride = null;
		}
		if (thirdOverride != null)
		{
			thirdOverride.release();
			thirdOverride = null;
		}
		ArchiveCodec.releaseChildren(defaults);
		if (defaults != null)
		{
			defaults.release();
			defaults = null;
		}
	}
}
