package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.SheetObject;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Mirrors shapes added to a PPTX slide into the slide part's XML: each build method appends a new
 * shape element to p:cSld/p:spTree and returns it (the shape keeps it as its customShape).
 * Positions are inches, written as EMU (914400 per inch). The tree starts with its own
 * p:nvGrpSpPr and p:grpSpPr, so shape index i is child i + 2.
 */
public class SlidePartShapes {

	/** The slide's p:spTree, or null when the part has no loaded document or no tree. */
	public static Element shapeTree(SlidePart part) {
		if (part == null || part.xmlDocument == null || part.xmlDocument.standaloneAttrs == null)
			return null;
		Element cSld = part.xmlDocument.standaloneAttrs.getChild("p:cSld", 0);
		return cSld != null ? cSld.getChild("p:spTree", 0) : null;
	}

	/** One more than the largest cNvPr id under element. */
	private static int nextId(Element element, int max) {
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			if (child.equalsName("p:cNvPr")) {
				MutableString id = child.getAttributeValue("id");
				if (id != null && id.toInt() >= max)
					max = id.toInt() + 1;
			}
			max = nextId(child, max);
		}
		return max;
	}

	private static MutableString emu(double inches) {
		return new MutableString(Long.toString(Math.round(inches * 914400.0)));
	}

	/**
	 * Appends a p:sp (or p:cxnSp for a connector) with a preset geometry placed between the two
	 * corners; null when the part has no shape tree.
	 */
	private static Element addShape(SlidePart part, String geometry, double left, double top, double right,
			double bottom, boolean connector) {
		Element tree = shapeTree(part);
		if (tree == null)
			return null;
		int id = nextId(tree, 1);
		// a trailing p:extLst stays last
		int last = tree.indexOfChild("p:extLst", 0);
		String kind = connector ? "p:cxnSp" : "p:sp";
		Element sp = last == -1 ? tree.addChild(kind, false) : tree.addChild(kind, false, last);
		Element nv = sp.addChild(connector ? "p:nvCxnSpPr" : "p:nvSpPr", false);
		Element cNvPr = nv.addChild("p:cNvPr", true);
		cNvPr.setAttribute("id", id);
		cNvPr.setAttribute("name", new MutableString(geometry + " " + id));
		nv.addChild(connector ? "p:cNvCxnSpPr" : "p:cNvSpPr", true);
		nv.addChild("p:nvPr", true);
		Element spPr = sp.addChild("p:spPr", false);
		Element xfrm = spPr.addChild("a:xfrm", false);
		Element off = xfrm.addChild("a:off", true);
		off.setAttribute("x", emu(left));
		off.setAttribute("y", emu(top));
		Element ext = xfrm.addChild("a:ext", true);
		ext.setAttribute("cx", emu(right - left));
		ext.setAttribute("cy", emu(bottom - top));
		spPr.addChild("a:prstGeom", "prst", new MutableString(geometry)).addChild("a:avLst", true);
		return sp;
	}

	public static Element buildRoundRectPart(SlidePart part, double left, double top, double width, double height) {
		return addShape(part, "rect", left, top, left + width, top + height, false);
	}

	public static Element buildEllipsePart(SlidePart part, double left, double top, double width, double height) {
		return addShape(part, "ellipse", left, top, left + width, top + height, false);
	}

	/** The right-angle flag picks rtTriangle over the isosceles triangle. */
	public static Element buildTrianglePart(SlidePart part, double left, double top, double width, double height,
			boolean rightAngled) {
		return addShape(part, rightAngled ? "rtTriangle" : "triangle", left, top, left + width, top + height, false);
	}

	/** 4, 6 and 8 sides have their own presets; any other count is drawn as the five-sided default. */
	public static Element buildPolygonPart(SlidePart part, double left, double top, double width, double height,
			int sides) {
		String geometry;
		switch (sides) {
		case 4:
			geometry = "diamond";
			break;
		case 6:
			geometry = "hexagon";
			break;
		case 8:
			geometry = "octagon";
			break;
		default:
			geometry = "pentagon";
			break;
		}
		return addShape(part, geometry, left, top, left + width, top + height, false);
	}

	public static Element buildConnectorPart(SlidePart part, double left, double top, double width, double height) {
		return addShape(part, "straightConnector1", left, top, left + width, top + height, true);
	}

	/**
	 * A p:pic between the edges left, top and right, bottom. Its p:blipFill has no r:embed yet: the
	 * picture's bytes go into a media part of their own (PictureHelper.setPictureImage).
	 */
	public static Element buildPicturePart(SlidePart part, double left, double top, double right, double bottom,
			SheetObject picture) {
		Element tree = shapeTree(part);
		if (tree == null)
			return null;
		int id = nextId(tree, 1);
		int last = tree.indexOfChild("p:extLst", 0);
		Element pic = last == -1 ? tree.addChild("p:pic", false) : tree.addChild("p:pic", false, last);
		Element nv = pic.addChild("p:nvPicPr", false);
		Element cNvPr = nv.addChild("p:cNvPr", true);
		cNvPr.setAttribute("id", id);
		cNvPr.setAttribute("name", new MutableString("Picture " + id));
		nv.addChild("p:cNvPicPr", true);
		nv.addChild("p:nvPr", true);
		Element blipFill = pic.addChild("p:blipFill", false);
		blipFill.addChild("a:blip", true);
		blipFill.addChild("a:stretch", false).addChild("a:fillRect", true);
		Element spPr = pic.addChild("p:spPr", false);
		Element xfrm = spPr.addChild("a:xfrm", false);
		Element off = xfrm.addChild("a:off", true);
		off.setAttribute("x", emu(left));
		off.setAttribute("y", emu(top));
		Element ext = xfrm.addChild("a:ext", true);
		ext.setAttribute("cx", emu(right - left));
		ext.setAttribute("cy", emu(bottom - top));
		spPr.addChild("a:prstGeom", "prst", new MutableString("rect")).addChild("a:avLst", true);
		return pic;
	}

	/**
	 * A shape of the preset named geometry, between the edges left, top and right, bottom, with an
	 * empty text body.
	 */
	public static Element buildTextPart(SlidePart part, double left, double top, double right, double bottom,
			MutableString geometry) {
		Element sp = addShape(part, geometry != null ? geometry.toString() : "rect", left, top, right, bottom, false);
		if (sp != null) {
			Element body = sp.addChild("p:txBody", false);
			body.addChild("a:bodyPr", true);
			body.addChild("a:lstStyle", true);
			body.addChild("a:p", true);
		}
		return sp;
	}

	/** The element whose children hold shape, searching from element down; null when none does. */
	private static Element parentOf(Element element, Element shape) {
		if (element.indexOfChild(shape) != -1)
			return element;
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element found = parentOf((Element) ArchiveCodec.itemAt2(children, i), shape);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Removes the shape element from the slide's tree, at whatever depth it is. */
	public static void removePart(SlidePart part, Element shape) {
		Element tree = shapeTree(part);
		Element parent = tree != null && shape != null ? parentOf(tree, shape) : null;
		if (parent != null)
			parent.removeChild(shape);
	}

	/** Moves the shape element to shape index index of the slide's tree. */
	public static void insertPartAt(SlidePart part, Element shape, int index) {
		Element tree = shapeTree(part);
		if (tree == null || shape == null)
			return;
		// removeChild releases the element, so it is retained first; the tree then takes that reference
		shape.retain();
		Element parent = parentOf(tree, shape);
		if (parent != null)
			parent.removeChild(shape);
		int last = tree.indexOfChild("p:extLst", 0);
		tree.insertChild(shape, Math.min(index + 2, last == -1 ? tree.getChildCount() : last));
	}

	/** A hidden slide carries show="0" on its root element. */
	public static void applyPartHidden(SlidePart part, boolean hidden) {
		if (part == null || part.xmlDocument == null || part.xmlDocument.standaloneAttrs == null)
			return;
		Element root = part.xmlDocument.standaloneAttrs;
		if (hidden)
			root.setAttribute("show", new MutableString("0"));
		else
			root.removeAttribute("show");
	}
}
