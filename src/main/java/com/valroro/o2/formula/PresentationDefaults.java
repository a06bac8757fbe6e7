package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.EntryIndex;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;

/**
 * The built-in parts of a new presentation (AnimationPresetParser.createDefaultSlide): the package
 * of a 4:3 presentation with one slide master on the Office theme and no slides. The master's
 * layouts are added one at a time (addLayout), as LayoutList.findTemplate asks for them. Sizes are
 * EMUs, 914400 an inch.
 */
class PresentationDefaults {

	static final String NS_A = "http://schemas.openxmlformats.org/drawingml/2006/main";
	static final String NS_R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	static final String NS_P = "http://schemas.openxmlformats.org/presentationml/2006/main";
	static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
	static final String CT = "application/vnd.openxmlformats-officedocument.";

	/**
	 * Fills a new, empty document: content types, package and presentation relationships,
	 * presentation.xml (10 by 7.5 inches), the theme and the slide master, with its title, body,
	 * date, footer and slide number placeholders and its text styles.
	 */
	public static void populate(PresentationDocument doc) {
		doc.partPackage = new EntryIndex();

		SlideRelationships types = new SlideRelationships(doc);
		types.source = newDocument("Types");
		types.source.standaloneAttrs.addAttribute("xmlns", new MutableString("http://schemas.openxmlformats.org/package/2006/content-types"));
		addDefault(types.source.standaloneAttrs, "rels", "application/vnd.openxmlformats-package.relationships+xml");
		addDefault(types.source.standaloneAttrs, "xml", "application/xml");
		types.primaryRel = new OverrideEntry();
		types.primaryRel.partName = new MutableString("/ppt/presentation.xml");
		types.primaryRel.contentType = new MutableString(CT + "presentationml.presentation.main+xml");
		types.addOverride(types.primaryRel);
		doc.contentTypes = types;

		doc.rootRels = new ColorScheme2();
		doc.rootRels.initialize();
		doc.rootRels.addRelationship(new MutableString(REL + "officeDocument"), new MutableString("ppt/presentation.xml")).release();
		doc.presRels = new ColorScheme2();
		doc.presRels.initialize();

		// the theme, a part of the package's own list (written with the parts, found by findThemePart)
		XmlDeclaration theme = newDocument("a:theme");
		theme.standaloneAttrs.addAttribute("xmlns:a", new MutableString(NS_A));
		theme.standaloneAttrs.addAttribute("name", new MutableString("Office Theme"));
		AttributeUtil.addThemeDefinition(null, null, null, theme);
		OverrideEntry themeType = new OverrideEntry();
		themeType.partName = new MutableString("/ppt/theme/theme1.xml");
		themeType.contentType = new MutableString(CT + "theme+xml");
		types.addOverride(themeType);
		ArchiveCodec.appendItem(types.overrides, themeType, false);
		ArchiveCodec.appendItem(doc.parts, new FieldHolder(theme, themeType), false);
		theme.release();
		MutableString masterRid = doc.presRels.addRelationship(new MutableString(REL + "slideMaster"),
				new MutableString("slideMasters/slideMaster1.xml"));
		doc.presRels.addRelationship(new MutableString(REL + "theme"), new MutableString("theme/theme1.xml")).release();

		XmlDeclaration presentation = newPart("p:presentation");
		presentation.standaloneAttrs.setAttribute("saveSubsetFonts", new MutableString("1"));
		Element masterId = presentation.standaloneAttrs.addChild("p:sldMasterIdLst", false).addChild("p:sldMasterId", true);
		masterId.setAttribute("id", new MutableString("2147483648"));
		masterId.setAttribute("r:id", masterRid);
		Element size = presentation.standaloneAttrs.addChild("p:sldSz", true);
		size.setAttribute("cx", 9144000);
		size.setAttribute("cy", 6858000);
		size.setAttribute("type", new MutableString("screen4x3"));
		Element notesSize = presentation.standaloneAttrs.addChild("p:notesSz", true);
		notesSize.setAttribute("cx", 6858000);
		notesSize.setAttribute("cy", 9144000);
		LayoutList model = new LayoutList();
		model.owner = doc;
		model.source = presentation;
		doc.model = model;

		SlideLayout master = new SlideLayout(model);
		master.loadFromXml(masterId);
		master.partName = new MutableString("/ppt/slideMasters/slideMaster1.xml");
		types.addRelationship(master.partName, new MutableString(CT + "presentationml.slideMaster+xml"));
		master.xmlDocument = newPart("p:sldMaster");
		Element cSld = master.xmlDocument.standaloneAttrs.addChild("p:cSld", false);
		Element bgRef = cSld.addChild("p:bg", false).addChild("p:bgRef", "idx", new MutableString("1001"));
		bgRef.addChild("a:schemeClr", "val", new MutableString("bg1"));
		Element tree = newShapeTree(cSld);
		addPlaceholder(tree, 2, "Title Placeholder 1", "title", -1, null, 457200, 274638, 8229600, 1143000);
		addPlaceholder(tree, 3, "Text Placeholder 2", "body", 1, null, 457200, 1600200, 8229600, 4525963);
		addPlaceholder(tree, 4, "Date Placeholder 3", "dt", 2, "half", 457200, 6356350, 2133600, 365125);
		addPlaceholder(tree, 5, "Footer Placeholder 4", "ftr", 3, "quarter", 3124200, 6356350, 2895600, 365125);
		addPlaceholder(tree, 6, "Slide Number Placeholder 5", "sldNum", 4, "quarter", 6553200, 6356350, 2133600, 365125);
		Element clrMap = master.xmlDocument.standaloneAttrs.addChild("p:clrMap", true);
		String[] map = { "bg1", "lt1", "tx1", "dk1", "bg2", "lt2", "tx2", "dk2", "accent1", "accent1", "accent2", "accent2",
				"accent3", "accent3", "accent4", "accent4", "accent5", "accent5", "accent6", "accent6", "hlink", "hlink",
				"folHlink", "folHlink" };
		for (int i = 0; i < map.length; i += 2)
			clrMap.setAttribute(map[i], new MutableString(map[i + 1]));
		master.xmlDocument.standaloneAttrs.addChild("p:sldLayoutIdLst", false);
		addTextStyles(master.xmlDocument.standaloneAttrs.addChild("p:txStyles", false));
		master.relsPart = new ColorScheme2();
		master.relsPart.initialize();
		master.relsPart.addRelationship(new MutableString(REL + "theme"), new MutableString("../theme/theme1.xml")).release();
		ArchiveCodec.appendItem(model.layouts, master, false);
		masterRid.release();
	}

