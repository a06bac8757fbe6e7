package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The [Content_Types].xml part of a package: the parsed or built declaration (source), the
 * Default content types for .rels and .xml, and the overrides the package's assignContentType
 * routes here. Subclasses keep the format's own overrides.
 */
class Part extends BaseValue
{
	public OpcPackage owner;
	public XmlDeclaration source = null;
	public MutableString relsContentType = null;
	public MutableString xmlContentType = null;
	public OverrideEntry stylesOverride = null;
	public OverrideEntry extendedPropsOverride = null;
	public OverrideEntry corePropsOverride = null;
	/** Theme and theme-override entries, the parts ensurePartsLoaded walks. */
	public NodeList overrides = ArchiveCodec.getDefaultState();

	public Part(OpcPackage owner)
	{
		this.owner = owner;
	}

	/** The package's main part name, the one its document is loaded from and written to. */
	public MutableString getName()
	{
		return stylesOverride != null ? stylesOverride.partName : null;
	}

	/** Writes an Override element with the part name and content type into the declaration. */
	public void addOverride(MutableString partName, MutableString contentType)
	{
		addOverrideElement(partName, contentType);
	}

	/** Writes the entry's Override element and keeps that element on the entry. */
	public void addOverride(OverrideEntry entry)
	{
		entry.element = addOverrideElement(entry.partName, entry.contentType);
	}

	/** The override with this part name: the single slots first, then the overrides list. */
	public OverrideEntry findRelationship(MutableString partName)
	{
		if (stylesOverride != null && ArchiveCodec.equalsValue(stylesOverride.partName, partName))
			return stylesOverride;
		if (extendedPropsOverride != null && ArchiveCodec.equalsValue(extendedPropsOverride.partName, partName))
			return extendedPropsOverride;
		if (corePropsOverride != null && ArchiveCodec.equalsValue(corePropsOverride.partName, partName))
			return corePropsOverride;
		return findIn(overrides, partName);
	}

	/** Drops the override from the slot or list holding it and releases it; false if none does. */
	public boolean removeRelationship(OverrideEntry entry)
	{
		if (entry == null)
			return false;
		if (stylesOverride == entry)
		{
			stylesOverride.release();
			stylesOverride = null;
			return true;
		}
		if (extendedPropsOverride == entry)
		{
			extendedPropsOverride.release();
			extendedPropsOverride = null;
			return true;
		}
		if (corePropsOverride == entry)
		{
			corePropsOverride.release();
			corePropsOverride = null;
			return true;
		}
		return removeFrom(overrides, entry);
	}

	/** Adds an override for the part to the overrides list; returns its part name. */
	public MutableString addRelationship(MutableString partName, MutableString contentType)
	{
		return addTo(partName, contentType, overrides);
	}

	/**
	 * The first free part name made from the template's %d, counting from 1, registered with the
	 * content type. The caller owns the returned name.
	 */
	public MutableString resolveName(MutableString template, MutableString contentType)
	{
		MutableString name = null;
		for (int n = 1; name == null; n++)
		{
			name = ArchiveCodec.sliceValue(template, n);
			if (findRelationship(name) != null)
			{
				name.release();
				name = null;
			}
		}
		addRelationship(name, contentType);
		return name;
	}

	protected OverrideEntry findIn(NodeList list, MutableString partName)
	{
		int count = ArchiveCodec.countItems((ArrayValue) list);
		for (int i = 0; i < count; i++)
		{
			OverrideEntry entry = (OverrideEntry) ArchiveCodec.itemAt2(list, i);
			if (ArchiveCodec.equalsValue(entry.partName, partName))
				return entry;
		}
		return null;
	}

	/** Removes and releases the entry if the list holds it, with the Override element addTo wrote. */
	protected boolean removeFrom(NodeList list, OverrideEntry entry)
	{
		int count = ArchiveCodec.countItems((ArrayValue) list);
		for (int i = 0; i < count; i++)
		{
			if (ArchiveCodec.itemAt2(list, i) == entry)
			{
				if (source != null && entry.element != null)
					source.standaloneAttrs.removeChild(entry.element);
				ArchiveCodec.removeAt(list, i, true);
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends a new override with copies of the part name and content type to the list, and writes
	 * its Override element when the declaration exists. Returns the entry's part name.
	 */
	protected MutableString addTo(MutableString partName, MutableString contentType, NodeList list)
	{
		OverrideEntry entry = new OverrideEntry();
		entry.partName = partName != null ? new MutableString(partName.toString()) : null;
		entry.contentType = contentType != null ? new MutableString(contentType.toString()) : null;
		if (source != null)
			addOverride(entry);
		ArchiveCodec.appendItem(list, entry, false);
		return entry.partName;
	}

	protected Element addOverrideElement(MutableString partName, MutableString contentType)
	{
		Element element = source.standaloneAttrs.addChild("Override", false);
		element.addAttribute("PartName", partName);
		element.addAttribute("ContentType", contentType);
		return element;
	}

	@Override
	public void onRelease()
	{
		if (source != null)
		{
			source.release();
			source = null;
		}
		if (relsContentType != null)
		{
			relsContentType.release();
			relsContentType = null;
		}
		if (xmlContentType != null)
		{
			xmlContentType.release();
			xmlContentType = null;
		}
		if (stylesOverride != null)
		{
			stylesOverride.release();
			stylesOverride = null;
		}
		if (extendedPropsOverride != null)
		{
			extendedPropsOverride.release();
			extendedPropsOverride = null;
		}
		if (corePropsOverride != null)
		{
			corePropsOverride.release();
			corePropsOverride = null;
		}
		ArchiveCodec.releaseChildren(overrides);
		if (overrides != null)
		{
			overrides.release();
			overrides = null;
		}
	}
}
