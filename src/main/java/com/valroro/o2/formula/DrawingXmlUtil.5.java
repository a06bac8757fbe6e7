package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.EntryIndex;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

public class DrawingXmlUtil extends BaseValue{
	
	public static void writeShapeType(Element xmlElement, MutableString textShapeId)
	{
		Element shapeTypeElement = xmlElement.addChild("v:shapetype", false);
		shapeTypeElement.addAttribute("id", textShapeId);
		shapeTypeElement.addAttribute("coordsize", new MutableString("21600,21600"));
		shapeTypeElement.addAttribute("o:spt", new MutableString("13"));
		shapeTypeElement.addAttribute("adj", new MutableString("16200,5400"));
		shapeTypeElement.addAttribute("path", new MutableString("m@0,l@0@1,0@1,0@2@0@2@0,21600,21600,10800xe"));
		shapeTypeElement.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
		
		// VML formulas are addressed by position, so @3, @4, @5 and @6 in later formulas and in
		// textboxrect mean the fourth, fifth, sixth and seventh eqn below. Reordering, inserting
		// or removing a formula changes what those references point to.
		Element formulasElement = shapeTypeElement.addChild("v:formulas", false);
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("sum height 0 #1"));
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("sum 10800 0 #1"));
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 #0"));
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("prod @4 @3 10800"));
		formulasElement.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 @5"));
		
		Element pathElement = shapeTypeElement.addChild("v:path", false);
		pathElement.addAttribute("o:connecttype", new MutableString("custom"));
		pathElement.addAttribute("o:connectlocs", new MutableString("@0,0;0,10800;@0,21600;21600,10800"));
		pathElement.addAttribute("o:connectangles", new MutableString("270,180,90,0"));
		pathElement.addAttribute("textboxrect", new MutableString("0,@1,@6,@2"));
		
		Element handlesElement = shapeTypeElement.addChild("v:handles", false);
		Element hElement = handlesElement.addChild("v:h", false);
		hElement.addAttribute("position", new MutableString("#0,#1"));
		hElement.addAttribute("xrange", new MutableString("0,21600"));
		hElement.addAttribute("yrange", new MutableString("0,10800"));
	}
	
	/**
	 * A uiPriority of -1 and a qFormat of 0 mean the attribute is omitted. The temporary string is
	 * released once it has been added, and str is reused for both numbers.
	 */
	public static void writeLsdException(Element xmlElement, MutableString name, boolean semiHidden, int uiPriority, boolean unhideWhenUsed, int qFormat){
		MutableString str = null;
		Element lsdExceptionElement = xmlElement.addChild("w:lsdException", false);
		lsdExceptionElement.addAttribute("w:name", name);
		if(!semiHidden){
			lsdExceptionElement.addAttribute("w:semiHidden",ArchiveCodec.getConstantString(1));
		}
		if(uiPriority != -1){
			str = ArchiveCodec.fromRange(uiPriority,0);
			lsdExceptionElement.addAttribute("w:uiPriority",str);
			if(str != null) str.release();
		}
		if(!unhideWhenUsed){
			lsdExceptionElement.addAttribute("w:unhideWhenUsed",ArchiveCodec.getConstantString(1));
		}
		if(qFormat != 0){
			str = ArchiveCodec.fromRange(qFormat, 0);
			lsdExceptionElement.addAttribute("w:qFormat",str);
			if(str != null) str.release();
		}
	}
	
	public static void writePositionH(Element xmlElement, LayoutEnums.HorizontalAlign alignMode, LayoutEnums.HorizontalRelativeFrom relativeFrom)
	{
		// getOrAddChild reuses an existing positionH, so repeated calls update one element instead
		// of adding duplicates. relativeFrom is only written when the mapping yields a value.
		Element positionHElement = xmlElement.getOrAddChild("wp:positionH", false);

		MutableString alignText = null;
		switch (alignMode) {
			case _dha_left :
				alignText = new MutableString("left");
				break;
			case _dha_right :
				alignText = new MutableString("right");
				break;
			case _dha_center :
				alignText = new MutableString("center");
				break;
			case _dha_inside :
				alignText = new MutableString("inside");
				break;
			case _dha_outside :
				alignText = new MutableString("outside");
				break;
			default :
				break;
		}

		if (alignText != null) {
			// In wp:positionH an align and a posOffset are alternatives. Setting an align drops
			// any offset left from an earlier call. For any other alignMode the existing children
			// are left as they are.
			positionHElement.getOrAddChild("wp:align", true).setValue(alignText);
			positionHElement.removeChild("wp:posOffset");
		}

		MutableString relativeT = horizontalRelativeTo(relativeFrom);
		if (relativeT != null) {
			positionHElement.setAttribute("relativeFrom", relativeT);
		}
	}

	public static void writePositionV(Element xmlElement, LayoutEnums.VerticalAlign alignMode, LayoutEnums.VerticalRelativeFrom relativeFrom)
	{
		Element positionVElement = xmlElement.getOrAddChild("wp:positionV", false);

		MutableString alignText = null;
		switch (alignMode) {
			case _dva_top :
				alignText = new MutableString("top");
				break;
			case _dva_bottom :
				alignText = new MutableString("bottom");
				break;
			case _dva_center :
				alignText = new MutableString("center");
				break;
			case _dva_inside :
				alignText = new MutableString("inside");
				break;
			case _dva_outside :
				alignText = new MutableString("outside");
				break;
			default :
				break;
		}

		if (alignText != null) {
			// Same rule as positionH: align and posOffset must not both be present, so an align
			// replaces any stored offset.
			positionVElement.getOrAddChild("wp:align", true).setValue(alignText);
			positionVElement.removeChild("wp:posOffset");
		}

		MutableString relativeT = verticalRelativeTo(relativeFrom);
		if (relativeT != null) {
			positionVElement.setAttribute("relativeFrom", relativeT);
		}
	}
	
	public static void writeBorder(Element xmlElement, String border)
	{
		Element xElement = xmlElement.addChild(border, false);
		xElement.addAttribute("w:val", new MutableString("single"));
		// Border w:sz is measured in eighths of a point, so 4 is a half-point line.
		xElement.addAttribute("w:sz", new MutableString("4"));
		xElement.addAttribute("w:space", ArchiveCodec.getConstantString(1));
		xElement.addAttribute("w:color", new MutableString("000000"));
		xElement.addAttribute("w:themeColor", new MutableString("text1"));
	}
	
	public static void writeCellWidth(Element xmlElement, String cellName, int width){
		MutableString widthT = null;
		Element xElement = xmlElement.addChild(cellName, false);
		// The width is written as a dxa value, in twentieths of a point.
		widthT = ArchiveCodec.fromRange(width, 0);
		xElement.addAttribute("w:w", widthT);
		xElement.addAttribute("w:type", new MutableString("dxa"));
		if(widthT != null) widthT.release();
	}
	/**
	 * x, y, width and height are in twentieths of a point and are divided by 20 to get points. For
	 * example, 1440 becomes 72 points. Inline frames get no absolute margins and are positioned
	 * relative to the character and line. Floating frames get margin-left and margin-top instead.
	 */
	public static void writeFrameStyle(Element xmlElement, boolean anchorInline,short x,short y,short width,short height){
		TextBuilder styleBuilder = ArchiveCodec.newStringBuilder();
		MutableString leftText = null, topText = null;
		MutableString widthText = null, heightText = null;
		if(!anchorInline){
			leftText = new MutableString().setFormat(new MutableString("%fpt"), new Object[] { new Double((double)x/20.0D) });
			topText = new MutableString().setFormat(new MutableString("%fpt"), new Object[] { new Double((double)y/20.0D) });
			// If newStringBuilder returned null, a builder is created here. Each later append
			// repeats the same guard, so the order of the appends alone sets the order of the
			// style declarations.
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString("position:absolute;margin-left:")); }
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, leftText); }
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString(";margin-top:")); }
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, topText); }
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString(";")); }
			if(leftText != null) leftText.release();
			if(topText != null) topText.release();
		}
		
		/**
		 * handle width | height
		 */
		double widthValue = (double)width/20.0D;
		double heightValue = (double)height/20.0D;
		widthText = new MutableString().setFormat(new MutableString("%fpt"), new Object[] { new Double(widthValue) });
		heightText = new MutableString().setFormat(new MutableString("%fpt"), new Object[] { new Double(heightValue) });
		if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString("width:")); }
		if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, widthText); }
		if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString(";height:")); }
		if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, heightText); }
		if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString(";")); }
		if(widthText != null) widthText.release();
		if(heightText != null) heightText.release();
		
		if(anchorInline){
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString("mso-position-horizontal-relative:char;")); }
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString("mso-position-vertical-relative:line")); }
		}else{
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString("z-index:auto;")); }
			if(styleBuilder == null)styleBuilder = new TextBuilder();{ ArchiveCodec.appendIfNotNull(styleBuilder, new MutableString("v-text-anchor:middle")); }
		}
		
		// The builder is released only after setAttribute has used it.
		xmlElement.setAttribute("style", styleBuilder);
		if(styleBuilder != null) styleBuilder.release();
		
		if(anchorInline){
			// Inline frames take no text wrapping. Floating frames wrap square around the text.
			xmlElement.addChildAttribute("w10:wrap", "type", new MutableString("none"));
		}else{
			xmlElement.addChildAttribute("w10:wrap", "type", new MutableString("square"));
		}
		
		xmlElement.setAttribute("stroked", new MutableString("f"));
	}
	
	/**
	 * The body section keeps a back reference to the document through headerFooters. Relationships
	 * are set up last, once every part field has been assigned.
	 */
	public static void initDocument(DocumentEditor document, boolean useWrappingAroundText, MutableString structureTagName){
		/**
		 * initialize document parts
		 */
		document.entryIndex = new EntryIndex();
		document.packagePart = createPackage(document);
		document.relationshipsPart = createRelationshipsPart();
		document.textPart = new TextPart(document);
		document.textPart.declaration = createTextPartXml(document);

		document.numbering = new ElementHolder();
		document.numbering.cachedStyles = createNumberingXml();
		document.bodyPart = new Section();
		document.bodyPart.headerFooters = document;
		document.bodyPart.structureTagName = structureTagName;
		writeDocumentBody(document.bodyPart, useWrappingAroundText);
		initRelationships(document);
	}
	
	public static void writeDocumentBody(Section section, boolean useW3Namespace){
		// The root and its namespace declarations use the literal w prefix, while sectPr and its
		// children use namespacePrefix. That prefix must therefore be one of the prefixes declared
		// on the root.
		MutableString namespacePrefix = section.namespacePrefix();
		/**
		 * set tag name / attributes for document
		 */
		section.properties = new XmlDeclaration();
		AttributeUtil.writeXmlDeclaration(section.properties.encodingAttrs);
		((PathPattern)section.properties.standaloneAttrs).setPrefix(new MutableString("w:document"));
		section.properties.standaloneAttrs.addAttribute("xmlns:ve", new MutableString("http://schemas.openxmlformats.org/markup-compatibility/2006"));
		section.properties.standaloneAttrs.addAttribute("xmlns:o", new MutableString("urn:schemas-microsoft-com:office:office"));
		section.properties.standaloneAttrs.addAttribute("xmlns:r", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
		section.properties.standaloneAttrs.addAttribute("xmlns:m", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/math"));
		section.properties.standaloneAttrs.addAttribute("xmlns:v", new MutableString("urn:schemas-microsoft-com:vml"));
		section.properties.standaloneAttrs.addAttribute("xmlns:wp", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing"));
		section.properties.standaloneAttrs.addAttribute("xmlns:w10", new MutableString("urn:schemas-microsoft-com:office:word"));
		section.properties.standaloneAttrs.addAttribute("xmlns:w", new MutableString("http://schemas.openxmlformats.org/wordprocessingml/2006/main"));
		section.properties.standaloneAttrs.addAttribute("xmlns:wne", new MutableString("http://schemas.microsoft.com/office/word/2006/wordml"));

		
		section.body = section.properties.standaloneAttrs.addChild("w:body", false);
		// When the flag is set, an empty paragraph is placed ahead of sectPr.
		if(useW3Namespace)
			section.body.addChild(namespacePrefix, "p", true);
		
		// WordprocessingML requires the body-level sectPr to be the last child of w:body, so the
		// optional paragraph above must be added before it.
		Element sectPrElement = section.body.addChild(namespacePrefix, "sectPr", true);
			Element pgSzElement = sectPrElement.addChild(namespacePrefix, "pgSz", false);
				// Page size and margins are in twentieths of a point. 11906 by 16838 is A4
				// portrait, and 1440 is a one-inch margin.
				pgSzElement.addAttribute(namespacePrefix, "w", new MutableString("11906"));
				pgSzElement.addAttribute(namespacePrefix, "h", new MutableString("16838"));
				
			Element pgMarElement = sectPrElement.addChild(namespacePrefix, "pgMar", false);
				pgMarElement.addAttribute(namespacePrefix, "top", new MutableString("1440"));
				pgMarElement.addAttribute(namespacePrefix, "right", new MutableString("1440"));
				pgMarElement.addAttribute(namespacePrefix, "bottom", new MutableString("1440"));
				pgMarElement.addAttribute(namespacePrefix, "left", new MutableString("1440"));
				pgMarElement.addAttribute(namespacePrefix, "header", new MutableString("708"));
				pgMarElement.addAttribute(namespacePrefix, "footer", new MutableString("708"));
				pgMarElement.addAttribute(namespacePrefix, "gutter", ArchiveCodec.getConstantString(1));
				
			sectPrElement.addChildAttribute(namespacePrefix, "formProt", "val", new MutableString("off"));
			sectPrElement.addChildAttribute(namespacePrefix, "textDirection", "val", new MutableString("lrTb"));
			sectPrElement.addChildAttribute(namespacePrefix, "pgNumType", "val", new MutableString("decimal"));
			sectPrElement.addChildAttribute(namespacePrefix, "type", "val", new MutableString("nextPage"));
			
			Element colsElement = sectPrElement.addChild(namespacePrefix, "cols", false);
				colsElement.addAttribute(namespacePrefix, "space", new MutableString("708"));
			
			 Element docGridElement = sectPrElement.addChild(namespacePrefix, "docGrid", false);
					docGridElement.addAttribute(namespacePrefix, "linePitch", new MutableString("360"));
	}
	
	public static void writeChildren(Run xmlObj){
		RunItem xmlElement = null;
		ArrayValue array = xmlObj.getItems();
		int size = ArchiveCodec.countItems(array);
		// The item count is read once before the loop. Every item must be a RunItem, or the cast
		// throws ClassCastException.
		for(int i = 0;i < size;++i){
			xmlElement = (RunItem) ArchiveCodec.itemAt2(array, i);
			markRunDeleted(xmlElement);
		}
	}
	
	public static void writeHeaderFooterStyles(boolean isHeaderStyle, Element stylesElement, DocumentEditor document){
		MutableString pStyleName = null;
		MutableString pDisplayName = null;
		MutableString rStyleName = null;
		MutableString rDisplayName = null;
		if(isHeaderStyle){
			pStyleName = new MutableString("Header");
		}else{
			pStyleName = new MutableString("Footer");
		}
		if(isHeaderStyle){
			pDisplayName = new MutableString("header");
		}else{
			pDisplayName = new MutableString("footer");
		}
		if(isHeaderStyle){
			rStyleName = new MutableString("HeaderChar");
		}else{
			rStyleName = new MutableString("FooterChar");
		}
		if(isHeaderStyle){
			rDisplayName = new MutableString("Header Char");
		}else{
			rDisplayName = new MutableString("Footer Char");
		}
		 // This writes a paragraph style and a character style that name each other through
		 // w:link. pStyleName and rStyleName must each match the other style's w:styleId.
		 Element headerStyleElement = stylesElement.addChildAttribute("w:style", "w:type", new MutableString("paragraph"));
			headerStyleElement.addAttribute("w:styleId", pStyleName);
			headerStyleElement.addChildAttribute("w:name", "w:val", pDisplayName);
			headerStyleElement.addChildAttribute("w:basedOn", "w:val", new MutableString("Normal"));
			headerStyleElement.addChildAttribute("w:link", "w:val", rStyleName);
			headerStyleElement.addChildAttribute("w:uiPriority", "w:val", new MutableString("99"));
			headerStyleElement.addChild("w:unhideWhenUsed", false);
			headerStyleElement.addChildAttribute("w:rsid", "w:val", new MutableString("00875AF0"));
			 
			 Element pPrElement = headerStyleElement.addChild("w:pPr", false);
			 
			 Element tabsElement = pPrElement.addChild("w:tabs", false);
			 	// Tab stops are in twentieths of a point and come from the page set up in
			 	// writeDocumentBody. A width of 11906 minus two 1440 margins is 9026 for the right
			 	// tab, and half of that, 4513, is the centre tab.
			 	tabsElement.addChildAttribute("w:tab", "w:val", new MutableString("center")).addAttribute("w:pos", new MutableString("4513"));
			 	tabsElement.addChildAttribute("w:tab", "w:val", new MutableString("right")).addAttribute("w:pos", new MutableString("9026"));
			 
			 Element spacingElement = pPrElement.addChild("w:spacing", false);
			 	spacingElement.addAttribute("w:after", ArchiveCodec.getConstantString(1));
			 	// A w:line of 240 with lineRule auto is single line spacing.
			 	spacingElement.addAttribute("w:line", new MutableString("240"));
			 	spacingElement.addAttribute("w:lineRule", new MutableString("auto"));
		
		Element headerCharElement = stylesElement.addChildAttribute("w:style", "w:type", new MutableString("character"));
			headerCharElement.addAttribute("w:customStyle", ArchiveCodec.getConstantString(2));
			headerCharElement.addAttribute("w:styleId", rStyleName);
			headerCharElement.addChildAttribute("w:name", "w:val", rDisplayName);
			headerCharElement.addChildAttribute("w:basedOn", "w:val", new MutableString("DefaultParagraphFont"));
			headerCharElement.addChildAttribute("w:link", "w:val", pStyleName);
			headerCharElement.addChildAttribute("w:uiPriority", "w:val", new MutableString("99"));
			headerCharElement.addChildAttribute("w:rsid", "w:val", new MutableString("00875AF0"));
	}
}