	/**
	 * Adds the built-in layout of the type to the master: "/ppt/slideLayouts/slideLayout<n>.xml"
	 * with the first free n, its content type, its relationship to the master and the master's
	 * relationship and p:sldLayoutId to it. Title, title and content, two content and blank have
	 * layouts of their own; any other type gets the title and content layout. Returns the layout
	 * part, which the master owns.
	 */
	public static SlideMaster addLayout(SlideLayout master, PlaceholderTypes.SlideLayoutType type) {
		PresentationDocument doc = master.owner.owner;
		MutableString partName = doc.contentTypes.resolveName(new MutableString("/ppt/slideLayouts/slideLayout%d.xml"),
				new MutableString(CT + "presentationml.slideLayout+xml"));
		String fileName = partName.toString().substring(partName.toString().lastIndexOf('/') + 1);
		MutableString rid = master.relsPart.addRelationship(new MutableString(REL + "slideLayout"),
				new MutableString("../slideLayouts/" + fileName));
		Element idList = master.xmlDocument.standaloneAttrs.getChild("p:sldLayoutIdLst", 0);
		// layout ids continue after the master's, 2147483648
		long id = 2147483649L;
		int count = ArchiveCodec.countItems((ArrayValue) idList.getChildren());
		for (int i = 0; i < count; i++) {
			MutableString value = idList.getChildAt(i).getAttributeValue("id");
			if (value != null && Long.parseLong(value.toString()) >= id)
				id = Long.parseLong(value.toString()) + 1;
		}
		Element layoutId = idList.addChild("p:sldLayoutId", true);
		layoutId.setAttribute("id", new MutableString(Long.toString(id)));
		layoutId.setAttribute("r:id", rid);

		SlideMaster layout = new SlideMaster(master.owner);
		layout.loadFromXml(layoutId);
		layout.partName = partName;
		layout.layout = master;
		layout.xmlDocument = newPart("p:sldLayout");
		Element cSld = layout.xmlDocument.standaloneAttrs.addChild("p:cSld", false);
		Element tree = newShapeTree(cSld);
		String typeName;
		String name;
		if (type == PlaceholderTypes.SlideLayoutType.SL_LayoutTitle) {
			typeName = "title";
			name = "Title Slide";
			addPlaceholder(tree, 2, "Title 1", "ctrTitle", -1, null, 685800, 2130425, 7772400, 1470025);
			addPlaceholder(tree, 3, "Subtitle 2", "subTitle", 1, null, 1371600, 3886200, 6400800, 1752600);
		} else if (type == PlaceholderTypes.SlideLayoutType.SL_LayoutTwoObjects) {
			typeName = "twoObj";
			name = "Two Content";
			addPlaceholder(tree, 2, "Title 1", "title", -1, null, -1, 0, 0, 0);
			addPlaceholder(tree, 3, "Content Placeholder 2", null, 1, "half", 457200, 1600200, 4038600, 4525963);
			addPlaceholder(tree, 4, "Content Placeholder 3", null, 2, "half", 4648200, 1600200, 4038600, 4525963);
		} else if (type == PlaceholderTypes.SlideLayoutType.SL_LayoutBlank) {
			typeName = "blank";
			name = "Blank";
		} else {
			typeName = "obj";
			name = "Title and Content";
			addPlaceholder(tree, 2, "Title 1", "title", -1, null, -1, 0, 0, 0);
			addPlaceholder(tree, 3, "Content Placeholder 2", null, 1, null, -1, 0, 0, 0);
		}
		// the tree's two group elements come first: the next shape id is the child count
		int next = ArchiveCodec.countItems((ArrayValue) tree.getChildren());
		addPlaceholder(tree, next, "Date Placeholder " + (next - 1), "dt", 10, "half", -1, 0, 0, 0);
		addPlaceholder(tree, next + 1, "Footer Placeholder " + next, "ftr", 11, "quarter", -1, 0, 0, 0);
		addPlaceholder(tree, next + 2, "Slide Number Placeholder " + (next + 1), "sldNum", 12, "quarter", -1, 0, 0, 0);
		layout.xmlDocument.standaloneAttrs.setAttribute("type", new MutableString(typeName));
		layout.xmlDocument.standaloneAttrs.setAttribute("preserve", new MutableString("1"));
		cSld.setAttribute("name", new MutableString(name));
		layout.xmlDocument.standaloneAttrs.addChild("p:clrMapOvr", false).addChild("a:masterClrMapping", true);
		layout.relsPart = new ColorScheme2();
		layout.relsPart.initialize();
		layout.relsPart.addRelationship(new MutableString(REL + "slideMaster"),
				new MutableString("../slideMasters/" + master.partName.toString().substring(master.partName.toString().lastIndexOf('/') + 1))).release();
		master.addSlide(layout);
		rid.release();
		return layout;
	}

