package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.XmlDeclaration;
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
