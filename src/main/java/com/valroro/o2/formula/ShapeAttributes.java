package com.valroro.o2.formula;

import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Writes shape edits back into a PPTX shape element (p:sp, p:cxnSp, p:pic or p:grpSp) when the
 * shape has no binary overlay. Positions are inches and widths points, as in the shape model;
 * they are written as EMU (914400 per inch, 12700 per point). Colours are the engine's RGBA
 * values (alpha in the low byte) and opacities fractions of 1.
 */
public class ShapeAttributes {

	private static final String[] FILLS = { "a:noFill", "a:solidFill", "a:gradFill", "a:blipFill", "a:pattFill",
			"a:grpFill" };

	/** The shape's property element: p:spPr, or p:grpSpPr for a group; p:spPr is added when neither exists. */
	public static Element shapeProps(Element sp) {
		Element props = sp.getChild("p:spPr", 0);
		if (props == null)
			props = sp.getChild("p:grpSpPr", 0);
		if (props == null)
			props = sp.getOrAddChild("p:spPr", false);
		return props;
	}

	/**
	 * The child named name, added when absent in front of the first of followers that exists
	 * (so the schema order is kept), or at the end.
	 */
	private static Element childBefore(Element parent, String name, String... followers) {
		Element child = parent.getChild(name, 0);
		if (child == null) {
			int index = -1;
			for (int i = 0; i < followers.length && index == -1; i++)
				index = parent.indexOfChild(followers[i], 0);
			child = index == -1 ? parent.addChild(name, false) : parent.addChild(name, false, index);
		}
		return child;
	}

	/** Replaces the fill of parent (spPr or ln) by a new empty element named name, at the old fill's place. */
	private static Element replaceFill(Element parent, String name, String... followers) {
		int index = -1;
		for (String fill : FILLS) {
			int i = parent.indexOfChild(fill, 0);
			if (i != -1) {
				parent.removeChild(i);
				if (index == -1 || i < index)
					index = i;
			}
		}
		for (int i = 0; i < followers.length && index == -1; i++)
			index = parent.indexOfChild(followers[i], 0);
		return index == -1 ? parent.addChild(name, false) : parent.addChild(name, false, index);
	}

	private static MutableString emu(double value, double perUnit) {
		return new MutableString(Long.toString(Math.round(value * perUnit)));
	}

	/** An a:srgbClr child of fill with the RGB of color and, below full opacity, an a:alpha. */
	private static void addColor(Element fill, int color, double opacity) {
		Element clr = fill.addChild("a:srgbClr", "val", new MutableString(String.format("%06X", color >>> 8)));
		if (opacity < 1.0)
			clr.addChild("a:alpha", "val", emu(opacity, 100000.0));
	}

	private static Element line(Element sp) {
		return childBefore(shapeProps(sp), "a:ln", "a:effectLst", "a:effectDag", "a:scene3d", "a:sp3d", "a:extLst");
	}

	private static Element transform(Element sp) {
		Element frame = sp.getChild("p:xfrm", 0);
		if (frame == null)
			frame = childBefore(shapeProps(sp), "a:xfrm", "a:custGeom", "a:prstGeom", "a:noFill", "a:solidFill",
					"a:gradFill", "a:blipFill", "a:pattFill", "a:grpFill", "a:ln", "a:effectLst");
		return frame;
	}

	private static Element bodyProps(Element sp) {
		return sp.getOrAddChild("p:txBody", false).getOrAddChild("a:bodyPr", false, 0);
	}

	public static void setSolidFillOpacity(Element sp, int color, double opacity) {
		Element fill = replaceFill(shapeProps(sp), "a:solidFill", "a:ln", "a:effectLst", "a:extLst");
		addColor(fill, color, opacity);
	}

	public static void clearFill(Element sp) {
		replaceFill(shapeProps(sp), "a:noFill", "a:ln", "a:effectLst", "a:extLst");
	}

	/** The picture's transparency: an a:alphaModFix on its a:blip, which an opaque picture drops. */
	public static void setPictureOpacity(Element sp, double opacity) {
		Element fill = sp.getChild("p:blipFill", 0);
		Element blip = fill != null ? fill.getChild("a:blip", 0) : null;
		if (blip != null) {
			blip.removeChild("a:alphaModFix");
			if (opacity < 1.0)
				blip.addChild("a:alphaModFix", "amt", emu(opacity, 100000.0));
		}
	}

	/** Writes the frame's a:off (x, y) and a:ext (width, height). */
	public static void setGeometryRect(Element sp, double x, double y, double width, double height) {
		Element frame = transform(sp);
		Element off = frame.getOrAddChild("a:off", true, 0);
		off.setAttribute("x", emu(x, 914400.0));
		off.setAttribute("y", emu(y, 914400.0));
		Element ext = frame.getOrAddChild("a:ext", true);
		ext.setAttribute("cx", emu(width, 914400.0));
		ext.setAttribute("cy", emu(height, 914400.0));
	}

	/** The same frame write, for the handler's bounds and dimensions calls. */
	public static void setGeometryRectAlt(Element sp, double x, double y, double width, double height) {
		setGeometryRect(sp, x, y, width, height);
	}