	/** A declaration with the xml header and a root element of the name. */
	static XmlDeclaration newDocument(String root) {
		XmlDeclaration xml = new XmlDeclaration();
		AttributeUtil.writeXmlDeclaration(xml.encodingAttrs);
		((PathPattern) xml.standaloneAttrs).setPrefix(new MutableString(root));
		return xml;
	}

	/** A PresentationML part: the root with the a, r and p namespaces. */
	static XmlDeclaration newPart(String root) {
		XmlDeclaration xml = newDocument(root);
		xml.standaloneAttrs.addAttribute("xmlns:a", new MutableString(NS_A));
		xml.standaloneAttrs.addAttribute("xmlns:r", new MutableString(NS_R));
		xml.standaloneAttrs.addAttribute("xmlns:p", new MutableString(NS_P));
		return xml;
	}

	static void addDefault(Element types, String extension, String contentType) {
		Element entry = types.addChild("Default", false);
		entry.addAttribute("Extension", new MutableString(extension));
		entry.addAttribute("ContentType", new MutableString(contentType));
	}

	/** p:spTree with its own group properties, under cSld. */
	static Element newShapeTree(Element cSld) {
		Element tree = cSld.addChild("p:spTree", false);
		Element nv = tree.addChild("p:nvGrpSpPr", false);
		Element cNvPr = nv.addChild("p:cNvPr", true);
		cNvPr.setAttribute("id", 1);
		cNvPr.setAttribute("name", new MutableString(""));
		nv.addChild("p:cNvGrpSpPr", true);
		nv.addChild("p:nvPr", true);
		Element xfrm = tree.addChild("p:grpSpPr", false).addChild("a:xfrm", false);
		setPoint(xfrm.addChild("a:off", true), "x", "y", 0, 0);
		setPoint(xfrm.addChild("a:ext", true), "cx", "cy", 0, 0);
		setPoint(xfrm.addChild("a:chOff", true), "x", "y", 0, 0);
		setPoint(xfrm.addChild("a:chExt", true), "cx", "cy", 0, 0);
		return tree;
	}

