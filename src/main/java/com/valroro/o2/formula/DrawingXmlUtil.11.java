package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.o2.formula.datetime.RootElement;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

// Drawing and WordprocessingML helpers: VML shape type definitions, the theme part writer,
// bit flag and underline style parsing, and picture builders.
public class DrawingXmlUtil extends BaseValue {
	public static void writeRoundedShapeType(Element parent, MutableString id) {
		Element shape = parent.addChild("v:shapetype", false);
		shape.addAttribute("id", id);
		shape.addAttribute("coordsize", new MutableString("21600,21600") );
		shape.addAttribute("o:spt", new MutableString("102") );
		shape.addAttribute("adj", new MutableString("12960,19440,14400") );
		shape.addAttribute("path", new MutableString("ar,0@23@3@22,,0@4,0@15@23@1,0@7@2@13l@2@14@22@8@2@12wa,0@23@3@2@11@26@17,0@15@23@1@26@17@22@15xear,0@23@3,0@4@26@17nfe") );
		shape.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter") );
		// The order of these 49 formulas is part of the contract. @n is the n-th v:f, counted from
		// zero, so inserting or removing one shifts every later @ reference in the path,
		// connectlocs, textboxrect and yrange/xrange values.
		Element formulas = shape.addChild("v:formulas", false);
		
			formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("val #1") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("val #2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 width #1") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @3 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #1 #1 width") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @5 #1 #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @6 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("mid width #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 #2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse @9 height @4") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @4 @10 0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @11 #1 width") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @7 @10 0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @12 width #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @5 0 #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @15 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("mid @4 @7") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 #1 width") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @18 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @17 0 @19") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("val width") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("val height") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height 2 1") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @17 0 @4") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse @24 @4 height") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 @25") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @8 128 0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @5 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @5 0 128") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 @17 @12") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse @20 @4 height") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @32 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height height 1") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @9 @9 1") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @34 0 @35") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sqrt @36") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @37 height 0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod width height @38") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @39 64 0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse @33 @41 height") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 @42") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @43 64 0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @4 1 2") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #1 0 @45") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height 4390 32768") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height 28378 32768") );
		Element path = shape.addChild("v:path", false);
		path.addAttribute("o:extrusionok", new MutableString("f") );
		path.addAttribute("o:connecttype", new MutableString("custom") );
		path.addAttribute("o:connectlocs", new MutableString("0,@17;@2,@14;@22,@8;@2,@12;@22,@16") );
		path.addAttribute("o:connectangles", new MutableString("180,90,0,0,0") );
		// @45 to @48 resolve to the last four formulas: half of @4, #1 minus that half, and height
		// scaled by 4390/32768 and 28378/32768.
		path.addAttribute("textboxrect", new MutableString("@47,@45,@48,@46") );
		Element handles = shape.addChild("v:handles", false);
		Element handle1 = handles.addChild("v:h", false);
		handle1.addAttribute("position", new MutableString("bottomRight,#0") );
		handle1.addAttribute("yrange", new MutableString("@40,@29") );
		Element handle2 = handles.addChild("v:h", false);
		handle2.addAttribute("position", new MutableString("bottomRight,#1") );
		handle2.addAttribute("yrange", new MutableString("@27,@21") );
		Element handle3 = handles.addChild("v:h", false);
		handle3.addAttribute("position", new MutableString("#2,bottomRight") );
		handle3.addAttribute("xrange", new MutableString("@44,@22") );
		shape.addChildAttribute("o:complex", "v:ext", new MutableString("view") );
	}
	/**
	 * Registers the theme part's content type override, then builds the a:theme document and
	 * attaches it to the editor.
	 */
	public static void writeThemePart(DocumentEditor editor) {
		
		OverrideEntry entry = new OverrideEntry();
		ArchiveCodec.addOverrideEntry(editor.contentTypes.entries, entry, false);
		
		entry.partName = ArchiveCodec.createValue(new MutableString("/word/theme/theme1.xml"), false,
				Constants._invalid_bool);
		entry.contentType = ArchiveCodec.createValue(new MutableString("application/vnd.openxmlformats-officedocument.theme+xml"),
				false, Constants._invalid_bool);
		editor.contentTypes.addOverride(entry);

		XmlDeclaration xmlDeclaration = new XmlDeclaration();
		AttributeUtil.writeXmlDeclaration(xmlDeclaration.encodingAttrs);
		((RootElement) xmlDeclaration.standaloneAttrs).setPrefix(new MutableString("a:theme"));
		xmlDeclaration.standaloneAttrs.setAttribute("xmlns:a", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/main") );
		xmlDeclaration.standaloneAttrs.setAttribute("name", new MutableString("Office Theme") );
		
		MutableString fileName = new MutableString("theme/theme1.xml");
		
		MutableString relType = new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme");
		// The returned id is not used below, so it is released at once when one comes back.
		MutableString relId = editor.cursor.findRelationship(relType, fileName, 5);
		if (relId != null) {relId.release();}
		
		AttributeUtil.writeThemeDefinition(null, null, null, xmlDeclaration);
		FieldHolder thisPart = new FieldHolder(xmlDeclaration, entry);
		ArchiveCodec.attachHolder(editor.commentsPart, thisPart, false);
		if (xmlDeclaration != null) {xmlDeclaration.release();}
	}
	
	/**
	 * Reads up to twelve '0'/'1' characters, where position i adds 2^i. The leftmost character is
	 * therefore the lowest bit. For example "101" gives 1 + 4 = 5, and twelve '1's give 4095.
	 * Characters past position 11 are ignored, and null gives 0.
	 */
	public static int parseBitFlags(MutableString bitStr) {
		int result = 0;
		if (bitStr != null) {
			// Plain assignment is correct here because result is still 0 at this point.
			if (ArchiveCodec.charAt(bitStr, 0) == '1') {result = 1;}
			if (ArchiveCodec.charAt(bitStr, 1) == '1') {result += 2;}
			if (ArchiveCodec.charAt(bitStr, 2) == '1') {result += 4;}
			if (ArchiveCodec.charAt(bitStr, 3) == '1') {result += 8;}
			if (ArchiveCodec.charAt(bitStr, 4) == '1') {result += 16;}
			if (ArchiveCodec.charAt(bitStr, 5) == '1') {result += 32;}
			if (ArchiveCodec.charAt(bitStr, 6) == '1') {result += 64;}
			if (ArchiveCodec.charAt(bitStr, 7) == '1') {result += 128;}
			if (ArchiveCodec.charAt(bitStr, 8) == '1') {result += 256;}
			if (ArchiveCodec.charAt(bitStr, 9) == '1') {result += 512;}
			if (ArchiveCodec.charAt(bitStr, 10) == '1') {result += 1024;}
			if (ArchiveCodec.charAt(bitStr, 11) == '1') {result += 2048;}
		}
		return result;
	}
	
	/**
	 * Builds the endnotes part with the shared separators builder, passing w:endnotes as the
	 * container tag and w:endnote as the item tag.
	 */
	public static XmlDeclaration createEndnotes() {
		MutableString containerTag = new MutableString("w:endnotes");
		MutableString itemTag = new MutableString("w:endnote");
		XmlDeclaration doc = createSeparatorsPart(containerTag, itemTag);
		return doc;
	}
	
	/**
	 * Appends a ListParagraph paragraph style to parent and returns the w:style element, which is
	 * named search here.
	 */
	public static Element createListParagraphStyle(Element parent) {
		Element search = parent.addChild("w:style", false);
		search.addAttribute("w:type", new MutableString("paragraph") );
		search.addAttribute("w:styleId", new MutableString("ListParagraph") );
		search.addChild("w:name", false).addAttribute("w:val", new MutableString("List Paragraph") );
		search.addChild("w:basedOn", false).addAttribute("w:val", new MutableString("Normal") );
		search.addChild("w:uiPriority", false).addAttribute("w:val", new MutableString("34") );
		search.addChild("w:qFormat", false);
		search.addChild("w:rsid", false).addAttribute("w:val", new MutableString("00BE01B9") );
		Element style = search.addChild("w:pPr", false);
		// w:left is in twentieths of a point, so 720 is 36pt, or half an inch.
		style.addChild("w:ind", false).addAttribute("w:left", new MutableString("720") );
		style.addChild("w:contextualSpacing", false);
		return search;
	}

	/**
	 * Writes a w:pict holding a shape type whose path runs through the four edge midpoints,
	 * followed by the shape that uses it. The shape type is written first so that shapeTypeId is
	 * defined before the shape refers to it.
	 */
	public static Element createRectPict(Element parent,
		MutableString shapeTypeId, MutableString imageName, boolean isTransparency,
		short transparency, short width, short height, short onShadow) {
		Element frame = parent.addChild("w:pict", false);
		Element shapeType = frame.addChild("v:shapetype", false);
		shapeType.addAttribute("id", shapeTypeId);
		shapeType.addAttribute("coordsize", new MutableString("21600,21600") );
		shapeType.addAttribute("o:spt", new MutableString("4") );
		shapeType.addAttribute("path", new MutableString("m10800,l,10800,10800,21600,21600,10800xe") );
		Element stroke = shapeType.addChild("v:stroke", false);
		stroke.addAttribute("joinstyle", new MutableString("miter") );
		Element path = shapeType.addChild("v:path", false);
		path.addAttribute("gradientshapeok", new MutableString("t") );
		path.addAttribute("o:connecttype", new MutableString("rect") );
		// The text box is the middle quarter-to-three-quarter region of the 21600 space.
		path.addAttribute("textboxrect", new MutableString("5400,5400,16200,16200") );
		addVmlShape(frame, imageName, shapeTypeId, isTransparency, transparency, width, height, onShadow);
		return frame;
	}
		
	/**
	 * Marks the run's properties before drawing into the run element. The ids taken from the
	 * editor are released only after createRectPict has used them.
	 */
	public static Element createRectPictFromDocument(DocumentEditor editor, Run target, boolean isTransparency, short transparency, short width, short height, short onShadow) {
		MutableString shapeTypeId;
		MutableString imageName;
		target.getProperties().setFlag(true);
		shapeTypeId = editor.getShapeTypeId();
		imageName = editor.getImageId();
		Element result = createRectPict(target.element, shapeTypeId, imageName,
				isTransparency, transparency, width, height, onShadow);
		if (shapeTypeId != null) {shapeTypeId.release();}
		if (imageName != null) {imageName.release();}
		return result;
	}
		
	public static void writeTriangleShapeType(Element parent, MutableString id) {
		Element shape = parent.addChild("v:shapetype", false);
		shape.addAttribute("id", id);
		shape.addAttribute("coordsize", new MutableString("21600,21600") );
		shape.addAttribute("o:spt", new MutableString("55") );
		shape.addAttribute("adj", new MutableString("16200") );
		shape.addAttribute("path", new MutableString("m@0,l,0@1,10800,,21600@0,21600,21600,10800xe") );
		shape.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter") );
		Element formulas = shape.addChild("v:formulas", false);
			formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 @0") );
			formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 1 2") );
		Element path = shape.addChild("v:path", false);
		path.addAttribute("o:connecttype", new MutableString("custom") );
		path.addAttribute("o:connectlocs", new MutableString("@2,0;@1,10800;@2,21600;21600,10800") );
		path.addAttribute("o:connectangles", new MutableString("270,180,90,0") );
		// Three text box rectangles are given, separated by ';'.
		path.addAttribute("textboxrect", new MutableString("0,0,10800,21600;0,0,16200,21600;0,0,21600,21600") );
		Element handles = shape.addChild("v:handles", false);
		Element handle1 = handles.addChild("v:h", false);
		handle1.addAttribute("position", new MutableString("#0,topLeft") );
		// The handle moves #0 horizontally, clamped to the full 0 to 21600 width.
		handle1.addAttribute("xrange", new MutableString("0,21600") );
	}
	
	/**
	 * Maps an underline value to a small code. Empty input and "single" both give 1, the listed
	 * styles give 2 to 17 in this order, and any other value gives 0. Reordering the branches
	 * changes the codes callers receive.
	 */
	public static int dashStyleCode(MutableString attrValue) {
		int result = 0;
	if (ArchiveCodec.isEmptyString(attrValue) || ArchiveCodec.isEqualValue(attrValue, new MutableString("single"))) {
		result = 1;
	} else {
		if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dash"))) {
			result = 2;
		} else {
			if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dashDotDotHeavy"))) {
				result = 3;
			} else {
				if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dashDotHeavy"))) {
					result = 4;
				} else {
					if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dashedHeavy"))) {
						result = 5;
					} else {
						if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dashLong"))) {
							result = 6;
						} else {
							if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dashLongHeavy"))) {
								result = 7;
							} else {
								if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dotDash"))) {
									result = 8;
								} else {
									if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dotDotDash"))) {
										result = 9;
									} else {
										if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dotted"))) {
											result = 10;
										} else {
											if (ArchiveCodec.isEqualValue(attrValue, new MutableString("dottedHeavy"))) {
												result = 11;
											} else {
												if (ArchiveCodec.isEqualValue(attrValue, new MutableString("double"))) {
													result = 12;
												} else {
													if (ArchiveCodec.isEqualValue(attrValue, new MutableString("thick"))) {
														result = 13;
													} else {
														if (ArchiveCodec.isEqualValue(attrValue, new MutableString("wave"))) {
															result = 14;
														} else {
															if (ArchiveCodec.isEqualValue(attrValue, new MutableString("wavyDouble"))) {
																result = 15;
															} else {
																if (ArchiveCodec.isEqualValue(attrValue, new MutableString("wavyHeavy"))) {
																	result = 16;
																} else {
																	if (ArchiveCodec.isEqualValue(attrValue, new MutableString("words"))) {
																		result = 17;
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	} return result;
}
		
	/**
	 * Follows only the first child at each step: w:drawing, then wp:anchor, then a:graphic, then
	 * a:graphicData, then wps:wsp. If any step is missing the result is null, so a drawing with no
	 * wp:anchor child is not found.
	 */
	public static Element findWpsShape(Element mainShape) {
		Element result = null;
		Element container = mainShape.getChild("w:drawing", 0);
		if (container != null) {
			container = container.getChild("wp:anchor", 0);
			if (container != null) {
				container = container.getChild("a:graphic", 0);
				if (container != null) {
					container = container.getChild("a:graphicData", 0);
					if (container != null) {
						result = container.getChild("wps:wsp", 0);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Same layout as createRectPict, but with a five-vertex outline.
	 */
	public static Element createOctagonPict(Element parent,
		MutableString shapeTypeId, MutableString imageName, boolean isTransparency,
		short transparency, short width, short height, short onShadow) {
		Element frame = parent.addChild("w:pict", false);
		Element shapeType = frame.addChild("v:shapetype", false);
		shapeType.addAttribute("id", shapeTypeId);
		shapeType.addAttribute("coordsize", new MutableString("21600,21600") );
		shapeType.addAttribute("o:spt", new MutableString("56") );
		// "r13200,l" is a relative move. From 4200,21600 it reaches 17400,21600, the point that
		// also appears in connectlocs.
		shapeType.addAttribute("path", new MutableString("m10800,l,8259,4200,21600r13200,l21600,8259xe") );
		Element stroke = shapeType.addChild("v:stroke", false);
		stroke.addAttribute("joinstyle", new MutableString("miter") );
		Element path = shapeType.addChild("v:path", false);
		path.addAttribute("gradientshapeok", new MutableString("t") );
		path.addAttribute("o:connecttype", new MutableString("custom") );
		// Each outline vertex is listed, plus the bottom midpoint 10800,21600.
		path.addAttribute("o:connectlocs", new MutableString("10800,0;0,8259;4200,21600;10800,21600;17400,21600;21600,8259") );
		path.addAttribute("textboxrect", new MutableString("4200,5077,17400,21600") );
		addVmlShape(frame, imageName, shapeTypeId, isTransparency, transparency, width, height, onShadow);
		return frame;
	}
		
	/**
	 * Like createRectPictFromDocument, but only an image id is taken from the editor. It is
	 * released after writePictFrame returns.
	 */
	public static Element createPictFrameFromDocument(DocumentEditor doc, Run target, boolean isTransparency, short transparency, short width, short height, short onShadow) {
		MutableString imageName;
		target.getProperties().setFlag(true);
		imageName = doc.getImageId();
		Element result = writePictFrame(target.element, imageName,
			isTransparency, transparency, width, height, onShadow);
		if (imageName != null) {imageName.release();}
		return result;
	}
}