	/** Rotation in degrees (60000 per degree in the file) and the two flips, on the owner's element. */
	public static void applyRotation(DiagramShape2 owner, double degrees, boolean flipH, boolean flipV) {
		Element frame = transform(owner.customShape);
		frame.setAttribute("rot", emu(degrees, 60000.0));
		frame.setAttribute("flipH", AttributeUtil.booleanValue(flipH));
		frame.setAttribute("flipV", AttributeUtil.booleanValue(flipV));
	}

	private static void setLineEnd(Element sp, String end, Constants.ArrowType type, double length, double width) {
		Element ln = line(sp);
		Element tip = ln.getChild(end, 0);
		if (tip == null)
			tip = "a:headEnd".equals(end) ? childBefore(ln, end, "a:tailEnd", "a:extLst") : childBefore(ln, end, "a:extLst");
		MutableString name = AttributeUtil.formatTypeName(type);
		tip.setAttribute("type", name != null ? name : new MutableString("none"));
		tip.setAttribute("w", AttributeUtil.sizeFactorName(width));
		tip.setAttribute("len", AttributeUtil.sizeFactorName(length));
	}

	/** The start of the line (a:headEnd). */
	public static void setHeadEnd(Element sp, Constants.ArrowType type, double length, double width) {
		setLineEnd(sp, "a:headEnd", type, length, width);
	}

	/** The end of the line (a:tailEnd). */
	public static void setTailEnd(Element sp, Constants.ArrowType type, double length, double width) {
		setLineEnd(sp, "a:tailEnd", type, length, width);
	}

	/** Line width in points and its dash preset (a:prstDash). */
	public static void setDashStyleValue(Element sp, Constants.LineStyle style, double width) {
		Element ln = line(sp);
		ln.setAttribute("w", emu(width, 12700.0));
		String dash;
		switch (style) {
		case _ls_dashed:
			dash = "dash";
			break;
		case _ls_dotted:
			dash = "dot";
			break;
		case _ls_dashed_long:
			dash = "lgDash";
			break;
		case _ls_dotted_round:
			dash = "sysDot";
			break;
		default:
			dash = "solid";
			break;
		}
		childBefore(ln, "a:prstDash", "a:round", "a:bevel", "a:miter", "a:headEnd", "a:tailEnd", "a:extLst")
				.setAttribute("val", new MutableString(dash));
	}

	/** The line's solid colour and opacity. */
	public static void setLineStyleWidth(Element sp, int color, double opacity) {
		Element fill = replaceFill(line(sp), "a:solidFill", "a:prstDash", "a:custDash", "a:round", "a:bevel",
				"a:miter", "a:headEnd", "a:tailEnd", "a:extLst");
		addColor(fill, color, opacity);
	}

	/** No line: the a:ln keeps only an a:noFill. */
	public static void resetLine(Element sp) {
		Element ln = line(sp);
		ln.clearChildren();
		ln.addChild("a:noFill", true);
	}

	/** A straight connector's geometry. */
	public static void clearConnector(Element sp) {
		Element geometry = shapeProps(sp).getChild("a:prstGeom", 0);
		if (geometry != null)
			geometry.setAttribute("prst", new MutableString("straightConnector1"));
	}

	public static void setTextAnchorValue(Element sp, Constants.TextAnchor anchor) {
		Element body = bodyProps(sp);
		String value;
		switch (anchor) {
		case _etat_middle:
		case _etat_middle_centered:
			value = "ctr";
			break;
		case _etat_bottom:
		case _etat_bottom_centered:
			value = "b";
			break;
		default:
			value = "t";
			break;
		}
		body.setAttribute("anchor", new MutableString(value));
		body.setAttribute("anchorCtr", AttributeUtil.booleanValue(anchor == Constants.TextAnchor._etat_top_centered
				|| anchor == Constants.TextAnchor._etat_middle_centered
				|| anchor == Constants.TextAnchor._etat_bottom_centered));
	}

	/** Text wraps in the shape (wrap="square") or runs on (wrap="none"). */
	public static void setHiddenStyle(Element sp, boolean wrap) {
		bodyProps(sp).setAttribute("wrap", new MutableString(wrap ? "square" : "none"));
	}

	/** The preset geometry's adjust value (guide "adj"), as a fraction. */
	public static void setShadowOffset(Element sp, double value) {
		if (shapeProps(sp).getChild("a:prstGeom", 0) != null)
			AttributeUtil.setGuideValue(sp, new MutableString("adj"), value);
	}

	/** The glow radius in points (a:effectLst/a:glow rad). */
	public static void setGlowRadius(Element sp, double radius) {
		Element effects = childBefore(shapeProps(sp), "a:effectLst", "a:effectDag", "a:scene3d", "a:sp3d", "a:extLst");
		childBefore(effects, "a:glow", "a:innerShdw", "a:outerShdw", "a:prstShdw", "a:reflection", "a:softEdge")
				.setAttribute("rad", emu(radius, 12700.0));
	}

	public static void clearGlow(Element sp) {
		Element effects = shapeProps(sp).getChild("a:effectLst", 0);
		if (effects != null)
			effects.removeChild("a:glow");
	}
}