	static void setPoint(Element e, String a, String b, int x, int y) {
		e.setAttribute(a, x);
		e.setAttribute(b, y);
	}

	/**
	 * A placeholder p:sp: type null for a content (obj) placeholder, index -1 for none, size null
	 * for full; a left of -1 leaves the position to the master (empty p:spPr).
	 */
	static void addPlaceholder(Element tree, int id, String name, String type, int index, String size, int left, int top,
			int width, int height) {
		Element sp = tree.addChild("p:sp", false);
		Element nv = sp.addChild("p:nvSpPr", false);
		Element cNvPr = nv.addChild("p:cNvPr", true);
		cNvPr.setAttribute("id", id);
		cNvPr.setAttribute("name", new MutableString(name));
		nv.addChild("p:cNvSpPr", false).addChild("a:spLocks", "noGrp", new MutableString("1"));
		Element ph = nv.addChild("p:nvPr", false).addChild("p:ph", true);
		if (type != null)
			ph.setAttribute("type", new MutableString(type));
		if (size != null)
			ph.setAttribute("sz", new MutableString(size));
		if (index >= 0)
			ph.setAttribute("idx", index);
		if (left == -1) {
			sp.addChild("p:spPr", true);
		} else {
			Element xfrm = sp.addChild("p:spPr", false).addChild("a:xfrm", false);
			setPoint(xfrm.addChild("a:off", true), "x", "y", left, top);
			setPoint(xfrm.addChild("a:ext", true), "cx", "cy", width, height);
		}
		Element txBody = sp.addChild("p:txBody", false);
		txBody.addChild("a:bodyPr", true);
		txBody.addChild("a:lstStyle", true);
		txBody.addChild("a:p", true);
	}

	/**
	 * The master's text styles: titles centred at 44 pt in the major font; body text in the minor
	 * font with bullets, 32, 28, 24, 20 and 20 pt for levels 1 to 5, each level half an inch
	 * further in; other text 18 pt. Text takes the tx1 scheme colour.
	 */
	static void addTextStyles(Element txStyles) {
		Element title = txStyles.addChild("p:titleStyle", false);
		addLevel(title, 1, 0, 0, "ctr", 4400, "+mj-lt", null);
		Element body = txStyles.addChild("p:bodyStyle", false);
		int[] sizes = { 3200, 2800, 2400, 2000, 2000 };
		String[] bullets = { "\u2022", "\u2013", "\u2022", "\u2013", "\u00bb" };
		for (int level = 1; level <= 5; level++) {
			// levels 1 and 2 hang 0.375 and 0.3125 inches, the others 0.25
			int indent = level == 1 ? -342900 : level == 2 ? -285750 : -228600;
			int left = level == 1 ? 342900 : level == 2 ? 742950 : 1143000 + (level - 3) * 457200;
			addLevel(body, level, left, indent, "l", sizes[level - 1], "+mn-lt", bullets[level - 1]);
		}
		Element other = txStyles.addChild("p:otherStyle", false);
		addLevel(other, 1, 0, 0, "l", 1800, "+mn-lt", null);
	}

	static void addLevel(Element style, int level, int left, int indent, String align, int size, String font, String bullet) {
		Element pPr = style.addChild("a:lvl" + level + "pPr", false);
		if (left != 0)
			pPr.setAttribute("marL", left);
		if (indent != 0)
			pPr.setAttribute("indent", indent);
		pPr.setAttribute("algn", new MutableString(align));
		pPr.setAttribute("rtl", new MutableString("0"));
		if (bullet != null) {
			pPr.addChild("a:spcBef", false).addChild("a:spcPct", "val", new MutableString("20000"));
			pPr.addChild("a:buFont", "typeface", new MutableString("Arial"));
			pPr.addChild("a:buChar", "char", new MutableString(bullet));
		} else {
			pPr.addChild("a:buNone", true);
		}
		Element defRPr = pPr.addChild("a:defRPr", false);
		defRPr.setAttribute("sz", size);
		defRPr.addChild("a:solidFill", false).addChild("a:schemeClr", "val", new MutableString("tx1"));
		defRPr.addChild("a:latin", "typeface", new MutableString(font));
		defRPr.addChild("a:ea", "typeface", new MutableString("+mn-ea"));
		defRPr.addChild("a:cs", "typeface", new MutableString("+mn-cs"));
	}
}
