package com.valroro.o2.formula;

import com.valroro.datetime.Element;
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
}
