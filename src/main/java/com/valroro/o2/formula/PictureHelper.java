package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.SheetObject;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;

/**
 * Mirrors a slide's background fill into the slide part's XML: the p:bg that leads p:cSld. A
 * slide without p:bg shows its layout's or master's background.
 */
public class PictureHelper {

	/** The slide's p:cSld, or null when the part has no loaded document. */
	private static Element commonSlideData(SlidePart part) {
		if (part == null || part.xmlDocument == null || part.xmlDocument.standaloneAttrs == null)
			return null;
		return part.xmlDocument.standaloneAttrs.getChild("p:cSld", 0);
	}

	/** Drops the slide's own background, so the inherited one shows again. */
	public static void clearPicture(SlidePart part) {
		Element cSld = commonSlideData(part);
		if (cSld != null)
			cSld.removeChild("p:bg");
	}

	/**
	 * Gives the slide a solid background of color, packed red, green, blue, alpha from the high
	 * byte down (as Fill.getColor gives it); any background the slide had is replaced.
	 */
	public static void setPictureColor(SlidePart part, int color) {
		Element cSld = commonSlideData(part);
		if (cSld == null)
			return;
		cSld.removeChild("p:bg");
		// p:bg comes before p:spTree in p:cSld
		Element bgPr = cSld.addChild("p:bg", false, 0).addChild("p:bgPr", false);
		Element srgbClr = bgPr.addChild("a:solidFill", false).addChild("a:srgbClr", "val",
				new MutableString(String.format("%06X", (color >>> 8) & 0xFFFFFF)));
		int alpha = color & 0xFF;
		if (alpha != 0xFF)
			srgbClr.addChild("a:alpha", "val", new MutableString(Integer.toString(alpha * 100000 / 255)));
		bgPr.addChild("a:effectLst", true);
	}

	/**
	 * Gives the slide a picture background, stretched over the slide. The picture's bytes go into
	 * a media part of their own, "ppt/media/img<n>.<ext>" numbered from the package's id counter
	 * (as the word documents name theirs), which the package copies out on save with its other
	 * entries; the slide's relationships get an image relationship to it and [Content_Types].xml a
	 * Default for its extension. A picture of an unknown type or without bytes changes nothing.
	 */
	public static void setPictureImage(SlidePart part, SheetObject image) {
		Element cSld = commonSlideData(part);
		MutableString template = image != null ? AttributeUtil.imageTypeMediaPath(image.type) : null;
		BytesValue data = image != null ? image.getBytes() : null;
		if (cSld == null || template == null || data == null)
			return;
		ColorScheme2 rels = part.getRelsPart();
		if (rels == null)
			return;
		OpcPackage pkg = part.owner.owner;
		MutableString fileName = ArchiveCodec.sliceValue(template, pkg.nextId());
		pkg.writePartBytes(new MutableString("ppt/" + fileName), data.getData(), ArchiveCodec.countElements(data),
				pkg.partPackage.entries, false);
		String extension = fileName.toString().substring(fileName.toString().lastIndexOf('.') + 1);
		addDefaultContentType(pkg, extension, "emf".equals(extension) || "wmf".equals(extension) ? "image/x-" + extension
				: "dib".equals(extension) ? "image/bmp" : "image/" + extension);
		MutableString id = rels.addRelationship(
				new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image"),
				new MutableString("../" + fileName));
		rels.release();
		cSld.removeChild("p:bg");
		// p:bg comes before p:spTree in p:cSld
		Element bgPr = cSld.addChild("p:bg", false, 0).addChild("p:bgPr", false);
		Element blipFill = bgPr.addChild("a:blipFill", false);
		blipFill.addChild("a:blip", "r:embed", id);
		blipFill.addChild("a:stretch", false).addChild("a:fillRect", true);
		bgPr.addChild("a:effectLst", true);
		id.release();
		fileName.release();
	}

	/** A Default for the extension in the package's [Content_Types].xml, unless it has one. */
	private static void addDefaultContentType(OpcPackage pkg, String extension, String contentType) {
		if (pkg.contentTypes == null || pkg.contentTypes.source == null)
			return;
		Element types = pkg.contentTypes.source.standaloneAttrs;
		for (int i = 0; types.getChild("Default", i) != null; i++) {
			if (ArchiveCodec.equalsText(types.getChild("Default", i).getAttributeValue("Extension"), extension))
				return;
		}
		Element entry = types.addChild("Default", false);
		entry.addAttribute("Extension", new MutableString(extension));
		entry.addAttribute("ContentType", new MutableString(contentType));
	}
}
